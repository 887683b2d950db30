/*
 * Covers the push path. It checks the settings the game writes through DBJNIInterface, PullService
 * asking a local HTTP server for tasks and storing them in pull.db, and CheckTaskService turning
 * due tasks into notifications and rescheduling or closing them. It also checks the boot and alarm
 * receivers that start those services. Tasks are inserted through DBManager and read back over a
 * separate read-only connection, and background work is awaited with AppRun.idleUntil. Any service
 * a test creates is kept in the service field so tearDown can cancel its private timer.
 */
package com.nortara.jzhp01md.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import f.x.db.DBManager;
import f.x.ndk.api.DBJNIInterface;
import f.x.pull.Constants;
import f.x.pull.obj.TaskObject;
import f.x.pull.service.CheckTaskService;
import f.x.pull.service.PullService;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J26 push settings, J27 pull service, J28 task notification, J29 boot and alarms. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The preferences file the game's push calls write and the services read their settings from.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
	private Service service;

	@Before
	public void setUp() throws Exception {
		AppRun.resetApp();
		// Initialised here because tests insert tasks before any screen or service starts.
		DBManager.initDBManager(app);
	}

	/** The services' timers would end with the process; here they must not outlive the test. */
	@After
	public void tearDown() throws Exception {
		if (service != null) {
			Field timer = service.getClass().getDeclaredField("timer");
			timer.setAccessible(true);
			((Timer) timer.get(service)).cancel();
		}
	}

	/**
	 * Builds one task as JSON with every field as a string. Title and message carry the id, so
	 * task(2, 2, t) has title Event 2 and message Come back 2.
	 */
	private static String task(long taskId, int type, long time) {
		return "{\"taskId\":\"" + taskId + "\",\"title\":\"Event " + taskId + "\",\"taskMsg\":\"Come back " + taskId
				+ "\",\"type\":\"" + type + "\",\"time\":\"" + time + "\"}";
	}

	/** Reads pull.db on a connection of its own, as the services' threads use the app's one. */
	private List<TaskObject> rows(String where) {
		// Opened read-only for each call and closed in finally, so no connection stays open
		// between polls.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("pull.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		List<TaskObject> list = new ArrayList<TaskObject>();
		try (Cursor cursor = db.query("task", null, where, null, null, null, null)) {
			while (cursor.moveToNext()) {
				list.add(new TaskObject(cursor));
			}
		} finally {
			db.close();
		}
		return list;
	}

	private void waitForRow(String where) throws Exception {
		// Polls until at least one row matches, because services update the table from their own
		// threads.
		AppRun.idleUntil(where, () -> !rows(where).isEmpty());
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pushSettingsAreStoredAndCancelTaskMarksMatchingTasksDone() throws Exception {
		AppRun.launchToGame();
		DBJNIInterface.setPullHost("http://127.0.0.1:1");
		// 0 stores notifications as off and 1 stores sound as on, as booleans.
		DBJNIInterface.pushSwitch(0);
		DBJNIInterface.pushSoundSwitch(1);
		assertEquals("http://127.0.0.1:1", prefs.getString(Constants.SETTINGS_PULL_HOST, ""));
		assertEquals(false, prefs.getBoolean(Constants.SETTINGS_NOTIFICATION_ENABLED, true));
		assertEquals(true, prefs.getBoolean(Constants.SETTINGS_SOUND_ENABLED, false));
		DBManager.getDBManager().insertData2TaskTable(new JSONArray("[" + task(5, 1, 0) + "," + task(6, 1, 0) + "]"));
		// The argument is a where clause. Only matching rows are marked done, so task 6 stays
		// false.
		DBJNIInterface.cancelTask2Push("taskId = 5");
		assertEquals("true", rows("taskId = 5").get(0).getDone());
		assertEquals("false", rows("taskId = 6").get(0).getDone());
	}

	@Test
	public void pullServiceAsksTheHostAndStoresTasksAndCancels() throws Exception {
		// With task 40 stored, the request carries taskId=40. userId comes from the pp preference
		// and packName from the app package.
		DBManager.getDBManager().insertData2TaskTable(new JSONArray("[" + task(40, 1, 0) + "]"));
		BlockingQueue<String> queries = new ArrayBlockingQueue<String>(4);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().toString());
			// The reply brings a new task 41, a repeat of task 40, and a cancel list naming id 1.
			byte[] body = ("{\"taskList\":[" + task(41, 2, 0) + "," + task(40, 1, 0) + "],\"cancelList\":[1]}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			prefs.edit().putString(Constants.SETTINGS_PULL_HOST, "http://127.0.0.1:" + server.getAddress().getPort())
					.putString("pp", "user9").commit();
			service = Robolectric.buildService(PullService.class).create().get();
			assertEquals("/db_common/push/android/push?taskId=40&packName=com.nortara.jzhp01md.quick&userId=user9&ctaskId=0",
					queries.poll(10, TimeUnit.SECONDS));
			// When the pull is done the service asks for a task check.
			assertEquals(CheckTaskService.class.getName(), nextServiceStarted());
			// Two rows remain because the repeated task 40 is not stored twice. Row id 1, the
			// first inserted row, is cancelled: its type becomes -1 and done becomes true.
			assertEquals(2, rows(null).size());
			assertEquals("-1", rows("id = 1").get(0).getType());
			assertEquals("true", rows("id = 1").get(0).getDone());
			assertEquals("Come back 41", rows("taskId = 41").get(0).getTaskMsg());
			assertEquals(1, rows("taskId = 40").size());
			// A finished pull leaves an alarm scheduled.
			assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void pullAnsweredWithAServerErrorStillAsksForATaskCheck() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A 500 with no body (length -1). Even then the service goes on to start
			// CheckTaskService.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		try {
			prefs.edit().putString(Constants.SETTINGS_PULL_HOST, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
			service = Robolectric.buildService(PullService.class).create().get();
			assertEquals(CheckTaskService.class.getName(), nextServiceStarted());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Starts the check service, waits until a row reaches the given state, then returns the first
	 * posted notification.
	 */
	private Notification checkFindsADueTask(String updated) throws Exception {
		service = Robolectric.buildService(CheckTaskService.class).create().get();
		waitForRow(updated);
		return notifications().get(0);
	}

	@Test
	public void dueTaskIsNotifiedWithSoundAndUpdated() throws Exception {
		// Task times are in seconds, so one day is 86400.
		long now = System.currentTimeMillis() / 1000;
		DBManager.getDBManager().insertData2TaskTable(
				new JSONArray("[" + task(1, 2, now + 3600) + "," + task(2, 2, now) + "," + task(3, 1, 0) + "]"));
		// Task 1 is due in an hour and task 2 is due now. Task 2, of type 2, is notified and moved
		// on by one day to now + 86400 rather than marked done, while task 1 is left untouched.
		Notification shown = checkFindsADueTask("taskId = 2 and time = " + (now + 86400));
		assertEquals("Event 2", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back 2", shown.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((shown.defaults & Notification.DEFAULT_SOUND) != 0);
		assertEquals("false", rows("taskId = 2").get(0).getDone());
		assertEquals("false", rows("taskId = 1").get(0).getDone());

		// Tapping with no game running starts the privacy screen with CLEAR_TOP.
		shown.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent relaunch = shadowOf(app).getNextStartedActivity();
		assertEquals(PrivacyPolicyActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void typeOneTaskAtTimeZeroIsDoneAndQuietWhenSoundIsOff() throws Exception {
		prefs.edit().putBoolean(Constants.SETTINGS_SOUND_ENABLED, false).commit();
		DBManager.getDBManager().insertData2TaskTable(new JSONArray("[" + task(3, 1, 0) + "]"));
		// A type 1 task at time 0 is marked done after notifying. With sound off, the notification
		// has no default sound and its channel has none set.
		Notification shown = checkFindsADueTask("taskId = 3 and done = 'true'");
		assertEquals(0, shown.defaults & Notification.DEFAULT_SOUND);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(manager.getNotificationChannel(shown.getChannelId()).getSound());
	}

	@Test
	public void notificationsOffPostNothingButTheTaskIsUpdated() throws Exception {
		prefs.edit().putBoolean(Constants.SETTINGS_NOTIFICATION_ENABLED, false).commit();
		DBManager.getDBManager().insertData2TaskTable(new JSONArray("[" + task(3, 1, 0) + "]"));
		service = Robolectric.buildService(CheckTaskService.class).create().get();
		// With notifications off the check still marks task 3 done but posts nothing.
		waitForRow("taskId = 3 and done = 'true'");
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void tappedTaskBringsARunningGameToTheFront() throws Exception {
		AppRun.launchToGame();
		DBManager.getDBManager().insertData2TaskTable(new JSONArray("[" + task(3, 1, 0) + "]"));
		checkFindsADueTask("taskId = 3 and done = 'true'").contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// With the game already running, tapping the notification starts no new activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Polls the started-service list until an entry appears and returns its class name. Each call
	 * consumes one entry, so repeated calls read starts in order.
	 */
	private String nextServiceStarted() throws Exception {
		Intent[] started = new Intent[1];
		AppRun.idleUntil("a service start", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		return started[0].getComponent().getClassName();
	}

	/** As Android delivers a broadcast: to a new instance of the receiver the manifest declares for it. */
	private void deliver(Intent intent) throws Exception {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one manifest receiver must match, so the intent reaches the receiver meant for
		// it.
		assertEquals(1, receivers.size());
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
				.getDeclaredConstructor().newInstance();
		receiver.onReceive(app, intent);
	}

	@Test
	public void bootStartsCheckThenPullAndEachAlarmItsOwnService() throws Exception {
		deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Boot starts CheckTaskService first and PullService second.
		assertEquals(CheckTaskService.class.getName(), nextServiceStarted());
		assertEquals(PullService.class.getName(), nextServiceStarted());
		// Creating the check service schedules an alarm, whose saved intent is delivered next.
		service = Robolectric.buildService(CheckTaskService.class).create().get();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		deliver(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
		assertEquals(CheckTaskService.class.getName(), nextServiceStarted());
		deliver(new Intent(Constants.ACTION_NAME_GET_TASK));
		assertEquals(PullService.class.getName(), nextServiceStarted());
		// After a pause and a final idle no further service start is queued, so each delivery
		// above started exactly one service.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
