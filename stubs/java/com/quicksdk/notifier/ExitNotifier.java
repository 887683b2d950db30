// Stand-in for QuickSDK's exit callback (channel SDK, not available here).
package com.quicksdk.notifier;

public interface ExitNotifier {
	void onSuccess();

	void onFailed(String code, String message);
}
