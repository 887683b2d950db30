/*
 * Shows one system notification per task and then records the task in the task table. The
 * notification is skipped when the shared preference for notifications is off, and its sound
 * depends on a second preference. Tapping the notification broadcasts the task back to
 * NotifierReceiver. The table update runs whether or not anything was shown.
 */
package f.x.pull.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import f.x.R;
import f.x.db.DBManager;
import f.x.pull.Constants;
import f.x.pull.obj.TaskObject;

/**
 * 显示任务通知, 点击后把任务广播给NotifierReceiver, 然后更新任务
 */
public class Notifier {
	/**
	 * Two channel ids are used because a channel's sound cannot be changed once the channel has
	 * been created on Android 8.0 and later.
	 */
	private static final String CHANNEL_ID = "task";
	private static final String QUIET_CHANNEL_ID = "task_quiet";
	private Context context;

	public Notifier(Context context) {
		this.context = context;
	}

	public void notify(TaskObject task) {
		// Both flags default to true when they have never been written.
		SharedPreferences prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		if (prefs.getBoolean(Constants.SETTINGS_NOTIFICATION_ENABLED, true)) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			boolean sound = prefs.getBoolean(Constants.SETTINGS_SOUND_ENABLED, true);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// 8.0起声音由渠道决定: 关闭声音时用一个没有声音的渠道
				String channelId = sound ? CHANNEL_ID : QUIET_CHANNEL_ID;
				NotificationChannel channel = new NotificationChannel(channelId, channelId,
						NotificationManager.IMPORTANCE_DEFAULT);
				if (!sound) {
					channel.setSound(null, null);
				}
				// Creating a channel that already exists keeps its original sound, which is why
				// muting switches to the second id rather than editing this one.
				manager.createNotificationChannel(channel);
				builder = new Notification.Builder(context, channelId);
			} else {
				builder = new Notification.Builder(context);
			}
			Intent intent = new Intent(context, NotifierReceiver.class);
			intent.setAction(Constants.ACTION_NAME_2GAME_TASK);
			intent.putExtra("task", task);
			// The task id must be a decimal integer string, or this throws NumberFormatException
			// and neither the notification nor the table update happens.
			int id = Integer.parseInt(task.getId());
			// The id doubles as the PendingIntent request code, so each task gets its own pending
			// intent. FLAG_UPDATE_CURRENT replaces the extras of an earlier intent that used the
			// same id.
			builder.setSmallIcon(R.drawable.notification_icon).setContentTitle(task.getTitle())
					.setContentText(task.getTaskMsg()).setAutoCancel(true)
					.setContentIntent(PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			if (sound) {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			}
			// Posting with the same id replaces the notification already shown for that task
			// instead of adding a second one.
			manager.notify(id, builder.build());
		}
		// Runs even when notifications are disabled, so the task is marked in the table either
		// way.
		DBManager.getDBManager().updateData2TaskTable(task);
	}
}
