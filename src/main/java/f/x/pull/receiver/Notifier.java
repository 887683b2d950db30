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
	private static final String CHANNEL_ID = "task";
	private Context context;

	public Notifier(Context context) {
		this.context = context;
	}

	public void notify(TaskObject task) {
		SharedPreferences prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		if (prefs.getBoolean(Constants.SETTINGS_NOTIFICATION_ENABLED, true)) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
						NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
			Intent intent = new Intent(context, NotifierReceiver.class);
			intent.setAction(Constants.ACTION_NAME_2GAME_TASK);
			intent.putExtra("task", task);
			int id = Integer.parseInt(task.getId());
			builder.setSmallIcon(R.drawable.notification_icon).setContentTitle(task.getTitle())
					.setContentText(task.getTaskMsg()).setAutoCancel(true)
					.setContentIntent(PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			if (prefs.getBoolean(Constants.SETTINGS_SOUND_ENABLED, true)) {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			}
			manager.notify(id, builder.build());
		}
		DBManager.getDBManager().updateData2TaskTable(task);
	}
}
