// Stand-in for QuickSDK's SwitchAccount callback (channel SDK, not available here).
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
	void onSuccess(UserInfo user);

	void onFailed(String code, String message);

	void onCancel();
}
