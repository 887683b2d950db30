// Stand-in for QuickSDK's logout callback (channel SDK, not available here).
package com.quicksdk.notifier;

public interface LogoutNotifier {
	void onSuccess();

	void onFailed(String code, String message);
}
