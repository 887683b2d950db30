/*
 * Singleton front end for Speex recording and playback. Its static entry points act on one lazily
 * created instance. The first getSpeechEngine call opens the native codec and copies its sample
 * rate, encoding and channel settings into SpeexRecorder before any recorder is built. startRecord
 * toggles a SpeexRecorder running on its own thread, stopRecord and getWriteOver follow when it
 * has finished writing, and play runs a SpeexTracker on a new thread.
 */
package f.x.speech;

import android.app.Activity;

import f.x.speech.recorder.SpeexRecorder;
import f.x.speech.recorder.SpeexTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechEngine {
    /**
     * This is the rate requested from the codec. initSpeechEngine replaces it with the rate the
     * codec reports.
     */
    private static int m_sampleRate = 8000;
    public static boolean isWriterError = false;
    private static final int DEFAULT_COMPRESSION = 4;
    private static SpeechEngine speechEngine = null;
    private Activity curActivity = null;
    private String recordingFileName = "";
    private int recordTimeLimit = 60000;
    private int recordingVoiceVolume = 0;
    public SpeexRecorder recorderInstance = null;

    public static native void destroy();

    public static native byte[] encode(short[] lin);

    public static native int getFrameSize();

    private SpeechEngine() {
    }

    /**
     * Returns a JSON object with code and ret fields. If the JSON library throws, a fixed error
     * string is returned instead.
     */
    public String createRetJsonStr(int code, String msg) {
        JSONObject jsonRet = new JSONObject();
        try {
            jsonRet.put("code", code);
            jsonRet.put("ret", msg);
            return jsonRet.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{\"code\"=0,\"ret\"=\"Json error !!!\"}";
        }
    }

    public String pauseRecord() {
        return createRetJsonStr(-1, "");
    }

    public Activity getCurActivity() {
        return this.curActivity;
    }

    public void initSpeechEngine() {
        // Order matters here. Compression must be set before Speex.init opens the codec with it,
        // and the sample rate is read back afterwards so recorders use the rate actually opened.
        Speex.compression = Speex.getCompression();
        Speex.init(m_sampleRate);
        m_sampleRate = Speex.getSampleRate();
        SpeexRecorder.audioEncoding = Speex.getAudioEncoding();
        SpeexRecorder.channelConfig = Speex.getChannelConfig();
    }

    public native int dbEncode(short[] lin, int offset, byte[] encoded, int size);

    public static SpeechEngine getSpeechEngine() {
        if (speechEngine == null) {
            speechEngine = new SpeechEngine();
            speechEngine.initSpeechEngine();
        }
        return speechEngine;
    }

    public void setRecordingFileName(String fileName) {
        this.recordingFileName = fileName;
    }

    public String getRecordingFileName() {
        return this.recordingFileName;
    }

    /**
     * Works as a toggle. With no recorder, it creates one for fileName and returns -1 once it is
     * running, or returns 1 after closing it when checkCanRecorder fails. With a recorder present,
     * it stops and drops it and returns 0.
     */
    public static String startRecord(String fileName) {
        String startRecord_ret = "0";
        if (getSpeechEngine().recorderInstance == null) {
            getSpeechEngine().setRecordingFileName(fileName);
            getSpeechEngine().recorderInstance = new SpeexRecorder(fileName, m_sampleRate);
            if (getSpeechEngine().recorderInstance.checkCanRecorder()) {
                new Thread(getSpeechEngine().recorderInstance).start();
                getSpeechEngine().recorderInstance.setRecording(true);
                startRecord_ret = "-1";
            } else {
                startRecord_ret = "1";
                if (getSpeechEngine().recorderInstance != null) {
                    getSpeechEngine().recorderInstance.closeRecorder();
                    getSpeechEngine().recorderInstance = null;
                }
            }
        } else {
            getSpeechEngine().recorderInstance.setRecording(false);
            getSpeechEngine().recorderInstance = null;
        }
        return startRecord_ret;
    }

    /**
     * Stops recording but keeps the instance, so getWriteOver can still report its write state
     * afterwards.
     */
    public static String stopRecord() {
        if (getSpeechEngine().recorderInstance != null) {
            getSpeechEngine().recorderInstance.setRecording(false);
        }
        return "1";
    }

    public void play(String fileName) {
        if (!"".equals(fileName)) {
            SpeexTracker speexTracker = new SpeexTracker(fileName);
            new Thread(speexTracker).start();
        }
    }

    public static int getWriteOver() {
        if (getSpeechEngine().recorderInstance == null || getSpeechEngine().recorderInstance.getWriteOverState() == 1) {
            return 1;
        }
        return 0;
    }

    public static native short[] decode(byte[] encoded);

    public static float getRecordingVoiceVolume() {
        // Scales the stored level by 0.2, so a level of 10 reads as 2.0.
        return (float) (getSpeechEngine().recordingVoiceVolume * 0.2d);
    }

    public static void setRecordingVoiceVolume(int recordingVoiceVolume) {
        getSpeechEngine().recordingVoiceVolume = recordingVoiceVolume;
    }

    public static void setRecordTimeLimit(int recordTimeLimit) {
        getSpeechEngine().recordTimeLimit = recordTimeLimit;
    }

    public static native int init(int compression, int sampleRate);

    public static native int open(int mode);
}
