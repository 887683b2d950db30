/*
 * Shared string keys: settings names, the broadcast actions that BootReceiver, NotifierReceiver
 * and the two services exchange, service names, and the preference key that holds the pull
 * server's base address.
 */
package f.x.pull;

public class Constants {
	public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
	public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";
	public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";
	public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";
	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
	/**
	 * In BootReceiver, GET_TASK starts only PullService and CHECK_TASK starts only
	 * CheckTaskService.
	 */
	public static final String ACTION_NAME_GET_TASK = "hc.x.pull.receiver.gettask";
	public static final String ACTION_NAME_CHECK_TASK = "hc.x.pull.receiver.checktask";
	public static final String ACTION_NAME_2GAME_TASK = "hc.x.pull.receiver.success";
	public static final String SERVICE_NAME_GET_TASK = "cn.hc.x.pull.service.get_task_service";
	public static final String SERVICE_NAME_CHECK_TASK = "cn.hc.x.pull.service.check_task_service";
	/**
	 * PullService reads this key from the "Cocos2dxPrefsFile" preferences and puts the value in
	 * front of the pull path.
	 */
	public static final String SETTINGS_PULL_HOST = "SETTINGS_PULL_HOST";
}
