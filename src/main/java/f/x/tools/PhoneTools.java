/*
 * Reads device details through the activity that the app manager reports as current. Each method
 * returns a neutral value, 0 or "", when there is no current activity or the data cannot be read.
 */
package f.x.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import f.x.AppManager;

/**
 * 手机信息, 通过当前Activity读取
 */
public class PhoneTools {

	/**
	 * @return 可用内存(MB), 没有当前Activity时为0
	 */
	public static float getAvailMemory() {
		Context context = AppManager.getAppManager().getCurActivity();
		if (context == null) {
			return 0;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Converts bytes to MB as a float; for example 2147483648 available bytes give 2048.0.
		return mi.availMem / 1024f / 1024f;
	}

	/**
	 * @return wifi的MAC地址, 取不到时为""
	 */
	public static String getLocalMacAddress() {
		Context context = AppManager.getAppManager().getCurActivity();
		if (context == null) {
			return "";
		}
		// Takes the service from the application context rather than the activity itself; a
		// missing service, missing connection info or null address each fall back to "".
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}
}
