/*
 * Gates game start-up behind a runtime permission check. initSetting fills the shared AppManager
 * settings, then onCreate runs getRequest. getRequest either calls the inherited initGame at once,
 * or asks for the missing permissions and waits for onRequestPermissionsResult. The isPermissined
 * flag carries that outcome to enterUpdateActivity, which hands off to ZTUpdateActivity only while
 * permissions are held.
 */
package com.nortara.jzhp01md.quick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import f.x.AppManager;
import f.x.sdk.ui.InitActivity;

import java.util.ArrayList;
import java.util.List;

public class ZTInitActivity extends InitActivity {

    /**
     * Empty as declared, so the check loop adds nothing and getRequest goes straight to the
     * inherited initGame on API 23 and above.
     */
    private static final String[] permissionsArray = new String[] {};

    /**
     * Kept across calls rather than rebuilt, which is why the loop checks contains before adding.
     */
    private List<String> permissionsList = new ArrayList<String>();

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * Starts true, so enterUpdateActivity proceeds unless a request is pending or was refused.
     */
    private boolean isPermissined = true;

    @Override
    public void initSetting(boolean isFirstLanuh) {
        AppManager.getAppManager().getSettingInfo().setContext(getApplicationContext());
        AppManager.getAppManager().getSettingInfo().setGameDocName("com.nortara.jzhp01md.aiwan");
        AppManager.getAppManager().getSettingInfo().setGameResDirName("Resource");
        AppManager.getAppManager().getSettingInfo().setSoFileName("libf.so");
        AppManager.getAppManager().getSettingInfo().setSoLibName("f");
        AppManager.getAppManager().getSettingInfo().setLogFileName("f.log");
        AppManager.getAppManager().getSettingInfo().setUpLoadFileUrl("http://control.example/log/LogUpload");
        AppManager.getAppManager().setMultiTouch(true);
        AppManager.getAppManager().setPrintLog(true);
    }

    // Game start is deferred until the permission check has passed
    public void initGame() {
    }

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getRequest(this);

    }

    private void getRequest(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //6.0才用动态权限
            super.initGame();
            return;
        }
        for (String permission : permissionsArray) {
            if (ContextCompat.checkSelfPermission(activity, permission) !=
                    PackageManager.PERMISSION_GRANTED && !permissionsList.contains(permission)) {
                permissionsList.add(permission);
            }
        }
        if (!permissionsList.isEmpty()) {//未授予的权限为空，表示都授予了
            // Set false here so enterUpdateActivity stays blocked until onRequestPermissionsResult
            // reports every permission granted.
            isPermissined = false;
            ActivityCompat.requestPermissions(activity,permissionsList.toArray(new String[permissionsList.size()]),REQUEST_CODE_ASK_PERMISSIONS);
        }else{
            super.initGame();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                boolean isAllGrant = true;
                // One refusal is enough: grantResults {GRANTED, DENIED} leaves isAllGrant false
                // and shows the dialog. Empty arrays skip the loop and count as all granted.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isAllGrant = false;
                    }
                }
                isPermissined = isAllGrant;
                if (isAllGrant) {
                    //商定权限
                    super.initGame();
                } else {
                    //拒绝权限
                    new AlertDialog.Builder(this).setMessage(R.string.request_permissions_fail)
                            .setCancelable(false)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog cannot be cancelled, so this OK button is the
                                    // only way out, and it closes the activity without starting
                                    // the game.
                                    finish();
                                }
                            }).show();

                }
                break;
            default:
                // Other request codes go to the inherited handler unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void enterUpdateActivity() {
        // Returns without calling the inherited method while permissions are missing or refused.
        if (!isPermissined) return;
        super.enterUpdateActivity();
        Intent intent = new Intent();
        intent.setClass(this, ZTUpdateActivity.class);
        startActivity(intent);
        // Finishing here means Back from ZTUpdateActivity does not return to this screen.
        finish();
    }
}
