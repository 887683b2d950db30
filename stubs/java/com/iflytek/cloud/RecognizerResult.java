// Stand-in for iFlytek's recognition result (cloud speech service, not available here).
package com.iflytek.cloud;

public class RecognizerResult {
	private final String text;

	public RecognizerResult(String text) {
		this.text = text;
	}

	public String getResultString() {
		return text;
	}
}
