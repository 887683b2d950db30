// Stand-in for QuickSDK's init callback (channel SDK, not available here).
package com.quicksdk.notifier;

public interface InitNotifier {
	void onSuccess();

	void onFailed(String code, String message);
}
