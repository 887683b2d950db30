// Stand-in for iFlytek's cloud recogniser (not available here). It measures the speech volume of
// the audio it is given and recognises no words: every result is empty text.
package com.iflytek.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	private static final int WAV_HEADER_SIZE = 44;
	private final Map<String, String> params = new HashMap<String, String>();
	private RecognizerListener listening;

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			listener.onInit(0);
		}
		return recognizer;
	}

	/** "params" with a null value clears every parameter. */
	public boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
		return true;
	}

	public int startListening(RecognizerListener listener) {
		if ("-2".equals(params.get("audio_source"))) {
			String path = params.get("asr_source_path");
			byte[] audio = readFile(path);
			if (audio == null) {
				listener.onError(new SpeechError(SpeechError.ERROR_AUDIO_FILE));
				return SpeechError.ERROR_AUDIO_FILE;
			}
			listener.onBeginOfSpeech();
			listener.onVolumeChanged(volumeOf(audio), audio);
			listener.onEndOfSpeech();
			listener.onResult(new RecognizerResult(""), true);
			return 0;
		}
		// Microphone: no audio buffer is handed in, so the volume is 0 until stopListening.
		listening = listener;
		listener.onBeginOfSpeech();
		listener.onVolumeChanged(0, new byte[0]);
		return 0;
	}

	public void stopListening() {
		RecognizerListener listener = listening;
		listening = null;
		if (listener != null) {
			listener.onEndOfSpeech();
			listener.onResult(new RecognizerResult(""), true);
		}
	}

	private static byte[] readFile(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try (FileInputStream in = new FileInputStream(path)) {
			byte[] data = new byte[(int) new File(path).length()];
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	/** 0..30 from the RMS level of 16-bit little-endian PCM after the WAV header. */
	private static int volumeOf(byte[] wav) {
		long sum = 0;
		int samples = 0;
		for (int i = WAV_HEADER_SIZE; i + 1 < wav.length; i += 2) {
			int s = (short) ((wav[i] & 0xff) | (wav[i + 1] << 8));
			sum += (long) s * s;
			samples++;
		}
		if (samples == 0 || sum == 0) {
			return 0;
		}
		double db = 20 * Math.log10(Math.sqrt((double) sum / samples));
		return (int) Math.max(0, Math.min(30, db / 3));
	}
}
