/*
 * Captures microphone audio on its own thread and streams it frame by frame into a SpeexEncoder
 * that runs on a second thread, reporting a volume level for each frame to SpeechEngine. The
 * static audioEncoding and channelConfig must be set, and checkCanRecorder must succeed, before
 * run is started, because run uses the AudioRecord that checkCanRecorder creates. run blocks until
 * setRecording is first called, and it records until setRecording(false).
 */
package f.x.speech.recorder;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import f.x.speech.SpeechEngine;
import f.x.speech.Speex;
import f.x.speech.SpeexHeaderInfo;

/**
 * 录音并交给SpeexEncoder编码写文件, 同时报告音量
 */
public class SpeexRecorder implements Runnable {
	/**
	 * Shared by every instance and read by checkCanRecorder, so they must be set before the check.
	 */
	public static int audioEncoding;
	public static int channelConfig;

	private final Object mutex = new Object();
	private volatile boolean isRecording;
	private volatile boolean isStarted;
	private volatile int writeOverState = 0;
	private String fileName;
	private int sampleRate;
	private AudioRecord recordInstance;

	public SpeexRecorder(String fileName, int sampleRate) {
		this.fileName = fileName;
		this.sampleRate = sampleRate;
	}

	/**
	 * @return 录音设备是否可用
	 */
	public boolean checkCanRecorder() {
		try {
			// A zero or negative minimum size means this rate, channel and encoding combination is
			// unsupported or the query failed.
			int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioEncoding);
			if (bufferSize <= 0) {
				return false;
			}
			// Allocates twice the minimum buffer, which gives the read loop slack before frames
			// are dropped.
			recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
					audioEncoding, bufferSize * 2);
			return recordInstance.getState() == AudioRecord.STATE_INITIALIZED;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void run() {
		// 等待setRecording(true), 在开始前已停止则不录音
		synchronized (mutex) {
			while (!isStarted) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		int frameSize = Speex.getFrameSize();
		SpeexEncoder encoder = new SpeexEncoder(fileName, new SpeexHeaderInfo(sampleRate, 1, 0));
		Thread encodeThread = new Thread(encoder);
		encoder.setRecording(true);
		encodeThread.start();
		short[] frame = new short[frameSize];
		// Read frames of the encoder's frame size so that each putData call hands over at most one
		// Speex frame.
		recordInstance.startRecording();
		while (isRecording) {
			int read = recordInstance.read(frame, 0, frameSize);
			// Zero or negative reads, such as error codes, are skipped rather than ending the
			// loop, so recording only stops through setRecording(false).
			if (read <= 0) {
				continue;
			}
			SpeechEngine.setRecordingVoiceVolume(volumeOf(frame, read));
			// The same frame array is filled again on the next read.
			encoder.putData(frame, read);
		}
		// The encoder is told to stop before the device is released; the encoder thread is not
		// joined here.
		encoder.setRecording(false);
		closeRecorder();
	}

	/** 0..30, from the RMS level of the frame in dB */
	private static int volumeOf(short[] frame, int len) {
		// Each square fits in an int, since 32768 squared is 1073741824, and the long sum cannot
		// overflow for a frame.
		long sum = 0;
		for (int i = 0; i < len; i++) {
			sum += frame[i] * frame[i];
		}
		if (sum == 0) {
			return 0;
		}
		// For example, a steady amplitude of 1000 gives an RMS of 1000, which is 60 dB, and 60 / 3
		// = 20. Full scale, 32767, gives about 90.3 dB, which is clamped to 30. An RMS below 1
		// gives a negative dB and so 0.
		double db = 20 * Math.log10(Math.sqrt((double) sum / len));
		return (int) Math.max(0, Math.min(30, db / 3));
	}

	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
			// Any call, even with false, releases run from its wait. A false call before start
			// makes run skip the read loop.
			isStarted = true;
			mutex.notifyAll();
		}
	}

	public void closeRecorder() {
		if (recordInstance != null) {
			// stop is called only while recording, and the field is nulled, so calling this again,
			// or after run has closed it, does nothing.
			if (recordInstance.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				recordInstance.stop();
			}
			recordInstance.release();
			recordInstance = null;
		}
	}

	public int getWriteOverState() {
		return writeOverState;
	}

	public void setWriteOverState(int writeOverState) {
		this.writeOverState = writeOverState;
	}
}
