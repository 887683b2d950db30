/*
 * Keeps itself running and notifies due tasks from the local database. onCreate sets a one-minute
 * repeating wake-up alarm that sends CHECK_TASK to BootReceiver, which restarts this service. It
 * also starts a 20-second timer that runs onChecking. onChecking loads unfinished tasks scheduled
 * near the current time, or with time 0, and hands the first one to Notifier.
 */
package f.x.pull.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import f.x.db.DBManager;
import f.x.pull.Constants;
import f.x.pull.obj.TaskObject;
import f.x.pull.receiver.BootReceiver;
import f.x.pull.receiver.Notifier;
import f.x.tools.DBLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CheckTaskService extends Service {
	public static CheckThread checkThread = null;
	private Timer timer;

	private void onChecking() throws Exception {
		DBManager.initDBManager(this);
		// Times are in seconds. Example: at 1,000,000 s, curtime is 999,700 and nextCheckTime is
		// 1,000,300. That is a window from five minutes before to five minutes after now, with
		// both ends excluded.
		long curtime = System.currentTimeMillis() / 1000 - 5 * 60;
		long nextCheckTime = curtime + 10 * 60;
		DBLog.i("curtime = " + curtime + " nextCheckTime = " + nextCheckTime);

		List<TaskObject> list;
		// Rows whose time is 0 match on every check, whatever the clock says.
		list = DBManager
				.getDBManager()
				.getTask2TaskTable(
						"done = 'false' and ((time >" + curtime + " and time < "
								+ nextCheckTime + ") or (time == 0))");

		if (list != null) {
			// only the first pending task is notified
			for (TaskObject item : list) {
				DBLog.e(item.toString());
				Notifier notifier = new Notifier(CheckTaskService.this);
				notifier.notify(item);
				break;
			}
		}
	}

	class CheckThread extends Thread {
		public void run() {
			long n = 0L;
			try {
				while (true) {
					n = System.currentTimeMillis() / 1000;
					DBLog.e("checking now:" + n);
					sleep(1000 * 30);
				}
			} catch (InterruptedException e) {
				System.out.println("");
			}
		}
	}

	/**
	 * Exceptions from onChecking, database failures included, are dropped here. An exception
	 * escaping a TimerTask would cancel the whole Timer, which would stop all later checks.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			DBLog.v("CheckTaskService TimerTasking");
			try {
				onChecking();
			} catch (Exception e) {
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DBLog.e("CheckTaskService  onCreate");
		// each One Minute notify
		Intent broadcastIntent = new Intent(this, BootReceiver.class);
		broadcastIntent.setAction(Constants.ACTION_NAME_CHECK_TASK);
		// Every onCreate builds a PendingIntent that matches the earlier one, so setRepeating
		// replaces the existing alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				broadcastIntent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		int oneMinute = 1 * 60 * 1000;
		long triggerAtTime = SystemClock.elapsedRealtime();
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
				oneMinute, pendingIntent);

		timer = new Timer(true);
		// The first check runs after 100 ms and then every 20 s, and each run notifies at most one
		// task.
		timer.schedule(task, 100, 20 * 1000);
	}

	@Override
	public void onDestroy() {
		// The next instance schedules a timer of its own.
		timer.cancel();
		// CHECK_TASK makes BootReceiver start a fresh instance, whose onCreate re-arms the alarm.
		sendBroadcast(new Intent(Constants.ACTION_NAME_CHECK_TASK));
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		DBLog.i("CheckTaskService onStart");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}

}
