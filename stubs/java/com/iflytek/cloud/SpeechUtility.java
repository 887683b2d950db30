// Stand-in for iFlytek's service set-up (cloud speech service, not available here).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	/**
	 * Ignores the context and params, which iFlytek's utility uses to set up its service.
	 */
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
