package com.nortara.jzhp01md.quick;

import com.quicksdk.QuickSdkApplication;

/**
 * QuickSdkApplication's onCreate must still run, so super.onCreate() stays first.
 */
public class GameApplication extends QuickSdkApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
