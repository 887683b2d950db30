// Stand-in for iFlytek's init callback (cloud speech service, not available here).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
