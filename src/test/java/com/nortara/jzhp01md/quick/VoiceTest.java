/*
 * Tests speech-to-text and Speex voice messages against Robolectric's audio shadows. setUp feeds
 * the microphone a 440 Hz sine in real time and collects every byte written to AudioTrack into
 * played. Recording, writing and decoding run on other threads, so the tests poll static
 * SpeechManager and SpeechEngine state from the test thread. Results come back as string codes
 * such as "-1", "0" and "1" and as a write-over flag, so each test waits for that flag or for a
 * translation other than "-1" before asserting.
 */
package com.nortara.jzhp01md.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.media.AudioFormat;

import f.x.speech.SpeechEngine;
import f.x.speech.SpeechManager;
import f.x.speech.recorder.SpeexRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** J24 voice to text, J25 Speex voice messages. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/**
	 * Sample rate that paces the tone and sizes the playback check.
	 */
	private static final int RATE = 8000;
	/**
	 * Peak of the sine; its RMS is AMPLITUDE / sqrt(2), about 5657.
	 */
	private static final double AMPLITUDE = 8000;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Filled from the audio thread and read by the test, so every access locks on it.
	 */
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
		synchronized (played) {
			played.write(data, 0, data.length);
		}
	};

	@Before
	public void setUp() throws Exception {
		AppRun.resetApp();
		AppRun.launchToGame();
		// The microphone hears a 440 Hz tone, in real time.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Sample index kept across reads, so the sine continues without a phase jump between
			// buffers.
			private long t;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (AMPLITUDE * Math.sin(2 * Math.PI * 440 * t++ / RATE));
				}
				try {
					// Sleeping for the buffer's duration makes the source deliver audio at real
					// speed: 800 samples at 8000 Hz take 100 ms.
					Thread.sleep(size * 1000L / RATE);
				} catch (InterruptedException e) {
					// An interrupt ends the read with zero samples, which lets a stopping recorder
					// thread return.
					return 0;
				}
				return size;
			}
		});
		ShadowAudioTrack.addAudioDataListener(speaker);
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
		ShadowAudioTrack.removeAudioDataListener(speaker);
	}

	/**
	 * Polls every 20 ms and fails the test with the given description after 10 s.
	 */
	private static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static double rms(short[] samples, int from, int to) {
		double sum = 0;
		for (int i = from; i < to; i++) {
			sum += (double) samples[i] * samples[i];
		}
		// Root mean square over [from, to); an empty range gives 0 / 0, which is NaN.
		return Math.sqrt(sum / (to - from));
	}

	/**
	 * The word "three" as 16 kHz mono 16-bit WAV, spoken by espeak-ng and converted by sox (-R: no random
	 * dither, so the samples are the same on every run).
	 */
	private File spokenThree() throws Exception {
		File raw = new File(tmp.getRoot(), "raw.wav");
		File wav = new File(tmp.getRoot(), "three.wav");
		for (String[] command : new String[][] {{"espeak-ng", "-s", "120", "-w", raw.getPath(), "three"},
				{"sox", "-R", raw.getPath(), "-r", "16000", "-c", "1", "-b", "16", wav.getPath()}}) {
			// Each tool must exit with 0, so both have to be installed on the path.
			assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
		}
		return wav;
	}

	private static String translation(String path) throws InterruptedException {
		String[] text = new String[1];
		// getTranslate answers "-1" until text is ready; the lambda keeps each answer, so the
		// first real one is returned.
		waitFor("text of " + path, () -> !"-1".equals(text[0] = SpeechManager.getTranslate(path)));
		return text[0];
	}

	@Test
	public void voiceToTextGivesTheSpokenWordOnceFromAFileAndFromTheMicrophone() throws Exception {
		File three = spokenThree();
		SpeechManager.getAudioText(three.getPath());
		assertEquals(0, SpeechManager.getErrorCode());
		assertTrue(translation(three.getPath()).contains("three"));
		// A result is handed out only once; asking again gives "-1".
		assertEquals("-1", SpeechManager.getTranslate(three.getPath()));

		// The microphone hears the same word, in real time, then silence.
		byte[] wav = Files.readAllBytes(three.toPath());
		// Skips the 44-byte WAV header and reads the rest as little-endian 16-bit samples.
		short[] word = new short[(wav.length - 44) / 2];
		ByteBuffer.wrap(wav, 44, word.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(word);
		AtomicInteger heard = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					int at = heard.getAndIncrement();
					data[offset + i] = at < word.length ? word[at] : 0;
				}
				try {
					Thread.sleep(size * 1000L / 16000);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		String dir = tmp.getRoot().getPath() + "/";
		// Without RECORD_AUDIO, startRecord answers "1"; once it is granted, it answers "-1" and
		// writing begins with write-over at 0.
		assertEquals("1", SpeechManager.startRecord(dir, "a.wav"));
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		assertEquals("-1", SpeechManager.startRecord(dir, "a.wav"));
		assertEquals(0, SpeechManager.getWriteOver());
		waitFor("voice volume", () -> SpeechManager.getRecordingVoiceVolume() > 0);
		// Waits until the word plus half a second of silence (8000 samples at 16 kHz) has been
		// read, so the recording holds the whole word before it stops.
		waitFor("the whole word", () -> heard.get() > word.length + 16000 / 2);
		SpeechManager.stopRecord();
		assertTrue(translation(dir + "a.wav").contains("three"));
		assertEquals(1, SpeechManager.getWriteOver());
		assertTrue(new File(dir + "a.wav").length() > word.length * 2);
		assertEquals("-1", SpeechManager.getTranslate(dir + "a.wav"));

		// A missing file sets a nonzero error code and never yields text.
		SpeechManager.getAudioText(new File(tmp.getRoot(), "missing.wav").getPath());
		assertTrue(SpeechManager.getErrorCode() != 0);
		assertEquals("-1", SpeechManager.getTranslate(new File(tmp.getRoot(), "missing.wav").getPath()));
	}

	@Test
	public void voiceMessageIsRecordedAsSpeexAndPlaysBackTheSound() throws Exception {
		File file = new File(tmp.getRoot(), "msg.spx");
		assertEquals("-1", SpeechEngine.startRecord(file.getPath()));
		assertEquals(0, SpeechEngine.getWriteOver());
		waitFor("voice volume", () -> SpeechEngine.getRecordingVoiceVolume() > 0);
		// About 600 ms of tone is recorded, enough for the file size check below.
		Thread.sleep(600);
		assertEquals("1", SpeechEngine.stopRecord());
		waitFor("write over", () -> SpeechEngine.getWriteOver() == 1);
		byte[] written = Files.readAllBytes(file.toPath());
		// The file begins with the eight characters "Speex   ", and the whole file must exceed 280
		// bytes.
		assertEquals("Speex   ", new String(written, 0, 8, "US-ASCII"));
		assertTrue(written.length > 80 + 10 * 20);

		SpeechEngine.getSpeechEngine().play(file.getPath());
		waitFor("playback", () -> {
			synchronized (played) {
				// 2 * RATE / 2 is 8000 bytes, which is 4000 samples, half a second at 8000 Hz.
				return played.size() >= 2 * RATE / 2;
			}
		});
		short[] samples;
		synchronized (played) {
			ByteBuffer bytes = ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
			samples = new short[bytes.remaining() / 2];
			bytes.asShortBuffer().get(samples);
		}
		// Only the middle half is measured, leaving out the first and last quarters; it must reach
		// 30% of the tone's RMS, about 1697.
		double heard = rms(samples, samples.length / 4, samples.length * 3 / 4);
		assertTrue("played back at RMS " + heard, heard > 0.3 * AMPLITUDE / Math.sqrt(2));
		assertTrue(new JSONObject(SpeechEngine.getSpeechEngine().pauseRecord()).has("ret"));
	}

	@Test
	public void secondStartStopsTheRecordingAndAWriteErrorIsReported() throws Exception {
		File first = new File(tmp.getRoot(), "first.spx");
		assertEquals("-1", SpeechEngine.startRecord(first.getPath()));
		Thread.sleep(200);
		// A second start while recording stops that recording instead: it answers "0", clears
		// recorderInstance and sets write-over to 1.
		assertEquals("0", SpeechEngine.startRecord(first.getPath()));
		assertNull(SpeechEngine.getSpeechEngine().recorderInstance);
		assertEquals(1, SpeechEngine.getWriteOver());
		// The stopped recording's writer reports to whichever recorder is current when it closes.
		Thread.sleep(500);

		// A file that cannot be written: its folder is missing.
		assertEquals("-1", SpeechEngine.startRecord(new File(tmp.getRoot(), "missing/second.spx").getPath()));
		// Kept before stopping because recorderInstance is cleared once writing ends; the failed
		// write then leaves this recorder's state at -1.
		SpeexRecorder recorder = SpeechEngine.getSpeechEngine().recorderInstance;
		Thread.sleep(200);
		SpeechEngine.stopRecord();
		waitFor("write over", () -> SpeechEngine.getSpeechEngine().recorderInstance == null);
		assertEquals(-1, recorder.getWriteOverState());
	}

	@Test
	public void recorderThatCannotStartAnswersOne() throws Exception {
		SpeechEngine.getSpeechEngine();
		// channelConfig is static, so the original value is restored in finally for later tests.
		int channel = SpeexRecorder.channelConfig;
		// A microphone that offers no such input: the buffer size query fails.
		SpeexRecorder.channelConfig = AudioFormat.CHANNEL_INVALID;
		try {
			// With the buffer size query failing, startRecord answers "1" and keeps no recorder.
			assertEquals("1", SpeechEngine.startRecord(new File(tmp.getRoot(), "none.spx").getPath()));
			assertNull(SpeechEngine.getSpeechEngine().recorderInstance);
		} finally {
			SpeexRecorder.channelConfig = channel;
		}
	}
}
