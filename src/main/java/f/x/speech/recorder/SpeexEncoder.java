/*
 * Encodes queued 16-bit sample chunks on a background thread and feeds the results to a
 * SpeexWriter running on a second thread that it starts itself. Callers set recording on, start
 * the thread, push chunks with putData, then set recording off, which ends the loop and stops the
 * writer.
 */
package f.x.speech.recorder;

import f.x.speech.Speex;
import f.x.speech.SpeexHeaderInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SpeexEncoder implements Runnable{

	/**
	 * Size of each encoded output buffer; the decoder also rejects any frame size above it.
	 */
	public static int encoder_packagesize = 1024;
	private final Object mutex = new Object();
	private volatile boolean isRecording;
	private String fileName;
	private SpeexHeaderInfo m_headInfo;
	private byte[] processedData = new byte[encoder_packagesize];
	List<SpeexReadData> list = null;

	public SpeexEncoder(String fileName, SpeexHeaderInfo headInfo) {
		list = Collections.synchronizedList(new LinkedList<SpeexReadData>());
		this.fileName = fileName;
		this.m_headInfo = headInfo;
	}

	public boolean isRecording() {
		synchronized (mutex) {
			return isRecording;
		}
	}

	public void putData(short[] data, int len) {
		synchronized (mutex) {
			SpeexReadData speexReadData = new SpeexReadData(data, len);
			list.add(speexReadData);
		}
	}

	@Override
	public void run() {
		SpeexWriter writer = new SpeexWriter(fileName);
		Thread tWriter = new Thread(writer);
		writer.setRecording(true);
		tWriter.start();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		boolean isFirstPut = true;
		while (isRecording()) {
			if (list.size() == 0) {
				try {
					Thread.sleep(20);
					continue;
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
			}
			int length = 0;
			if (list.size() > 0) {
				synchronized (mutex) {
					SpeexReadData data = list.remove(0);
					length = Speex.encode(data.ready, 0, processedData,data.ready.length);
				}
				if (length > 0) {
					// The header stores the first frame's encoded length as the frame size, and
					// the decoder reads every frame at that fixed length.
					if (isFirstPut) {
						m_headInfo.setFrameSize(length);
						byte[] head = Speex.createHeader(m_headInfo);
						writer.putData(head, head.length);
						isFirstPut = false;
					}
					writer.putData(processedData, length);
					// A fresh buffer for each frame keeps the array already handed to the writer
					// from being overwritten by the next encode.
					processedData = new byte[encoder_packagesize];
				}
			}
		}
		writer.setRecording(false);
	}

	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
		}
	}

}
