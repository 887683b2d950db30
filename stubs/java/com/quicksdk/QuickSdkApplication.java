// Stand-in for QuickSDK's application base class (channel SDK, not available here).
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
