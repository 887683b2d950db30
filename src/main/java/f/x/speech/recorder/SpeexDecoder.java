/*
 * Reads a Speex file on its own thread, decodes it frame by frame into 16-bit samples, and queues
 * each decoded frame for a consumer to take with getData. The header is read once and cached, so
 * calling getHeaderInfo before run leaves the stream just past the header, and run then reads
 * frames from there. A running flag, set by the caller and cleared when decoding ends, tells
 * consumers that no more frames will arrive.
 */
package f.x.speech.recorder;

import f.x.speech.Speex;
import f.x.speech.SpeexHeaderInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 读取speex文件并解码,解码后的数据通过getData()取出
 */
public class SpeexDecoder implements Runnable{
	private SpeexReader m_reader = null;
	private List<SpeexReadData> m_dataList = null;
	private SpeexHeaderInfo m_headerInfo = null;

	private final Object m_mutex = new Object();
	private boolean m_isRunning = false;
	
	/**
	 * @param filename 要读取的speex文件路径
	 */
	public SpeexDecoder(String filename){
		m_reader = new SpeexReader(filename);
		m_dataList = Collections.synchronizedList(new LinkedList<SpeexReadData>());
	}
	
	private void putData(short[] data , int len){
		synchronized (m_mutex) {
			SpeexReadData speexReadData = new SpeexReadData(data,len);
			m_dataList.add(speexReadData);
		}
	}
	
	public short[] getData(){
		synchronized (m_mutex) {
			short[] data = null;
			if(m_dataList.size() > 0){
				// Frames come out in decode order; null means the queue is empty right now, not
				// that decoding is over.
				data = (m_dataList.remove(0)).ready;
			}
			return data;
		}
	}
	
	/**
	 * @return speex文件头信息,为null说明读取头信息错误
	 */
	public SpeexHeaderInfo getHeaderInfo(){
		// Reads only once, because reader.start returns true while the stream is already open; the
		// header is the first 80 bytes of the file.
		if (m_headerInfo == null && m_reader.start()) {
			byte[] head =new byte[80]; 
			m_reader.read(head, 0, 80);
			m_headerInfo = Speex.parseHeaderInfo(head);
		}		
		return m_headerInfo;
	}
	
	/**
	 * @return SpeexDecoder是否正在运行
	 */
	public boolean isRunning(){
		synchronized (m_mutex) {
			return m_isRunning;
		}
	}
	
	@Override
	public void run() {
		if (m_reader.start()) {
			SpeexHeaderInfo headerInfo = getHeaderInfo();
			int frameSize = (headerInfo == null) ? 0 : headerInfo.getFrameSize();
			// Frame sizes outside 1 to 1024 bytes skip decoding, but the reader is still closed
			// and the flag cleared.
			if (frameSize > 0 && frameSize <= SpeexEncoder.encoder_packagesize) {
				byte[] data = new byte[frameSize];
				short[] out = null;
				int decodedLen = 0;

				while(m_reader.read(data, 0, frameSize) == frameSize){
					synchronized (m_mutex) {
						out = new short[512];
						decodedLen = Speex.decode(data, out, frameSize);
						if (decodedLen < 0 || decodedLen > out.length) {
							break;
						}
						putData(out, decodedLen);
					}
				}
			}
			m_reader.stop();
			m_isRunning = false;
		}
	}
	
	/**
	 * @param isRunning 是否正在运行
	 */
	public void setIsRunning(boolean isRunning){
		synchronized (m_mutex) {
			m_isRunning = isRunning;
		}
	}
}
