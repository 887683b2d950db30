/*
 * Static Android networking helpers: connectivity checks that map the active network to 0/1/2, a
 * Wi-Fi level, blocking and threaded HTTP GET plus a blocking form POST over HttpURLConnection,
 * per-app traffic totals formatted as text, and a cellular signal level. The signal level is
 * cached. getLteLevel registers a PhoneStateListener once through listenSignalStrengths, and that
 * listener's callbacks overwrite the shared static mLteLevel, which getLteLevel then returns.
 * getNetConnectionType picks the API 23 or pre-23 helper by SDK level. The HTTP helpers return an
 * empty string, or report through the callback, instead of throwing on I/O errors.
 */
package f.x.tools.net;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import f.x.AppManager;
import f.x.api.NetCallbackListener;
import f.x.tools.DBLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * 网络辅助类
 *
 */
public class NetTools {

	public static final String TAG = "NetTools";
	/**
	 * Shared between the listener callback, which writes it, and getLteLevel, which reads it; it
	 * stays -1 until the first signal-strength callback arrives, then holds 0 to 4.
	 */
	static int mLteLevel = -1;// 4G,3G信号强度
	/**
	 * Set to true once the listener has been registered, so getLteLevel starts registration only
	 * on calls made before that point.
	 */
	static boolean mInitListenSignalStrengths = false;

	/**
	 * 是否可以联网
	 *
	 * @param context
	 * @return 是否可以联网
	 */
	public static boolean isNetAvailable(Context context) {
		// Starts as true, meaning not connected, so a missing connectivity service or no active
		// network ends in a false result; only a connected active network flips it and makes the
		// method return true.
		boolean b = true;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan != null) {
			NetworkInfo currentNetworkInfo = conMan.getActiveNetworkInfo();
			if (currentNetworkInfo != null) {
				b = !currentNetworkInfo.isConnected();
			}
		} else {
			DBLog.e(TAG + "connectivityManager == null");
		}
		return !b;
	}

	/**
	 * 获取当前网络连接类型
	 *
	 * @param context
	 * @return 0为没有网络, 1为移动网络, 2为wifi
	 * @throws Exception
	 */
	public static int getNetConnectionType(Context context) throws Exception {
		// getActiveNetwork exists only from API 23, so older devices use the NetworkInfo path;
		// both helpers share the 0/1/2 encoding.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? getNetConnectionTypeNew(
				context) : getNetConnectionTypeOld(context);
	}

	/**
	 * 6.0
	 *
	 * @param context
	 * @return
	 * @throws Exception
	 */
	@TargetApi(23)
	public static int getNetConnectionTypeNew(Context context) throws Exception {
		int type = 0;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The SDK check is repeated so that a direct call on an older device returns 0 instead of
		// calling getActiveNetwork.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& connMgr != null) {
			Network network = connMgr.getActiveNetwork();
			NetworkCapabilities netWorkCap = connMgr
					.getNetworkCapabilities(network);
			// Null capabilities, such as when there is no active network, give 0, and a network
			// with neither Wi-Fi nor cellular transport, for example Ethernet, also stays 0. Wi-Fi
			// is tested first, so a network reporting both transports counts as 2.
			if (netWorkCap != null) {
				if (netWorkCap
						.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {// wifi
					type = 2;
				} else if (netWorkCap
						.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {// 移动网络
					type = 1;
				}
			} else {
				type = 0;
			}
		}
		return type;
	}

	/**
	 * 6.0以下
	 *
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static int getNetConnectionTypeOld(Context context) throws Exception {
		int type = 0;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On API 23 and above this guard skips the lookup and the method returns 0, so callers
		// should go through getNetConnectionType.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			NetworkInfo info = manager.getActiveNetworkInfo();
			// A network that is present but not available yields 0, as does any type other than
			// Wi-Fi or mobile.
			if (info != null && info.isAvailable()) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					type = 2;
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					type = 1;
				}
			} else {
				type = 0;
			}
		}
		return type;
	}

	/**
	 * 得到wifi信号强度
	 *
	 * @return 没连接上wifi时为0, 否则0-3(弱--强)
	 */
	@SuppressWarnings("deprecation")
	public static int GetWifiLevel(Context context) {
		int signalLevel = 0;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// A null BSSID is taken to mean no Wi-Fi association and leaves the level at 0; otherwise
		// the RSSI is bucketed into four levels, so an unconnected device and the weakest
		// connected level both read 0.
		if (wifiInfo.getBSSID() != null) {
			signalLevel = WifiManager.calculateSignalLevel(
					wifiInfo.getRssi(), 4);// 0-3,共4级
			wifiInfo.getLinkSpeed();
			wifiInfo.getSSID();
		}
		return signalLevel;
	}

	/**
	 * Get方式
	 *
	 * @param url
	 * @return 返回的数据
	 * @throws Exception
	 */
	public static String defaultHttpGet(String url) throws Exception {
		// Runs on the calling thread and blocks, so on Android it must not be called from the main
		// thread. The result stays empty on a non-200 status or on an IOException, which is
		// printed and swallowed; a malformed URL is also an IOException and ends the same way.
		String result = "";
		try {
			// 1. 实例化URL(网络资源定位符)
			URL rul = new URL(url);
			// 2. 创建网络连接对象HttpURLConnection
			HttpURLConnection conn = (HttpURLConnection) rul.openConnection();
			// 3. 设置所有的网络连接参数,同样对所有的请求参数都可以设置, 比如设置允许输出,设置超时,是否允许重定向...
			conn.setDoOutput(false);// Post的时候使用
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setUseCaches(true);
			conn.setInstanceFollowRedirects(true);
			// Only the connect phase is limited to 3 seconds; reading the body uses whatever read
			// timeout the connection has by default.
			conn.setConnectTimeout(3000);// 设置连接超时时间
			// 4. 打开请求的链接
			conn.connect();

			// 判断状态码是否正确
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 5.获取连接的输入流(获取服务器返回的数据)
				BufferedReader br = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				// 6.取出数据
				String line;
				while ((line = br.readLine()) != null) {
					// Every line gets a newline appended, so a body "a\r\nb" comes back as
					// "a\nb\n", and the original line terminators are not kept.
					result += line + "\n";
				}
				br.close();
			}
			// 7. 断开链接
			conn.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 默认的http像服务器异步发送请求
	 *
	 * @param url
	 * @param callback 做回调用
	 */
	public static void defaultHttpGetAsy(final String url,
										 final NetCallbackListener<String> callback) {
		// Each call starts a new thread and returns at once; the outcome arrives only through
		// callback.
		new Thread() {
			@Override
			public void run() {
				try {
					// Callbacks run on this worker thread, not the UI thread. A non-200 status
					// calls onError with the status code.
					callback.onCreate("");

					// 1. 实例化URL(网络资源定位符)
					URL rul = new URL(url);
					// 2. 创建网络连接对象HttpURLConnection
					HttpURLConnection conn = (HttpURLConnection) rul
							.openConnection();
					// 3. 设置所有的网络连接参数,同样对所有的请求参数都可以设置, 比如设置允许输出,设置超时,是否允许重定向...
					conn.setDoOutput(false);// Post的时候使用
					conn.setDoInput(true);
					conn.setRequestMethod("GET");
					conn.setUseCaches(true);
					conn.setInstanceFollowRedirects(true);
					conn.setConnectTimeout(3000);// 设置连接超时时间
					// 4. 打开请求的链接
					conn.connect();

					// 判断状态码是否正确
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// 5.获取连接的输入流(获取服务器返回的数据)
						BufferedReader br = new BufferedReader(
								new InputStreamReader(conn.getInputStream()));
						// 6.取出数据
						String line;
						String result = "";
						while ((line = br.readLine()) != null) {
							result += line + "\n";
						}
						br.close();
						// onFinish is reached only on HTTP 200, with each line newline-terminated
						// as in defaultHttpGet.
						callback.onFinish(result);
					} else {
						callback.onError("" + conn.getResponseCode());
					}
					// 7. 断开链接
					conn.disconnect();

				} catch (IOException e) {
					e.printStackTrace();
					// Any IOException, including a malformed URL or a connect timeout, is reported
					// as the fixed text "IOException", after onCreate has already been called.
					callback.onError("IOException");
				}

			}
		}.start();
	}

	/**
	 * Post方式运行
	 *
	 * @param url
	 * @param parameters 参数<key, value>
	 * @return 返回的数据
	 * @throws Exception
	 */
	public static String defaultHttpPost(String url,
										 Map<String, String> parameters) throws Exception {
		// Blocks the calling thread like defaultHttpGet and returns an empty string on a non-200
		// status or a swallowed IOException.
		String result = "";
		try {
			// 1. 实例化URL(网络资源定位符)
			URL rul = new URL(url);
			// 2. 创建网络连接对象HttpURLConnection
			HttpURLConnection conn = (HttpURLConnection) rul.openConnection();
			// 3. 设置所有的网络连接参数
			conn.setRequestMethod("POST");
			// These settings must be in place before connect(); the body is then written through
			// getOutputStream after the connection is opened.
			conn.setConnectTimeout(3000);// 设置连接超时时间
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// 4. 发起请求
			conn.connect();
			// 5.拼接参数,写入输出流
			String data = "";
			// An empty map sends an empty body. A null value is sent as the text "null" because of
			// String.valueOf. Each key and value is also written to the error log before encoding.
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				DBLog.e(TAG + entry.getKey() + ":" + entry.getValue());
				// Pairs are form-encoded and joined with a trailing "&". For example, {a=1, b=x y}
				// gives "a=1&b=x+y&".
				data += URLEncoder.encode(entry.getKey(), "UTF-8") + "="
						+ URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8") + "&";
			}
			OutputStream out = conn.getOutputStream();
			// getBytes uses the platform charset, which yields the same bytes as UTF-8 here
			// because URLEncoder output is pure ASCII.
			out.write(data.getBytes());
			out.flush();
			out.close();
			// 判断状态码是否正确
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 6.获取连接的输入流（读取服务器返回的数据）
				BufferedReader br = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				// 7.取出数据
				String line;
				while ((line = br.readLine()) != null) {
					result += line + "\n";
				}
				br.close();
			}
			// 8. 断开链接
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取当前程序接收的总流量
	 */
	public static String getAppRxBytes() {
		String flow = "";
		AppManager manager = AppManager.getAppManager();
		// Depends on AppManager having a current activity; the package name, and through it the
		// uid, come from that activity.
		PackageManager pm = manager.getCurActivity().getPackageManager();

		try {
			ApplicationInfo appinfo = pm
					.getApplicationInfo(manager.getCurActivity()
							.getPackageName(),
							PackageManager.GET_ACTIVITIES);

			// 下载
			long rx = TrafficStats.getUidRxBytes(appinfo.uid);

			DecimalFormat df = new DecimalFormat("##0.00");
			// TrafficStats reports UNSUPPORTED (-1) where per-uid stats are unavailable; that
			// value is below 1024 and comes out as "-1.0 B".
			Double dX = Double.parseDouble(String.valueOf(rx));
			// Units step by 1024: 500 gives "500.0 B" from Double's own text, 1536 gives "1.50 KB"
			// and 3145728 gives "3.00 M".
			if (dX < 1024) {
				flow = dX + " B";
			} else if (1024 <= dX && dX < 1024 * 1024) { // 1024 <= dX < (1024 * 1024)
			flow = df.format(dX / 1024) + " KB";
		} else if (1024 * 1024 <= dX) {
			flow = df.format(dX / 1024 / 1024) + " M";
		}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the empty string is returned.
			e.printStackTrace();
		}
		return flow;
	}

	/**
	 * 获取当前程序发送的总流量
	 */
	public static String getAppTxBytes() {
		// Same lookup and formatting as getAppRxBytes, applied to the bytes sent by the uid.
		String flow = "";
		AppManager manager = AppManager.getAppManager();
		PackageManager pm = manager.getCurActivity().getPackageManager();

		try {
			ApplicationInfo appinfo = pm
					.getApplicationInfo(manager.getCurActivity()
							.getPackageName(),
							PackageManager.GET_ACTIVITIES);

			// 上传
			long tx = TrafficStats.getUidTxBytes(appinfo.uid);

			DecimalFormat df = new DecimalFormat("##0.00");
			Double dX = Double.parseDouble(String.valueOf(tx));
			if (dX < 1024) {
				flow = dX + " B";
			} else if (1024 <= dX && dX < 1024 * 1024) { // 1024 <= dX < (1024 * 1024)
			flow = df.format(dX / 1024) + " KB";
		} else if (1024 * 1024 <= dX) {
			flow = df.format(dX / 1024 / 1024) + " M";
		}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return flow;
	}

	/**
	 * 用取当前4g信号强度
	 *
	 * @param context
	 * @return 0<信号强度<=4; -1表示没拿到,0表示弱
	 */
	public static int getLteLevel(Context context) {
		// Returns -1 until the listener's first callback has set a level; after that, each call
		// returns the level from the most recent callback.
		if (!mInitListenSignalStrengths) {
			listenSignalStrengths(context);
		}
		return mLteLevel;
	}

	/**
	 * 监听信号强度
	 *
	 * @param context
	 */
	private static void listenSignalStrengths(Context context) {
		final TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager == null) {
			DBLog.e(TAG + "telephonyManager is null");
			return;
		}

		// The context must be an Activity; any other Context fails this cast with a
		// ClassCastException.
		Activity activity = (Activity) context;
		// Creating the PhoneStateListener on the UI thread ties its callbacks to the main looper,
		// so mLteLevel is written on the main thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PhoneStateListener stateListener = new PhoneStateListener() {
					@Override
					public void onSignalStrengthsChanged(SignalStrength signalStrength) {
						signalStrength.toString();

						// GSM ASU runs from 0 to 31, with 99 meaning unknown; dbm = 2*asu - 113,
						// so asu 10 gives -93 dBm.
						int asu = signalStrength.getGsmSignalStrength();// 获取信号信息
						int dbm = asu * 2 - 113;// 信号强度

						// 判断是否为4G---lte信号强度
						if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
							// 通过反射读取LTE信号强度,失败时沿用GSM换算的值
							try {
								// getDbm is looked up by reflection; if it is missing, fails, or
								// returns text that is not an integer, the GSM-derived dbm is
								// kept.
								Method getLteDbm = signalStrength.getClass()
										.getMethod("getDbm");
								dbm = Integer.parseInt(getLteDbm.invoke(
										signalStrength).toString());
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
							// LTE thresholds are inclusive and 10 dB apart; for example -90 dBm is
							// below -85 but at least -95, giving 3.
							if (dbm >= -85) {
								mLteLevel = 4;
							} else if (dbm >= -95) {
								mLteLevel = 3;
							} else if (dbm >= -105) {
								mLteLevel = 2;
							} else if (dbm >= -115) {
								mLteLevel = 1;
							} else {
								mLteLevel = 0;
							}
						} else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
								|| telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS
								|| telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA
								|| telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA) {
							// The 3G bands use strict comparisons, so exactly -85 dBm gives 2
							// while -80 gives 3.
							if (dbm > -75) {
								mLteLevel = 4;
							} else if (dbm > -85) {
								mLteLevel = 3;
							} else if (dbm > -95) {
								mLteLevel = 2;
							} else if (dbm > -100) {
								mLteLevel = 1;
							} else {
								mLteLevel = 0;
							}
						} else if (asu >= 0 && asu < 99) {
							if (asu >= 16) {
								mLteLevel = 4;
							} else if (asu >= 8) {
								mLteLevel = 3;
							} else if (asu >= 4) {
								mLteLevel = 2;
							} else {
								mLteLevel = 1;
							}
						} else {
							mLteLevel = 0;
						}
						super.onSignalStrengthsChanged(signalStrength);
					}
				};

				// The listener stays registered, and every signal update overwrites mLteLevel.
				telephonyManager.listen(stateListener,
						PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				// The flag is set only after listen() has run on the UI thread.
				mInitListenSignalStrengths = true;
			}
		});
	}

}
