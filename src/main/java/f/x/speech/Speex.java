/*
 * JNI bindings to a native Speex codec, plus a static compression setting used when opening it.
 */
package f.x.speech;

public class Speex {
    /**
     * SpeechEngine overwrites this default with the native getCompression value before calling
     * init.
     */
    public static int compression = 8;

    public static native void close();

    public static native byte[] createHeader(SpeexHeaderInfo headerInfo);

    public static native int decode(byte[] encoded, short[] lin, int size);

    public static native int encode(short[] lin, int offset, byte[] encoded, int size);

    public static native int getAudioEncoding();

    public static native int getChannelConfig();

    public static native int getCompression();

    public static native int getFrameSize();

    public static native int getSampleRate();

    public static native int open(int compression, int sampleRate);

    public static native SpeexHeaderInfo parseHeaderInfo(byte[] header);

    /**
     * Opens the codec with whatever compression holds at call time.
     */
    public static int init(int sampleRate) {
        return open(compression, sampleRate);
    }

    private void load() {
    }
}
