// Stand-in for QuickSDK's callback type (channel SDK, not available here): one answer per call.
package com.quicksdk;

public interface BaseCallBack {
	void onSuccess(Object... args);

	void onFailed(Object... args);
}
