/*
 * Opens a file as a byte stream on start and reads raw bytes from it until stop closes it.
 */
package f.x.speech.recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取speex文件
 */
public class SpeexReader {
	private String m_fileName = null;
	private InputStream m_inputStream = null;
	private boolean m_isRunning = false;
	
	public SpeexReader(String filename){
		m_fileName = filename;
		m_isRunning = false;
	}
	
	public boolean isRunning(){
		return m_isRunning;
	}
	
	/** 执行InputStream.read(byte[],int,int)方法 
	 * @return read size
	 */
	public int read(byte[] b, int offset, int len){
		int size = 0;
		if (m_inputStream == null || !m_isRunning) {
			return size;
		}
		try {
			size = m_inputStream.read(b, offset, len);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}
	
	/** 开始读取数据
	 * @return 是否成功开始读取数据
	 */
	public boolean start(){
		// Repeated calls keep the open stream and its position, so later reads continue where
		// earlier ones stopped.
		if (m_isRunning) {
			return true;
		}
		File file = new File(m_fileName);
		// Returns false for a missing file without opening anything.
		if (!file.exists()) {
			return false;
		}
		try {
			m_inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		m_isRunning = true;
		
		return true;
	}
	
	/** 关闭输入流
	 */
	public void stop(){
		try {
			m_inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_inputStream = null;
		m_isRunning = false;
	}
}
