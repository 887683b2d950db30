/*
 * Brings the app to the foreground when a task-completion broadcast carries a "task" extra.
 * AppManager's current activity decides the path. With no current activity, the package's launch
 * intent starts the app. On Honeycomb and later, that activity's task is moved to the front. On
 * older systems the activity is relaunched only if isTopActivity finds the app's process not in
 * the foreground.
 */
package f.x.pull.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import f.x.AppManager;
import f.x.pull.Constants;
import f.x.pull.obj.TaskObject;
import f.x.tools.DBLog;

import java.util.List;

public class NotifierReceiver extends BroadcastReceiver {

	/**
	 * Returns true only if some running process has foreground importance and a process name equal
	 * to taskActivityPkg, so a process named differently from the package never counts as on top.
	 * Each process's importance and name are logged during the scan.
	 */
	private boolean isTopActivity(String taskActivityPkg, Context context) {
		boolean isTop = false;

		ActivityManager activityManager = (ActivityManager) context
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);

		List<RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
		if (processList.size() == 0) {
			return false;
		}

		for (RunningAppProcessInfo runningAppProcessInfo : processList) {
			DBLog.e("~~~" + Integer.toString(runningAppProcessInfo.importance));
			DBLog.e(runningAppProcessInfo.processName);
			if (runningAppProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				if (runningAppProcessInfo.processName.equals(taskActivityPkg)) {
					isTop = true;
					break;
				}
			}
		}
		return isTop;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		DBLog.e("onNotifierReceiver..................Pull done.................");
		if (intent != null
				&& intent.getAction().equals(
						Constants.ACTION_NAME_2GAME_TASK)
				&& intent.getSerializableExtra("task") != null) {
			// The extra must be a serializable TaskObject; its message is only printed here.
			TaskObject curTaskObject = (TaskObject) intent
					.getSerializableExtra("task");
			System.out.println(curTaskObject.getTaskMsg());

			Activity activity = AppManager.getAppManager().getCurActivity();
			if (activity == null) {
				// 如果是冷启动，则重新启动app
				 PackageManager packageManager = context.getPackageManager();
				 Intent launchIntent =
				 packageManager.getLaunchIntentForPackage(context.getPackageName());
				 launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 context.startActivity(launchIntent);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				am.moveTaskToFront(AppManager.getAppManager().getCurActivity()
						.getTaskId(), 0);
			} else {
				// 如果低于3.0版本
				if (!isTopActivity(context.getPackageName(), context)) {
					// 如果是在后台，则取top保存的activity恢复
					Intent launch = new Intent(Intent.ACTION_MAIN);
					launch.addCategory(Intent.CATEGORY_LAUNCHER);
					// The explicit class targets the saved activity rather than the app's default
					// launcher entry.
					launch.setClass(context, AppManager.getAppManager()
							.getCurActivity().getClass());
					context.startActivity(launch);
				}
			}
		}
	}
}
