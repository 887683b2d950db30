/*
 * Static wrapper around a cloud SpeechRecognizer that records or reads audio and collects the
 * recognized text for each file path. init must run first, because it creates the recognizer that
 * every other call uses. startRecord and getAudioText set parameters, remember the path in
 * m_filePath and start listening. The shared RecognizerListener updates m_volume and m_errorCode,
 * and on the final result it stores the accumulated text in m_translateMap under that path.
 * Callers poll getWriteOver and getRecordingVoiceVolume, then fetch the text once with
 * getTranslate.
 */
package f.x.speech;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpeechManager {
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    private static Activity m_activity;
    private static Context m_context;
    private static int m_errorCode = 0;
    private static String m_filePath = "";
    private static SpeechRecognizer m_iat;
    private static String m_translate = "";
    private static String mEngineType = "cloud";
    /**
     * A value of -1 means no speech session is active. getWriteOver returns 1 exactly in that
     * state.
     */
    private static double m_volume = -1.0d;
    private static Map<String, String> m_translateMap = new HashMap<>();
    private static InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                System.out.println("" + code);
            }
        }
    };
    private static final String[] permissionsArray = {"android.permission.RECORD_AUDIO"};
    private static List<String> permissionsList = null;
    private static RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // The division is done on integers before widening, so a volume of 20 stores 3.0,
            // which getRecordingVoiceVolume reports as 0.6.
            SpeechManager.m_volume = volume / 6;
        }

        @Override
        public void onBeginOfSpeech() {
            SpeechManager.m_volume = 0.0d;
        }

        @Override
        public void onEndOfSpeech() {
            SpeechManager.m_volume = -1.0d;
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onError(SpeechError error) {
            SpeechManager.m_volume = -1.0d;
            SpeechManager.m_errorCode = error.getErrorCode();
            System.out.println("error = " + SpeechManager.m_errorCode);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Partial results are appended. On the last result the text is stored only if the path
            // has no entry yet, and m_translate is cleared only in that case.
            SpeechManager.m_translate = SpeechManager.m_translate + results.getResultString();
            if (isLast) {
                if (!SpeechManager.m_translateMap.containsKey(SpeechManager.m_filePath)) {
                    SpeechManager.m_translateMap.put(SpeechManager.m_filePath, SpeechManager.m_translate);
                    SpeechManager.m_translate = "";
                }
                SpeechManager.m_volume = -1.0d;
            }
        }
    };

    public static void init(Context context, Activity activity) {
        m_context = context;
        m_activity = activity;
        m_iat = SpeechRecognizer.createRecognizer(m_context, mInitListener);
    }

    /**
     * Below API 23, runtime permission checks are skipped and this returns true. Otherwise it
     * collects ungranted permissions, requests them with code 1 and returns false, and the caller
     * must try again after the user answers.
     */
    private static boolean getRequest(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        permissionsList = new ArrayList<>();
        for (String per : permissionsArray) {
            if (ContextCompat.checkSelfPermission(activity, per) != PackageManager.PERMISSION_GRANTED && !permissionsList.contains(per)) {
                permissionsList.add(per);
            }
        }
        if (permissionsList.isEmpty()) {
            return true;
        }
        String[] permissions = new String[permissionsList.size()];
        ActivityCompat.requestPermissions(activity, permissionsList.toArray(permissions), REQUEST_CODE_ASK_PERMISSIONS);
        return false;
    }

    public static String startRecord(String audioName, String audioPath) {
        if (!getRequest(m_activity)) {
            System.out.println("---------------java startRecord\ufffd\ufffd1");
            return "1";
        }
        // The key is audioName followed by audioPath. getTranslate must be given the same
        // concatenated string.
        m_filePath = audioName + audioPath;
        setParam(audioName + audioPath);
        int ret = m_iat.startListening(mRecognizerListener);
        // A nonzero start code is kept in m_errorCode and reported as 1. A return of -1 means
        // listening started.
        if (ret != 0) {
            System.out.println("" + ret);
            m_errorCode = ret;
            return "1";
        }
        System.out.println("---------------java startRecord\ufffd\ufffd-1");
        return "-1";
    }

    public static void stopRecord() {
        m_iat.stopListening();
    }

    public static int getWriteOver() {
        return m_volume != -1.0d ? 0 : 1;
    }

    public static void getAudioText(String pathName) {
        m_filePath = pathName;
        setParam(pathName);
        // Sets asr_source_path to pathName so recognition reads that file. A start failure here
        // only sets m_errorCode.
        m_iat.setParameter("audio_source", "-2");
        m_iat.setParameter("asr_source_path", pathName);
        int ret = m_iat.startListening(mRecognizerListener);
        if (ret != 0) {
            m_errorCode = ret;
        }
    }

    public static float getRecordingVoiceVolume() {
        return (float) (m_volume * 0.2d);
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call. Returns null on
     * IOException.
     */
    public static byte[] readAudioFile(Context context, String fileName) {
        byte[] buffer = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int length = is.available();
            buffer = new byte[length];
            is.read(buffer);
            is.close();
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getFilePath() {
        return m_filePath;
    }

    public static int getErrorCode() {
        return m_errorCode;
    }

    /**
     * Resets the error code and partial text first, then clears earlier parameters before setting
     * engine type, plain-text results, wav format and asr_audio_path to path.
     */
    public static void setParam(String path) {
        m_errorCode = 0;
        m_translate = "";
        m_iat.setParameter("params", null);
        m_iat.setParameter("engine_type", mEngineType);
        m_iat.setParameter("result_type", "plain");
        m_iat.setParameter("language", "");
        m_iat.setParameter("audio_format", "wav");
        m_iat.setParameter("asr_audio_path", path);
    }

    /**
     * Returns the text stored for filePath and removes it, so each result can be fetched only
     * once. Returns -1 when nothing is stored.
     */
    public static String getTranslate(String filePath) {
        String translate = "-1";
        if (!m_translateMap.isEmpty()) {
            Iterator<Map.Entry<String, String>> it = m_translateMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                if (entry.getKey().equals(filePath)) {
                    translate = entry.getValue();
                    m_translateMap.remove(filePath);
                    break;
                }
            }
        }
        return translate;
    }
}
