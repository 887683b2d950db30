/*
 * Fetches new and cancelled tasks from a server into the local task table, then signals the
 * checking side. onCreate sets a one-minute repeating wake-up alarm that sends GET_TASK to
 * BootReceiver, which restarts this service. It also starts a five-minute timer that runs
 * onGeting. onGeting sends the highest stored task id and the highest cancelled id. The reply's
 * taskList is stored, the ids in cancelList are marked cancelled, and CHECK_TASK is broadcast
 * after the reply or the error.
 */
package f.x.pull.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import f.x.api.NetCallbackListener;
import f.x.db.DBManager;
import f.x.db.DatabaseHelper;
import f.x.pull.Constants;
import f.x.pull.obj.TaskObject;
import f.x.pull.receiver.BootReceiver;
import f.x.tools.DBLog;
import f.x.tools.net.NetTools;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullService extends Service {
	public static GetThread getThread = null;
	private Timer timer;
	
	private static int pullIntervalMs = 1 * 60 * 1000;

	/**
	 * Called after every pull attempt, failed or not; BootReceiver maps CHECK_TASK to starting
	 * CheckTaskService.
	 */
	private void finishedOnStart() {
		sendBroadcast(new Intent(Constants.ACTION_NAME_CHECK_TASK));
	}

	/**
	 * Selects the rows whose task id equals the table maximum, and the loop keeps the last of
	 * them. The result is 0 when the table is empty or the query throws. A non-numeric id makes
	 * Long.parseLong throw NumberFormatException out of this method.
	 */
	private long getMaxIdTask() {
		List<TaskObject> list = null;
		try {
			list = DBManager
					.getDBManager()
					.getTask2TaskTable(
							DatabaseHelper.TASK_KEY_TASKID_NAME
									+ " IN (SELECT max("
									+ DatabaseHelper.TASK_KEY_TASKID_NAME
									+ ") FROM "
									+ DatabaseHelper.TASK_TABLE_NAME + ")");
		} catch (Exception e) {
		}

		TaskObject curObject = null;
		if (list != null) {
			for (TaskObject item : list) {
				curObject = item;
			}
		}
		return curObject == null ? 0L : Long.parseLong(curObject.getTaskId());
	}

	/**
	 * Same as getMaxIdTask, but the maximum is taken only over rows with type -1; the value is
	 * sent as ctaskId.
	 */
	private long getMaxIdTaskCanceled() {
		List<TaskObject> list = null;
		try {
			list = DBManager
					.getDBManager()
					.getTask2TaskTable(
							DatabaseHelper.TASK_KEY_TASKID_NAME
									+ " IN (SELECT max("
									+ DatabaseHelper.TASK_KEY_TASKID_NAME
									+ ") FROM "
									+ DatabaseHelper.TASK_TABLE_NAME
									+ " where type = -1)");
		} catch (Exception e) {
		}

		TaskObject curObject = null;
		if (list != null) {
			for (TaskObject item : list) {
				curObject = item;
			}
		}
		return curObject == null ? 0L : Long.parseLong(curObject.getTaskId());
	}

	/**
	 * Returns "pp" from the Cocos2dx preferences, or an empty string if it is unset; it is sent as
	 * userId.
	 */
	private String getPassport() {
		return this.getSharedPreferences("Cocos2dxPrefsFile",
				Context.MODE_PRIVATE).getString("pp", "");
	}

	/**
	 * Returns an empty string when unset, in which case the request URL has no host part.
	 */
	private String getHost() {
		return this.getSharedPreferences("Cocos2dxPrefsFile",
				Context.MODE_PRIVATE).getString(Constants.SETTINGS_PULL_HOST, "");
	}
	
	/**
	 * initDBManager must run before getDBManager, both here and again in the callback.
	 */
	private void onGeting() {
		DBManager.initDBManager(this);
		long taskId = getMaxIdTask();
		long taskIdCanceled = getMaxIdTaskCanceled();
		String packName = this.getPackageName();
		// Example: with taskId 42 and cancelled id 7, the query reads
		// taskId=42&packName=<package>&userId=<pp>&ctaskId=7.
		String url = getHost() + "/db_common/push/android/push?taskId="
				+ taskId + "&packName=" + packName + "&userId="
				+ getPassport() + "&ctaskId=" + taskIdCanceled;
		DBLog.e("url = " + url);
		// The request is asynchronous, so onGeting returns before the reply arrives, and only the
		// callback stores results.
		NetTools.defaultHttpGetAsy(url, new NetCallbackListener<String>() {
			@Override
			public void onError(String res) {
				finishedOnStart();
			}

			@Override
			public void onCreate(String request) {

			}

			@Override
			public void onFinish(String res) {
				try {
					JSONObject json = new JSONObject(res);
					DBLog.e(res);
					// 存task
					DBManager.initDBManager(PullService.this);

					// A failed insert is dropped so that the cancellations in the same reply are
					// still applied.
					try
					{
						DBManager.getDBManager().insertData2TaskTable(
								json.getJSONArray("taskList"));
					} catch (Exception e) {
					}
					
					// 取消任务
					JSONArray cancelList = json.getJSONArray("cancelList");
					// A missing cancelList has already thrown a JSONException, which skips this
					// loop while the finally block still broadcasts.
					int len = cancelList.length();

					for (int i = 0; i < len; i++) {
						int taskId = cancelList.getInt(i);

						// 更新数据库;
						DBManager.getDBManager().cancelData2TaskTableById(
								"" + taskId);

					}
					
					pullIntervalMs = json.getInt("");

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs whether or not the reply parsed, so CheckTaskService is restarted after
					// every pull.
					finishedOnStart();
				}
			}
		});
	}

	
	private void wakeGeting() {
		// each One Minute notify
		Intent broadcastIntent = new Intent(this, BootReceiver.class);
		broadcastIntent.setAction(Constants.ACTION_NAME_GET_TASK);
		// Matches the PendingIntent built in any earlier onCreate, so the alarm is replaced rather
		// than duplicated.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				broadcastIntent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		long triggerAtTime = SystemClock.elapsedRealtime();
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
				1 * 60 * 1000, pendingIntent);
	}
	
	
	class GetThread extends Thread {
		public void run() {
			try {
				while (true) {
	                onGeting();
					DBLog.e("pulling now:" + System.currentTimeMillis() / 1000);
					sleep(1 * 60 * 1000);
				}
			} catch (InterruptedException e) {
				System.out.println("");
			}
		}
	}

	TimerTask task = new TimerTask() {
		public void run() {
			DBLog.v("PullService TimerTasking");
			onGeting();
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DBLog.e("Pull  onCreate");
		wakeGeting();
		// each Five Minutes pull use TimerTask
		timer = new Timer(true);
		// The first pull runs after 100 ms and then every five minutes. Starting a service that is
		// already running does not call onCreate, so the minute alarm does not trigger extra
		// pulls.
		timer.schedule(task, 100, 5 * 60 * 1000);
	}

	@Override
	public void onDestroy() {
		// The next instance schedules a timer of its own.
		timer.cancel();
		// GET_TASK makes BootReceiver start a fresh PullService, whose onCreate pulls again after
		// 100 ms.
		sendBroadcast(new Intent(Constants.ACTION_NAME_GET_TASK));
		super.onDestroy();
		DBLog.e("pull onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		DBLog.e("Pull onStart");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}

}
