// Stand-in for QuickSDK's payment callback (channel SDK, not available here).
package com.quicksdk.notifier;

public interface PayNotifier {
	void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

	void onFailed(String cpOrderID, String code, String message);

	void onCancel(String cpOrderID);
}
