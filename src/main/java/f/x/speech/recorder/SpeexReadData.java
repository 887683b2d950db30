/*
 * Holds its own copy of the first size samples given.
 */
package f.x.speech.recorder;

/**
 * 一段音频数据的副本
 */
public class SpeexReadData {
	public short[] ready;

	public SpeexReadData(short[] data, int size) {
		ready = new short[size];
		System.arraycopy(data, 0, ready, 0, size);
	}
}
