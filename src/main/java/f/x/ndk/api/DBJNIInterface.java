/*
 * Static bridge that native and Lua game code call to reach the Android side; every method here is
 * static and most start from the current activity held by the AppManager singleton. Queries read
 * platform, setting and login data from AppManager, or read device details such as battery,
 * network, phone IDs, fonts and step counts. Commands like reboot, login, pay or install are
 * wrapped in a Message and posted to the game screen's dbHandler, so they run later on that
 * handler's thread. Settings are written to the Cocos2dxPrefsFile preferences, and the display
 * cutout helpers read window insets, with one of them storing a height in the shared static
 * notchHeight.
 */
package f.x.ndk.api;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import f.x.AppManager;
import f.x.db.DBManager;
import f.x.handler.DBHandler;
import f.x.location.LocationManager;
import f.x.pojo.PayInfo;
import f.x.pull.obj.TaskObject;
import f.x.sdk.ui.ErrorActivity;
import f.x.sdk.ui.GameAcitivity;
import f.x.tools.DBLog;
import f.x.tools.FileTools;
import f.x.tools.PhoneTools;
import f.x.tools.net.NetTools;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; the only mutable field is the static notchHeight, updated from a posted
 * UI task.
 */
@SuppressLint("NewApi")
public class DBJNIInterface {
	public static final String TAG = "JNIInterface";

	/**
	 * Implemented in the game's native library, so calling any of these before that library is
	 * loaded throws UnsatisfiedLinkError.
	 */
	public static native String dbGetUserInfo();

	public native static void dbShowSoftInputHandler();

	public native static void dbHideSoftInputHandler();

	public native static void dbInitSDKFinished();

	public static int dbGetInitSDKState() {
		return AppManager.getAppManager().getSDKInitState();
	}

	/**
	 * Returns null not only when no activity is current but also when the current one is some
	 * other screen, because instanceof is false for null and for other types; callers below must
	 * check for null.
	 */
	public static GameAcitivity getGameAcitivity() {
		Activity activity = AppManager.getAppManager().getCurActivity();
		if (activity instanceof GameAcitivity) {
			return (GameAcitivity) activity;
		}
		return null;
	}

	public static String getSDKNameJNI() {
		return AppManager.getAppManager().getPlatformInfo().getName();
	}

	public static String getGameResPathJNI() {
		return AppManager.getAppManager().getSettingInfo().getGameResDir();
	}

	public static String getGameDocPathJNI() {
		return AppManager.getAppManager().getSettingInfo().getGameDir();
	}

	public static String getGameLibPathJNI() {
		return AppManager.getAppManager().getSettingInfo().getGameLibDir();
	}

	public static String getPhoneModelJNI() {
		return AppManager.getAppManager().getSettingInfo().getMODEL();
	}

	/**
	 * The post pattern shared by the goto and SDK methods below: sendMessage only queues the
	 * message and returns, so the handler acts later, and when the game screen is not current the
	 * request is silently dropped.
	 */
	public static void dbRebootJNI() {
		Log.v(TAG, "RebootJNI");
		GameAcitivity gameActivity = getGameAcitivity();
		if (gameActivity != null) {
			Message msg = new Message();
			msg.what = DBHandler.HANDLER_GOTO_REBOOT;
			gameActivity.dbHandler.sendMessage(msg);
		}
	}

	public static void dbGotoLoginJNI() {
		Log.v(TAG, "GotoLoginJNI");
		GameAcitivity gameActivity = getGameAcitivity();
		if (gameActivity != null) {
			Message msg = new Message();
			msg.what = DBHandler.HANDLER_GOTO_LOGIN;
			gameActivity.dbHandler.sendMessage(msg);
		}
	}

	public static void dbGotoHomeJNI() {
		Log.v(TAG, "GotoHomeJNI");
		GameAcitivity gameActivity = getGameAcitivity();
		if (gameActivity != null) {
			Message msg = new Message();
			msg.what = DBHandler.HANDLER_GOTO_HOME;
			gameActivity.dbHandler.sendMessage(msg);
		}
	}

	/**
	 * PayInfo is built from payMsg before the screen check, so parsing runs even when the message
	 * is then dropped.
	 */
	public static void dbGotoPayJNI(String payMsg) {
		Log.v(TAG, "GotoPayJNI");
		PayInfo info = new PayInfo(payMsg);
		GameAcitivity gameActivity = getGameAcitivity();
		if (gameActivity != null) {
			Message msg = new Message();
			msg.what = DBHandler.HANDLER_GOTO_PAY;
			msg.obj = info;
			gameActivity.dbHandler.sendMessage(msg);
		}
	}

	/**
	 * The raw string is handed to the handler as the message object, unparsed.
	 */
	public static void dbInstallAPKJNI(String msg) {
		Log.v(TAG, "InstallAPKJNI");
		GameAcitivity gameActivity = getGameAcitivity();
		if (gameActivity != null) {
			Message gameMsg = new Message();
			gameMsg.what = DBHandler.HANDLER_GOTO_INSTALL;
			gameMsg.obj = msg;
			gameActivity.dbHandler.sendMessage(gameMsg);
		}
	}

	public static void dbGotoInitSDKJNI() {
		Log.v(TAG, "GotoInitSDKJNI");
		GameAcitivity gameActivity = getGameAcitivity();
		if (gameActivity != null) {
			Message msg = new Message();
			msg.what = DBHandler.HANDLER_GOTO_INIT_SDK;
			gameActivity.dbHandler.sendMessage(msg);
		}
	}

	public static void dbGotoExitSDKJNI() {
		GameAcitivity gameActivity = getGameAcitivity();
		if (gameActivity != null) {
			Message msg = new Message();
			msg.what = DBHandler.HANDLER_EXIT_SDK;
			gameActivity.dbHandler.sendMessage(msg);
		}
	}

	public static void dbGotoLogoutSDKJNI() {
		GameAcitivity gameActivity = getGameAcitivity();
		if (gameActivity != null) {
			Message msg = new Message();
			msg.what = DBHandler.HANDLER_LOGOUT_SDK;
			gameActivity.dbHandler.sendMessage(msg);
		}
	}

	/**
	 * Opens ErrorActivity from whatever screen is current, not only the game screen;
	 * REPORT_CONTENT is a fixed marker string while the upload URL and log names come from the
	 * setting info. Both getCurActivity calls need a current activity.
	 */
	public static void doNativeCrash4JNI() {
		Log.e(TAG, "NativeCrashJNI");
		Activity activity = AppManager.getAppManager().getCurActivity();
		Intent intent = new Intent(activity, ErrorActivity.class);
		intent.putExtra("REPORT_CONTENT", "doNativeCrash4JNI");
		intent.putExtra("UPLOAD_LOG_FILE_URL", AppManager.getAppManager().getSettingInfo()
				.getUpLoadFileUrl());
		intent 
				.putExtra("LOG_FILE_NAME", AppManager.getAppManager().getSettingInfo().getLogFileName());
		intent 
				.putExtra("GAME_DOC_NAME", AppManager.getAppManager().getSettingInfo().getGameDir());
		intent.putExtra("LOG_ZIP_NAME", AppManager.getAppManager().getSettingInfo().getLogZipName());
		intent.putExtra("LOG_DIR_NAME", AppManager.getAppManager().getSettingInfo().getLogDirName());
		AppManager.getAppManager().getCurActivity().startActivity(intent);
	}

	public static String getAppVersionJNI() {
		return AppManager.getAppManager().getPlatformInfo().getVersion();
	}

	public static int getSDKTypeJNI() {
		return AppManager.getAppManager().getPlatformInfo().getSdkType();
	}

	public static String getGameFlag() {
		return AppManager.getAppManager().getPlatformInfo().getGameFlag();
	}

	public static String getLoginMsgJNI() {
		return AppManager.getAppManager().getLoginMsg();
	}

	public static void setLoginMsgJNI(String msg) {
		AppManager.getAppManager().setLoginMsg(msg);
	}

	/**
	 * The game screen may be null here; how that is handled is up to FileTools.
	 */
	public static String getAssetsGameConfigJNI(String key) {
		return FileTools.GetAssetsGameConfig(getGameAcitivity(), key);
	}

	public static int getStorageFreeSizeJNI() {
		return FileTools.getAvailaleSize(getGameAcitivity());
	}

	public static float getAvailMemoryJNI() {
		return PhoneTools.getAvailMemory();
	}

	public static String getLocalMacAddressJNI() {
		return PhoneTools.getLocalMacAddress();
	}

	public static int getBatteryLevelJNI() {
		// Any current screen can read the sticky battery broadcast, not only the game screen.
		ContextWrapper contextWrapper = new ContextWrapper(AppManager.getAppManager().getCurActivity());
		Intent batteryStatus = contextWrapper.registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// The sticky battery intent comes back without registering a receiver, because the
		// receiver passed is null.
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Percent by integer division, truncated: level 45 of scale 100 gives 45, level 3 of scale
		// 4 gives 75, level 2 of scale 3 gives 66.
		return level * 100 / scale;
	}

	public static int getBatteryStatusJNI() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = AppManager.getAppManager().getCurActivity().registerReceiver(null, ifilter);
		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// True when the status is either CHARGING or FULL, so a full battery on the charger also
		// reports 1.
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL;
		return isCharging ? 1 : 0;
	}

	/**
	 * Falls back to 1 if NetTools throws; what each type number means is defined by NetTools.
	 */
	public static int getNetTypeJNI() {
		int nettype = 1;
		try {
			nettype = NetTools.getNetConnectionType(getGameAcitivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nettype;
	}

	/**
	 * Returns 0 when the lookup throws, so a failure reads the same as level 0.
	 */
	public static int getWifiLevelJNI() {
		int level = 0;
		try {
			level = NetTools.GetWifiLevel(getGameAcitivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return level;
	}

	/**
	 * As with the Wi-Fi level, an exception is logged and 0 is returned.
	 */
	public static int getLteLevelJNI() {
		int level = 0;
		try {
			level = NetTools.getLteLevel(getGameAcitivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return level;
	}

	public static String getSDPathJNI() {
		return FileTools.getExternalStorageDirectory(getGameAcitivity());
	}

	/**
	 * Starts a location request on the game screen and returns nothing; it does nothing when that
	 * screen is not current.
	 */
	public static void getLocationMsg() {
		GameAcitivity gameActivity = getGameAcitivity();
		if (gameActivity != null) {
			LocationManager.getLocation(gameActivity);
		}
	}

	/**
	 * Hands msg to the Lua global DBLocationMsgCallback and ignores the int it returns; skipped
	 * when the game screen is not current.
	 */
	public static void setLocationMsg(String msg) {
		GameAcitivity gameActivity = getGameAcitivity();
		if (gameActivity != null) {
			Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnInt(
					"DBLocationMsgCallback", msg);
		}
	}

	/**
	 * Expects a JSON object with string fields "action" and "parameter"; if either is missing or
	 * the text is not JSON, the JSONException is logged and nothing happens. Action "web" opens
	 * the parameter as a URI with ACTION_VIEW from the current screen, and any other action goes
	 * to the game screen's doActionFromGame.
	 */
	public static void doAction2SDKJNI(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			String action = obj.getString("action");
			String info = obj.getString("parameter");
			if (action.equals("web")) {
				Uri uri = Uri.parse(info);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				AppManager.getAppManager().getCurActivity().startActivity(intent);
			} else {
				GameAcitivity gameActivity = getGameAcitivity();
				if (gameActivity != null) {
					gameActivity.doActionFromGame(action, info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String getSdkSubChannel() {
		return AppManager.getAppManager().getPlatformInfo().getSdkSubChannel();
	}

	public static String getSubChannel() {
		return AppManager.getAppManager().getPlatformInfo().getSubChannel();
	}

	public static String getGameMark() {
		return AppManager.getAppManager().getPlatformInfo().getGameMark();
	}

	/**
	 * Stored under SETTINGS_PULL_HOST; commit writes to disk synchronously before returning.
	 */
	public static void setPullHost(String host) {
		GameAcitivity acitivity = getGameAcitivity();
		if (acitivity != null) {
			SharedPreferences prefs = acitivity.getSharedPreferences(
					"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("SETTINGS_PULL_HOST", host);
			editor.commit();
		}
	}

	/**
	 * Below Lollipop it reads getDeviceId directly, otherwise it calls getImei by reflection; any
	 * failure, such as a missing method or a permission error, as well as a null result, gives "".
	 */
	public static String getPhoneIMEI() {
		String ret = "";
		try {
			TelephonyManager manager = null;
			Activity activity = AppManager.getAppManager().getCurActivity();
			if (activity != null) {
				manager = (TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE);
			}
			if (manager != null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					ret = manager.getDeviceId();
				} else {
					Method method = manager.getClass().getMethod("getImei");
					ret = (String) method.invoke(manager);
				}
			}
			if (ret == null) {
				ret = "";
			}
		} catch (Exception e) {
			ret = "";
		}
		return ret;
	}

	/**
	 * Returns "" when there is no current screen, no Wi-Fi service or connection info, on any
	 * exception, or when the MAC comes back null.
	 */
	public static String getPhoneMAC() {
		String ret = "";
		Activity activity = AppManager.getAppManager().getCurActivity();
		try {
			WifiManager wifiManager = null;
			if (activity != null) {
				wifiManager = (WifiManager) activity
						.getSystemService(Context.WIFI_SERVICE);
			}
			if (wifiManager != null) {
				WifiInfo winfo = wifiManager.getConnectionInfo();
				if (winfo != null) {
					ret = winfo.getMacAddress();
				}
			}
		} catch (Exception e) {
			ret = "";
		}
		if (ret == null) {
			ret = "";
		}
		return ret;
	}

	/**
	 * Returns "" when there is no current screen, no telephony service, or the call throws.
	 */
	public static String getPhoneIMSI() {
		String ret = "";
		Activity activity = AppManager.getAppManager().getCurActivity();
		if (activity != null) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					ret = telephonyManager.getSubscriberId();
				}
			} catch (Exception e) {
				ret = "";
			}
		}

		return ret;
	}

	/**
	 * Tries the device ID first and, only when that is null, falls back to the Wi-Fi MAC; an
	 * exception anywhere yields the literal "110" rather than "".
	 */
	public static String getTelephonyIMEI() {
		String ret = "";
		try {
			TelephonyManager manager = null;
			Activity activity = AppManager.getAppManager().getCurActivity();
			if (activity != null) {
				manager = (TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE);
			}
			if (manager != null) {
				ret = manager.getDeviceId();
			}
			if (ret == null) {
				ret = "";
				if (activity != null) {
					WifiManager wifiManager = (WifiManager) activity
							.getSystemService(Context.WIFI_SERVICE);
					if (wifiManager != null) {
						WifiInfo winfo = wifiManager.getConnectionInfo();
						if (winfo != null) {
							ret = winfo.getMacAddress();
						}
					}
				}
			}
		} catch (Exception e) {
			ret = "110";
		}
		if (ret == null) {
			ret = "";
		}
		return ret;
	}


	/**
	 * Returns the primary ABI string from Build, with "unknow" as the fallback.
	 */
	public static String getCPUAPI() {
		String ret = "unknow";
		try {
			ret = Build.CPU_ABI;
		} catch (Exception e) {
			ret = "unknow";
		}
		return ret;
	}

	/**
	 * The SDK level as a decimal string, e.g. 28 becomes "28"; getStatusBarHeight parses it back
	 * into an int.
	 */
	public static String getOSVersion() {
		String ret = "unknow";
		try {
			ret = Build.VERSION.SDK_INT + "";
		} catch (Exception e) {
			DBLog.e("getOSVersion Error");
			ret = "unknow";
		}
		return ret;
	}

	public static void openURL(String url) {
		Cocos2dxActivity.openURL(url);
	}

	/**
	 * Joins every entry of /system/fonts as a full path, each followed by '|', including the last:
	 * files a.ttf and b.ttf give "/system/fonts/a.ttf|/system/fonts/b.ttf|". Returns "" when the
	 * folder cannot be listed or an exception occurs, and the order is whatever File.list gives.
	 */
	public static String getSystemTTFs() {
		String ret = "";
		try {
			String fontDir = File.separatorChar + "system" + File.separatorChar
					+ "fonts";
			File file = new File(fontDir);
			String[] files = file.list();
			if (files != null) {
				for (int i = 0; i < files.length; ++i) {
					ret += fontDir + File.separatorChar + files[i] + "|";
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Vibrates for ms milliseconds, widened to long; no effect unless the game screen is current.
	 */
	public static void vibrate(int ms) {
		if (getGameAcitivity() != null) {
			Vibrator vibrator = (Vibrator) getGameAcitivity().getSystemService(
					Context.VIBRATOR_SERVICE);
			vibrator.vibrate(ms);
		}
	}

	/**
	 * Returns 0 when the game screen is not current, so 0 can mean either no steps or no screen;
	 * the two methods below do the same.
	 */
	public static int getStepCount() {
		Log.v(TAG, "getStepCount");
		GameAcitivity gameActivity = getGameAcitivity();
		if (gameActivity != null) {
			return gameActivity.getStepCount();
		}
		return 0;
	}

	public static int getYesterdayStepCount() {
		Log.v(TAG, "getYesterdayStepCount");
		GameAcitivity gameActivity = getGameAcitivity();
		if (gameActivity != null) {
			return gameActivity.getYesterdayStepCount();
		}
		return 0;
	}

	public static int getTodayStepCount() {
		Log.v(TAG, "getTodayStepCount");
		GameAcitivity gameActivity = getGameAcitivity();
		if (gameActivity != null) {
			return gameActivity.getTodayStepCount();
		}
		return 0;
	}

	/**
	 * Opens DBManager with the game screen, looks up the task rows matching task and cancels each
	 * one. If the lookup throws, the error is swallowed and nothing is cancelled.
	 */
	public static void cancelTask2Push(String task) {
		DBLog.w("cancelTask2Push:" + task);
		if (getGameAcitivity() != null) {
			DBManager.initDBManager(getGameAcitivity());
			List<TaskObject> tasks = null;
			try {
				tasks = DBManager.getDBManager().getTask2TaskTable(task);
			} catch (Exception e) {
			}
			if (tasks != null) {
				for (TaskObject t : tasks) {
					DBManager.getDBManager().cancelData2TaskTable(t);
				}
			}
		}
	}

	public static void initPushManager() {
		getGameAcitivity();
	}

	public static void setPushMsg(String msg) {
		DBLog.w("setPushMsg:" + msg);
		try {
			new JSONArray(msg);
			getGameAcitivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a flag of 1 enables sound; 0, 2 or any other value stores false.
	 */
	public static void pushSoundSwitch(int soundFlag) {
		GameAcitivity gameActivity = getGameAcitivity();
		if (gameActivity != null) {
			SharedPreferences prefs = gameActivity.getSharedPreferences(
					"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean("SETTINGS_SOUND_ENABLED",
					soundFlag == 1);
			prefsEditor.commit();
		}
	}

	/**
	 * Only 1 enables notifications; any other value stores false.
	 */
	public static void pushSwitch(int pushFlag) {
		GameAcitivity gameActivity = getGameAcitivity();
		if (gameActivity != null) {
			SharedPreferences prefs = gameActivity.getSharedPreferences(
					"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean(
					"SETTINGS_NOTIFICATION_ENABLED", pushFlag == 1);
			prefsEditor.commit();
		}
	}

	/**
	 * Cutout height in pixels, starting at 0, written only by the task posted in
	 * getCutoutLengthAndroidP, which only ever raises it.
	 */
	public static int notchHeight = 0;

	/**
	 * On API 28 and above, when the game screen shows a cutout, it returns the system status bar
	 * height rather than the cutout's own size; otherwise it returns 0.
	 */
	@TargetApi(20)
	public static int getStatusBarHeight() {
		int ret = 0;
		if (Integer.parseInt(getOSVersion()) >= Build.VERSION_CODES.P) {
			// 0 while the game screen is not the current one.
			if (getGameAcitivity() != null && isNotchScreen(getGameAcitivity().getWindow())) {
				ret = getNotchHeight2();
			}
		}
		Log.d("hwj", "**getStatusBarHeight**" + ret);
		return ret;
	}


	/**
	 * Reads the framework dimen status_bar_height in pixels, and returns 0 when getIdentifier
	 * finds no such resource and returns 0. It needs the game screen to be current, which
	 * getStatusBarHeight checks before calling.
	 */
	public static int getNotchHeight2() {
		int resourceId = getGameAcitivity().getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return getGameAcitivity().getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * Returns the cutout's top safe inset in pixels, or 0 when the window is not yet attached (so
	 * there are no root insets) or has no cutout.
	 */
	public static int getNotchHeight(Window window) {
		int ret = 0;
		WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
		if (windowInsets != null) {
			DisplayCutout displayCutout = windowInsets.getDisplayCutout();
			if (displayCutout != null && displayCutout.getBoundingRects() != null) {
				ret = displayCutout.getSafeInsetTop();
			}
		}
		return ret;
	}

	/**
	 * Uses the same checks as getNotchHeight, but only reports whether a cutout exists.
	 */
	public static boolean isNotchScreen(Window window) {
		boolean ret = false;
		WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
		if (windowInsets != null) {
			DisplayCutout displayCutout = windowInsets.getDisplayCutout();
			if (displayCutout != null && displayCutout.getBoundingRects() != null) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Posts to the decor view so the inset read runs on the UI thread after the view is attached
	 * and laid out, and the result arrives after this method has returned.
	 */
	public static void getCutoutLengthAndroidP(Context context, final Window window) {
		View decorView = window.getDecorView();// 注意 需要在view绘制完成之后才会有值
		if (decorView != null) {
			decorView.post(new Runnable() {
				@Override
				public void run() {
					WindowInsets rootWindowInsets = window.getDecorView().getRootWindowInsets();
					if (rootWindowInsets != null) {
						DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
						if (displayCutout != null) {
							List<Rect> rects = displayCutout.getBoundingRects();

							if (rects != null && rects.size() > 0) {
								Iterator<Rect> it = rects.iterator();
								while (it.hasNext()) {
									Rect rect = it.next();
									// The break ends the loop after one pass, so only the first
									// bounding rect is compared: a first rect 80 high raises
									// notchHeight from 0 to 80, and a later call seeing 60 leaves
									// it at 80.
									if (rect.height() > notchHeight) {
										notchHeight = rect.height();
										Log.d("hwj", "**getCutoutLengthAndroidP**" + notchHeight);
									}
									break;
								}
							}
						}
					}
				}
			});
		}
	}

}
