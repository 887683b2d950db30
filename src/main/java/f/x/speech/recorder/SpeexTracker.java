/*
 * Plays a Speex file through an AudioTrack: it reads the header to set rate and channels, starts a
 * SpeexDecoder thread, and writes decoded frames to the track. Playback begins only once decoding
 * has finished, then drains the decoder's queue and stops when it is empty.
 */
package f.x.speech.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import f.x.speech.SpeexHeaderInfo;

/**
 * 播放speex文件,这个类是对SpeexDecoder读取文件的简单封装
 */
public class SpeexTracker implements Runnable{
	private SpeexDecoder m_decoder = null;
	private AudioTrack m_tracker = null;
	
	/**
	 * @param filename 要播放的speex文件路径
	 */
	public SpeexTracker(String filename){
		m_decoder = new SpeexDecoder(filename);
	}

	@Override
	public void run() {
		SpeexHeaderInfo headerInfo = m_decoder.getHeaderInfo();
		if (headerInfo == null) {
			return;
		}
		int rate = headerInfo.getRate();
		// A channel count of 1 gives mono; any other count is played as stereo.
		int channels = (headerInfo.getChannels() == 1) ? AudioFormat.CHANNEL_OUT_MONO:AudioFormat.CHANNEL_OUT_STEREO;
		// The minimum buffer size for this rate and 16-bit format is used as the stream buffer.
		int bufsize = AudioTrack.getMinBufferSize(rate, channels, AudioFormat.ENCODING_PCM_16BIT);
		m_tracker = new AudioTrack(AudioManager.STREAM_MUSIC,
				rate,
				channels,
				AudioFormat.ENCODING_PCM_16BIT,
				bufsize,
				AudioTrack.MODE_STREAM);
		if (m_tracker == null) {
			return;
		}
		// Marked running before the thread starts, so a short file that decodes at once still ends
		// the wait below.
		m_decoder.setIsRunning(true);
		new Thread(m_decoder).start();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		m_tracker.play();
		
		short[] out = null;
		while(true){
			// 解码结束后才取出数据播放,取完即停止
			if (!m_decoder.isRunning()) {
				out = m_decoder.getData();
				if (out == null) {
					m_tracker.stop();
					m_tracker.release();
					break;
				}
			}
			
			// While decoding is still running, out stays null and the loop polls every 50 ms.
			if (out == null) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			
			m_tracker.write(out, 0, out.length);
		}
		
	}

}
