/*
 * Value holder for sample rate, channel count and frame size, the type Speex.createHeader takes
 * and parseHeaderInfo returns. Only the frame size can change after construction.
 */
package f.x.speech;

public class SpeexHeaderInfo {
    private int m_nChannels;
    private int m_nFrameSize;
    private int m_nRate;

    public SpeexHeaderInfo(int nRate, int nChannels, int nFrameSize) {
        this.m_nRate = nRate;
        this.m_nChannels = nChannels;
        this.m_nFrameSize = nFrameSize;
    }

    public int getRate() {
        return this.m_nRate;
    }

    public int getChannels() {
        return this.m_nChannels;
    }

    public int getFrameSize() {
        return this.m_nFrameSize;
    }

    public void setFrameSize(int m_nFrameSize) {
        this.m_nFrameSize = m_nFrameSize;
    }
}
