/*
 * Queues encoded byte chunks from the producer thread and writes them one by one through
 * SpeexSimpleWriteClient on its own thread. run opens the output, polls the queue every 20 ms, and
 * closes the output only once recording has been stopped and the queue is empty, so no queued data
 * is lost. setRecording(true) must be called before the thread starts, or run can find an empty
 * queue with the flag still false and close at once.
 */
package f.x.speech.recorder;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 把编码后的数据排队写入文件, 停止后写完剩余数据再关闭
 */
public class SpeexWriter implements Runnable {
	private final Object mutex = new Object();
	private volatile boolean isRecording;
	private String fileName;
	private SpeexSimpleWriteClient client = new SpeexSimpleWriteClient();
	private List<byte[]> list = Collections.synchronizedList(new LinkedList<byte[]>());

	public SpeexWriter(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public void run() {
		client.start(fileName);
		// The queue size is also checked so that chunks added just before setRecording(false) are
		// still written.
		while (isRecording || list.size() > 0) {
			if (list.size() == 0) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			byte[] data = list.remove(0);
			client.writeTag(data, data.length);
		}
		client.stop();
	}

	public void putData(byte[] buf, int size) {
		// Copies only the first size bytes, because the caller may reuse its buffer for the next
		// frame.
		byte[] data = new byte[size];
		System.arraycopy(buf, 0, data, 0, size);
		list.add(data);
	}

	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
		}
	}
}
