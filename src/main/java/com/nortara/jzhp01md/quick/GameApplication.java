/*
 * Application start-up that runs the SDK's own application setup first, then installs a
 * process-wide handler for uncaught exceptions on every thread.
 */
package com.nortara.jzhp01md.quick;

import com.quicksdk.QuickSdkApplication;

import f.x.exception.DBUncaughtException;

public class GameApplication extends QuickSdkApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new DBUncaughtException(this));
    }
}
