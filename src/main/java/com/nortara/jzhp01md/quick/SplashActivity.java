/*
 * Shows the SDK splash screen on a white background, then opens ZTInitActivity and closes itself.
 */
package com.nortara.jzhp01md.quick;

import android.content.Intent;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {

  @Override
  public void onSplashStop() {
    //闪屏关闭之后。主界面 会显示在当前界面之下。此事件回调后，关闭本身界面即可。
    Intent intent = new Intent(this, ZTInitActivity.class);
    startActivity(intent);
    this.finish();
  }

  @Override
  public int getBackgroundColor() {
    // ARGB value: alpha 0xFF (opaque) with full red, green and blue, which gives white.
    return 0xFFFFFFFF;//定制你需要的背景色
  }

}
