/*
 * Exercises the game's static info and device calls while the game screen is running, comparing
 * each answer with what the Robolectric shadows were set to report. setUp resets the app and
 * registers a Lua global callback that collects location messages into a list. It then zeroes the
 * shared step counter and adds a step detector sensor, all before launching to the game screen, so
 * the game finds the sensor when it starts. Most tests set shadow state, call a DBJNIInterface
 * method and assert on the answer. Work the game posts to the main looper runs only when a test
 * idles that looper.
 */
package com.nortara.jzhp01md.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import f.x.AppManager;
import f.x.ndk.api.DBClipboard;
import f.x.ndk.api.DBJNIInterface;
import f.x.photo.PhotoManager;
import f.x.step.StepSensorBase;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/** J17-J23: the game's info and device calls on the running game screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Synchronized because the Lua callback may run on a thread other than the test's. Each entry
	 * is one raw message the game sent to the callback.
	 */
	private final List<String> locations = Collections.synchronizedList(new ArrayList<String>());
	private ZTActivity game;

	@Before
	public void setUp() throws Exception {
		// Reset comes first because everything after it in setUp builds on a fresh app state.
		AppRun.resetApp();
		// The callback answers "0" to the game. tearDown registers null under the same name so
		// that later tests do not add to this list.
		Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("DBLocationMsgCallback", msg -> {
			locations.add(msg);
			return "0";
		});
		// The step count is a static field, so without this line it would carry over from the
		// previous test.
		StepSensorBase.CURRENT_STEP = 0;
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The detector is added before launchToGame, because that is when the game can look it up
		// and register a listener. steps() later feeds events through it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
		game = AppRun.launchToGame();
	}

	@After
	public void tearDown() {
		Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("DBLocationMsgCallback", null);
	}

	/**
	 * Runs every task already queued on the main looper without advancing its clock, so delayed
	 * tasks stay queued.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void infoCallsAnswerFromTheSettingsAndPlatform() {
		// The doc path is this folder with a trailing slash. The res path extends it with
		// Resource/, while the lib path sits under the app's private files dir instead.
		String gameDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.nortara.jzhp01md.aiwan/";
		assertEquals("quick", DBJNIInterface.getSDKNameJNI());
		assertEquals(gameDir, DBJNIInterface.getGameDocPathJNI());
		assertEquals(gameDir + "Resource/", DBJNIInterface.getGameResPathJNI());
		assertEquals(app.getFilesDir() + "/Lib/", DBJNIInterface.getGameLibPathJNI());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), DBJNIInterface.getSDPathJNI());
		// The model is compared with all whitespace removed, so a model name containing spaces
		// comes back without them.
		assertEquals(Build.MODEL.replaceAll("\\s*", ""), DBJNIInterface.getPhoneModelJNI());
		assertEquals("1.0.0", DBJNIInterface.getAppVersionJNI());
		assertEquals(1, DBJNIInterface.getSDKTypeJNI());
		assertEquals("94674386", DBJNIInterface.getGameFlag());
		assertEquals("jzhp01md", DBJNIInterface.getGameMark());
		assertEquals("1", DBJNIInterface.getSubChannel());
		// Before sign-in the SDK sub channel is empty, and after signing in as carol it becomes
		// "0". This call therefore follows sign-in state, while getSubChannel comes from the game
		// config.
		assertEquals("", DBJNIInterface.getSdkSubChannel());
		assertEquals("1", DBJNIInterface.getAssetsGameConfigJNI("qiaoqu_sub_channel"));
		// An unknown config key gives the empty string, not null.
		assertEquals("", DBJNIInterface.getAssetsGameConfigJNI("missing"));
		assertEquals("35", DBJNIInterface.getOSVersion());
		assertEquals(Build.CPU_ABI, DBJNIInterface.getCPUAPI());
		assertEquals("", DBJNIInterface.getSystemTTFs());
		AppRun.signIn("carol");
		assertEquals("0", DBJNIInterface.getSdkSubChannel());
	}

	@Test
	public void deviceStateComesFromTheDevice() throws Exception {
		// Registers 100000 total blocks, 50000 free and 25600 available. With the shadow's
		// 4096-byte blocks, 25600 blocks are 104857600 bytes, which is 100 in MiB. The free count
		// would give about 195 instead, so the call counts available blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 25600);
		assertEquals(100, DBJNIInterface.getStorageFreeSizeJNI());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512 MiB in bytes. The call answers in MiB as a float, hence 512 within 0.01.
		memory.availMem = 512L * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(512f, DBJNIInterface.getAvailMemoryJNI(), 0.01f);

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
		shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:ff");
		shadowOf(wifi).setRssi(-50);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("02:11:22:33:44:55", DBJNIInterface.getLocalMacAddressJNI());
		// Both MAC calls read the same Wi-Fi connection info.
		assertEquals("02:11:22:33:44:55", DBJNIInterface.getPhoneMAC());
		// An RSSI of -50 must come back as level 3, so the call maps signal strength to a small
		// level number rather than returning dBm.
		assertEquals(3, DBJNIInterface.getWifiLevelJNI());

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setImei("867530900000001");
		shadowOf(phone).setSubscriberId("460001234567890");
		assertEquals("867530900000001", DBJNIInterface.getPhoneIMEI());
		assertEquals("460001234567890", DBJNIInterface.getPhoneIMSI());
		// No signal strength has reached the game's phone listener yet, so the LTE level is still
		// -1. The next assert shows that the listener was registered on the telephony shadow.
		assertEquals(-1, DBJNIInterface.getLteLevelJNI());
		assertTrue(shadowOf(phone).getListener() != null);
		assertEquals(0, DBJNIInterface.getStatusBarHeight());
	}

	/**
	 * Sends a sticky battery broadcast with a scale of 200. The reported level is level * 100 /
	 * scale, so 90 gives 45, 200 gives 100 and 30 gives 15.
	 */
	private void battery(int level, int status) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, status));
	}

	@Test
	public void batteryChargingFullAndUnplugged() {
		battery(90, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals(45, DBJNIInterface.getBatteryLevelJNI());
		// Charging and full both report status 1, and discharging reports 0.
		assertEquals(1, DBJNIInterface.getBatteryStatusJNI());
		battery(200, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals(100, DBJNIInterface.getBatteryLevelJNI());
		assertEquals(1, DBJNIInterface.getBatteryStatusJNI());
		battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(0, DBJNIInterface.getBatteryStatusJNI());
		// Another screen in front of the game.
		AppManager.getAppManager().setCurActivity(Robolectric.buildActivity(Activity.class).setup().get());
		// With a plain activity current, answers still come from the last sticky broadcast: 30 of
		// 200 gives 15. So these calls do not need the game screen in front.
		assertEquals(15, DBJNIInterface.getBatteryLevelJNI());
		assertEquals(0, DBJNIInterface.getBatteryStatusJNI());
		assertEquals(0, DBJNIInterface.getStatusBarHeight());
	}

	@Test
	public void netTypeWifiCellularAndNone() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		// The active network's capabilities decide the type: Wi-Fi gives 2, cellular gives 1, and
		// no capabilities at all gives 0.
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
		assertEquals(2, DBJNIInterface.getNetTypeJNI());
		caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
		assertEquals(1, DBJNIInterface.getNetTypeJNI());
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
		assertEquals(0, DBJNIInterface.getNetTypeJNI());
	}

	@Test
	public void clipboardCopyThenPasteReadLater() throws Exception {
		DBClipboard.clipboardCopy("invite-42");
		// The clipboard is checked only after idling, because the copy is carried out through the
		// main looper.
		idle();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		String[] immediate = new String[1];
		// Paste is called off the main thread, as the game's GL thread would call it. It returns
		// "" at once, and the real read only lands after the main looper idles, when
		// getClipboardPaste returns it.
		Thread gl = new Thread(() -> immediate[0] = DBClipboard.clipboardPaste());
		gl.start();
		// Joining makes the thread's write to immediate visible to the assert below.
		gl.join();
		assertEquals("", immediate[0]);
		idle();
		assertEquals("invite-42", DBClipboard.getClipboardPaste());
	}

	@Test
	public void vibrateAndOpenUrl() {
		DBJNIInterface.vibrate(300);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		// Opening a URL starts an ACTION_VIEW activity whose data is the given URL.
		DBJNIInterface.openURL("http://example.com/help");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/help", view.getDataString());
	}

	@Test
	public void locationWithANetworkFixReachesLua() throws Exception {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		fix.setTime(System.currentTimeMillis());
		// A network-provider last-known fix at 31.25, 121.5 stamped with the current time.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		DBJNIInterface.getLocationMsg();
		// One idle is enough for the fix to become a success message carrying latitude, longitude
		// and an address key.
		idle();
		assertEquals(1, locations.size());
		JSONObject ok = new JSONObject(locations.get(0));
		assertEquals("true", ok.getString("isSuccess"));
		assertEquals("31.25", ok.getString("latitude"));
		assertEquals("121.5", ok.getString("longitude"));
		assertTrue(ok.has("address"));
		// Five more seconds of looper time bring no second message, so the tries stop once a fix
		// has been reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, locations.size());
	}

	@Test
	public void locationWithoutAFixGivesUpAfterTwentyTries() throws Exception {
		DBJNIInterface.getLocationMsg();
		// idleFor advances the looper clock and runs delayed tasks as they fall due, so 18 seconds
		// of retries pass at once. No message comes in that span, and exactly one failure message
		// has come by 23 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
		assertTrue(locations.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, locations.size());
		assertFalse(new JSONObject(locations.get(0)).getBoolean("isSuccess"));
	}

	/**
	 * Sends count step-detector events, each with value 1, to every listener registered on the
	 * shadow sensor manager.
	 */
	private void steps(int count) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor detector = sensors.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		for (int i = 0; i < count; i++) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(detector).setValues(new float[] { 1f }).build());
		}
	}

	@Test
	public void stepsAreCountedAndSavedInBatches() {
		// Thirty steps stay in the pending count with nothing saved. The 31st flushes the batch,
		// so the pending count drops to 0 and today's saved total becomes 31. This places the save
		// threshold between 30 and 31.
		steps(30);
		assertEquals(30, DBJNIInterface.getStepCount());
		assertEquals(0, DBJNIInterface.getTodayStepCount());
		steps(1);
		assertEquals(0, DBJNIInterface.getStepCount());
		assertEquals(31, DBJNIInterface.getTodayStepCount());
		// Writes yesterday's row straight into the step table of step.db, dated yyyy-MM-dd for the
		// time 24 hours ago. The yesterday query must return its 1200.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("step.db").getPath(), null, 0);
		ContentValues row = new ContentValues();
		row.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)));
		row.put("step", 1200);
		db.insert("step", null, row);
		db.close();
		assertEquals(1200, DBJNIInterface.getYesterdayStepCount());
	}

	/** The media store: a picked image's path on disk, and a row for each camera shot. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets one row whose DATA column is a DCIM path built from the URI's last
			// segment, so media/7 resolves to /sdcard/DCIM/7.jpg.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg" });
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// An insert answers with the given URI plus segment 8, as a new row id.
			return Uri.withAppendedPath(uri, "8");
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void photoPickCameraAndCancel() throws Exception {
		// Before the camera and storage permissions are granted openPhoto returns true. Once they
		// are granted it returns false and starts the picker.
		assertTrue(PhotoManager.openPhoto());
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowActivity shadow = shadowOf((Activity) game);
		assertFalse(PhotoManager.openPhoto());
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The provider is registered under the media authority before the result arrives, because
		// the result handling is what queries it for the file path.
		ShadowContentResolver.registerProviderInternal("media", new MediaProvider());
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(PhotoManager.GetPicResult());
		assertEquals("/sdcard/DCIM/7.jpg", PhotoManager.GetPicFullPath());
		// A picker whose provider answers nothing.
		assertFalse(PhotoManager.openPhoto());
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gone/images/7")));
		assertFalse(PhotoManager.GetPicResult());

		assertFalse(PhotoManager.openCamera());
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result carries no data intent. The game uses the file it chose itself, named
		// photo_ with digits under the photo folder of the game dir.
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(PhotoManager.GetPicResult());
		assertTrue(PhotoManager.GetPicFullPath(), PhotoManager.GetPicFullPath().matches(
				".*/com\\.nortara\\.jzhp01md\\.aiwan/photo/photo_\\d+\\.jpg"));

		assertFalse(PhotoManager.openPhoto());
		// A cancelled pick clears both the result flag and the path, which becomes empty.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(PhotoManager.GetPicResult());
		assertEquals("", PhotoManager.GetPicFullPath());
	}
}
