/*
 * Launch gate for the privacy agreement. It reads an "isPrivacyPolicy" flag from the default
 * SharedPreferences. If the flag is set, it goes straight on to ZTInitActivity. If not, it shows
 * the SDK privacy dialog: accepting stores the flag and moves on, and declining ends the process.
 */
package com.nortara.jzhp01md.quick;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Sdk;

public class PrivacyPolicyActivity extends Activity {
    /**
     * Opens ZTInitActivity and finishes this activity, so pressing Back from the next screen does
     * not come back to the privacy gate.
     */
    private void NextActivity() {
        Intent intent = new Intent();
        intent.setClass(PrivacyPolicyActivity.this,ZTInitActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        // 检查在本地是否有同意隐私政策
        SharedPreferences user = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isPrivacy = user.getBoolean("isPrivacyPolicy", false);

        if(isPrivacy){// 已经同意用户协议
            NextActivity();
        }else{// 尚未同意

            Sdk.getInstance().showPrivace(this, new BaseCallBack() {// 展示 隐私政策弹框
                @Override
                public void onSuccess(Object... arg0) {
                    SharedPreferences user = PreferenceManager.getDefaultSharedPreferences(PrivacyPolicyActivity.this);
                    SharedPreferences.Editor userEditor = user.edit();
                    userEditor.putBoolean("isPrivacyPolicy", true);//点击同意后修改本地存储
                    // commit writes synchronously, so the flag is on disk before the next activity
                    // starts and the dialog is skipped on every later launch.
                    userEditor.commit();
                    NextActivity();
                }

                @Override
                public void onFailed(Object... arg0) {
                    // Declining ends the whole process immediately, with no retry; the game cannot
                    // be entered until the policy is accepted.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
    }
}
