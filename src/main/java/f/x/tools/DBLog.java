/*
 * Wraps android.util.Log under one fixed tag, and emits only while the app manager's print-log
 * flag is on. The flag is read on every call, so switching it takes effect at once. A null message
 * is logged as the text "null".
 */
package f.x.tools;

import android.util.Log;

import f.x.AppManager;

/**
 * 日志输出, 只在AppManager.isPrintLog()打开时输出
 */
public class DBLog {
	public static final String TAG = "DBLog";

	public static void e(String msg) {
		if (AppManager.getAppManager().isPrintLog()) {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (AppManager.getAppManager().isPrintLog()) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void v(String msg) {
		if (AppManager.getAppManager().isPrintLog()) {
			Log.v(TAG, String.valueOf(msg));
		}
	}

	public static void w(String msg) {
		if (AppManager.getAppManager().isPrintLog()) {
			Log.w(TAG, String.valueOf(msg));
		}
	}
}
