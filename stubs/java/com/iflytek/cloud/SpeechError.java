// Stand-in for iFlytek's error (cloud speech service, not available here).
package com.iflytek.cloud;

public class SpeechError {
	/** The audio file to recognise could not be read. */
	public static final int ERROR_AUDIO_FILE = 10101;
	/** The microphone could not be opened. */
	public static final int ERROR_AUDIO_RECORD = 10102;
	/** The recogniser (pocketsphinx) could not be run on the audio. */
	public static final int ERROR_RECOGNIZE = 10103;
	private final int errorCode;

	public SpeechError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
