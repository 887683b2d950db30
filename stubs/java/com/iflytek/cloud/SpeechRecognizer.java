// Stand-in for iFlytek's cloud recogniser (not available here). It hands recognition on to
// Debian's pocketsphinx (pocketsphinx_continuous with the pocketsphinx-en-us model): a 16 kHz mono
// WAV file (audio_source -2, asr_source_path; the model takes no other rate, so another reports
// onError), or what the microphone hears from startListening to stopListening, written as a WAV at
// asr_audio_path. Results come off the caller's thread.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpeechRecognizer {
	private static final int WAV_HEADER_SIZE = 44;
	private static final int MIC_RATE = 16000;
	private final Map<String, String> params = new HashMap<String, String>();
	/** The microphone session: true until stopListening or the next startListening. */
	private AtomicBoolean listening = new AtomicBoolean(false);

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

	public int startListening(final RecognizerListener listener) {
		// Only audio_source, asr_source_path and asr_audio_path are read; other iFlytek settings,
		// such as language, accent and the VAD timeouts, are stored but have no effect.
		if ("-2".equals(params.get("audio_source"))) {
			final String path = params.get("asr_source_path");
			final byte[] audio = readFile(path);
			if (audio == null) {
				listener.onError(new SpeechError(SpeechError.ERROR_AUDIO_FILE));
				return SpeechError.ERROR_AUDIO_FILE;
			}
			listener.onBeginOfSpeech();
			listener.onVolumeChanged(volumeOf(audio, WAV_HEADER_SIZE, audio.length), audio);
			listener.onEndOfSpeech();
			new Thread(new Runnable() {
				@Override
				public void run() {
					recognise(path, listener);
				}
			}).start();
			return 0;
		}
		final String audioPath = params.get("asr_audio_path");
		final int bufferSize = AudioRecord.getMinBufferSize(MIC_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, MIC_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			record.release();
			listener.onError(new SpeechError(SpeechError.ERROR_AUDIO_RECORD));
			return SpeechError.ERROR_AUDIO_RECORD;
		}
		listening.set(false);
		final AtomicBoolean session = new AtomicBoolean(true);
		listening = session;
		listener.onBeginOfSpeech();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream heard = new ByteArrayOutputStream();
				short[] buffer = new short[bufferSize / 2];
				record.startRecording();
				// Recording runs until stopListening or the next startListening. No silence
				// detection ends it, unlike iFlytek, whose vad_eos setting stops listening after
				// trailing silence.
				while (session.get()) {
					int n = record.read(buffer, 0, buffer.length);
					if (n <= 0) {
						continue;
					}
					ByteBuffer bytes = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
					bytes.asShortBuffer().put(buffer, 0, n);
					heard.write(bytes.array(), 0, n * 2);
					listener.onVolumeChanged(volumeOf(bytes.array(), 0, n * 2), bytes.array());
				}
				record.stop();
				record.release();
				try (FileOutputStream out = new FileOutputStream(audioPath)) {
					out.write(wavHeader(heard.size()));
					heard.writeTo(out);
				} catch (IOException e) {
					listener.onError(new SpeechError(SpeechError.ERROR_AUDIO_FILE));
					return;
				}
				listener.onEndOfSpeech();
				recognise(audioPath, listener);
			}
		}).start();
		return 0;
	}

	public void stopListening() {
		listening.set(false);
	}

	/** The words pocketsphinx hears in a 16 kHz 16-bit mono WAV file, as one last result. */
	private static void recognise(String wav, RecognizerListener listener) {
		ProcessBuilder command = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav,
				"-logfn", "/dev/null");
		try {
			Process process = command.redirectErrorStream(true).start();
			String words;
			try (InputStream in = process.getInputStream()) {
				words = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().replaceAll("\\s+", " ");
			}
			if (process.waitFor() != 0) {
				listener.onError(new SpeechError(SpeechError.ERROR_RECOGNIZE));
				return;
			}
			// The text is pocketsphinx's words joined by single spaces, not the JSON that iFlytek
			// delivers by default, and it comes as one result flagged last rather than in parts.
			listener.onResult(new RecognizerResult(words), true);
		} catch (IOException | InterruptedException e) {
			listener.onError(new SpeechError(SpeechError.ERROR_RECOGNIZE));
		}
	}

	private static byte[] readFile(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] wavHeader(int dataSize) {
		ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
				.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(MIC_RATE).putInt(MIC_RATE * 2).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
		return header.array();
	}

	/** 0..30 from the RMS level of 16-bit little-endian PCM from..to. */
	private static int volumeOf(byte[] pcm, int from, int to) {
		long sum = 0;
		int samples = 0;
		for (int i = from; i + 1 < to; i += 2) {
			int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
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
