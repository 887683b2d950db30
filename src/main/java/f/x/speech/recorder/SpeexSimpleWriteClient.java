/*
 * Writes bytes to a file opened by start and, on stop, reports to the engine's current recorder
 * whether any open or write failed.
 */
package f.x.speech.recorder;

import f.x.speech.SpeechEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 把数据写入文件,停止时把写入结果通知给录音实例
 */
public class SpeexSimpleWriteClient
{
	private OutputStream out = null;
	
	private void init(String filePath){
		try {
			open(filePath);
		} catch (IOException e) {
			e.printStackTrace();
			// Reported at stop(), as a failed write is.
			SpeechEngine.isWriterError = true;
		}
	}

	public void open(String filePath) throws IOException{
		File file = new File(filePath);
		// Deleting first means each recording starts from an empty file.
		file.delete();
		out = new FileOutputStream(file);
	}

	public void start(String filePath) {
		init(filePath);
	}
	
	public void stop() {
		try {
			// Null when the file could not be opened.
			if (out != null) {
				out.flush();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			out = null;
			// Reports -1 if the error flag was set, else 1, then clears the recorder so a second
			// stop reports nothing.
			if (SpeechEngine.getSpeechEngine().recorderInstance != null) {
				if (SpeechEngine.isWriterError) {
					SpeechEngine.getSpeechEngine().recorderInstance.setWriteOverState(-1);
					SpeechEngine.isWriterError = false;
				} else {
					SpeechEngine.getSpeechEngine().recorderInstance.setWriteOverState(1);
				}
				SpeechEngine.getSpeechEngine().recorderInstance = null;
			}
			
		}
	}
		
	public void writeTag(byte[] data, int len) {
		// Writes before a successful open are dropped silently; a failed write sets the flag that
		// stop reads.
		if (out == null) {
			return;
		}
		try {
			out.write(data, 0, len);
		} catch (IOException e) {
			e.printStackTrace();
			SpeechEngine.isWriterError = true;
		}
	}
}
