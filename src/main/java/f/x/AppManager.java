package f.x;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

import f.x.pojo.PlatformInfo;
import f.x.pojo.ProcessInfo;
import f.x.pojo.SettingInfo;
import f.x.tools.MemoryInfoTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder for the current activity, login data, SDK state and the two wake locks.
 */
public class AppManager {

	private static AppManager instance = null;
	private AppManager(){}

	private List<Activity> activityList = new LinkedList<Activity>();			//Activity队列

	private Activity curActivity = null;				//当前Activity
	private SettingInfo settingInfo = null;				//游戏设置信息
	private PlatformInfo PlatformInfo = null;		//登录信息
	private String loginMsg = "";						//登入数据
	private ArrayList<String> delFileList = new ArrayList<String>();	//需要删除得文件列表

	private int SDKInitState = StatusCode.SDK_NO_INIT;							//SDK初始化状态
	private boolean isMultiTouch = true;								//是否支持多点触控

	private PowerManager.WakeLock gameWakeLock = null;					//游戏运行的唤醒锁
	private final String GAME_LOCK_TAG = "GAME_LOCK_TAG";				//游戏锁TAG

	private boolean isShowMemotyInfo = false;							//是否显示内存消息
	private boolean isPrintLog = true;									//是够生成日志
	private PowerManager.WakeLock mWakeLock=null;		//数据库写入锁
	private final String DBLOCKED="DBLOCKED";			//数据库锁TAG
	/**
	 * 获得AppManager对象
	 * @return AppManager
	 */
	public static AppManager getAppManager() {
		// Created on first call; every later call returns that same instance.
		if(instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 开启数据库写唤醒锁
	 */
	public void acquireDBWakeLock(){
		if(mWakeLock == null) {
			// setCurActivity must have run first, because curActivity is used to reach the power
			// service.
			PowerManager pm = (PowerManager)this.curActivity.getSystemService(Context.POWER_SERVICE);
			// Only one DB lock is held at a time. A repeat call while held does nothing, so one
			// release undoes any number of acquires.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, DBLOCKED);
			mWakeLock.acquire();
		}
	}

	/**
	 * 开启游戏运行唤醒锁
	 */
	public void acquireWakeLock(){
		if(gameWakeLock == null) {
			PowerManager pm = (PowerManager)this.curActivity.getSystemService(Context.POWER_SERVICE);
			gameWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, GAME_LOCK_TAG);
			gameWakeLock.acquire();
		}
	}

	/**
	 * 添加要删除的游戏文件信息
	 * @param fileName
	 */
	public void addDelFile2List(String fileName){
		this.delFileList.add(fileName);
	}

	/**
	 * 退出游戏
	 */
	public void exitApp(){
		System.out.println("----------------------------------------------------------");
		// Finishes every listed activity passed to setCurActivity, then kills this process, so
		// callers should not count on code after this call.
		for(Activity activity : activityList) {
			if(!activity.isFinishing())
				activity.finish();
		}
		int pid = android.os.Process.myPid();
		if(0 != pid)
			android.os.Process.killProcess(pid);
	}

	public Activity getCurActivity() {
		return curActivity;
	}

	/**
	 * 获得需要删除得文件列表
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getDelFileList() {
		return delFileList;
	}

	/**
	 * 判断是否要显示内存信息
	 * @return Boolean
	 */
	public Boolean getIsShowMemotyInfo() {
		return isShowMemotyInfo;
	}

	/**
	 * 获得登录信息
	 * @return String
	 */
	public String getLoginMsg() {
		return loginMsg;
	}

	/**
	 * 获得游戏的内存信息
	 * @return ProcessInfo
	 */
	public ProcessInfo getMyAppMemory(){
		int pid = android.os.Process.myPid();
		// Also needs curActivity to be set before the call.
		ActivityManager am = (ActivityManager) this.curActivity.getSystemService(Context.ACTIVITY_SERVICE);
		if(0 != pid && null != am)
			return MemoryInfoTools.getMyAppMemory(pid, am);
		else
			return null;
	}

	/**
	 * 获得登录信息
	 * @return PlatformInfo
	 */
	public PlatformInfo getPlatformInfo() {
		return PlatformInfo;
	}

	/**
	 * 获得SDK初始化状态
	 * @return int
	 */
	public int getSDKInitState() {
		return SDKInitState;
	}

	/**
	 * 获得游戏设置信息
	 * @return SettingInfo
	 */
	public SettingInfo getSettingInfo() {
		// Never returns null: a default SettingInfo is created on first access.
		if(settingInfo == null)
			settingInfo = new SettingInfo();
		return settingInfo;
	}

	/**
	 * 判断手机是否支持多点触控
	 * @return boolean
	 */
	public boolean isMultiTouch() {
		return isMultiTouch;
	}

	/**
	 * 判断是否要生成日志
	 * @return boolean
	 */
	public boolean isPrintLog() {
		return isPrintLog;
	}

	/**
	 * 释放数据库写唤醒锁
	 */
	public void releaseDBWakeLock(){
		if(mWakeLock != null){
			// Cleared after release so the next acquire builds a fresh lock instead of doing
			// nothing.
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	public void releaseWakeLock(){
		if(gameWakeLock != null){
			gameWakeLock.release();
			gameWakeLock = null;
		}
	}

	/**
	 * 设置当前Activity
	 * @param curActivity
	 */
	public void setCurActivity(Activity curActivity) {
		this.curActivity = curActivity;
		// Finished activities are dropped here, so the list holds only live ones. Registering the
		// same activity twice lists it twice; exitApp skips ones already finishing.
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) it.remove();
		}
		activityList.add(curActivity);
	}

	/**
	 * 设置登录信息
	 * @param loginMsg
	 */
	public void setLoginMsg(String loginMsg){
		// Null, empty and unparseable input all store "". Valid JSON gets "os":"2" added,
		// overwriting any existing "os". For example, {"uid":"7"} becomes an object holding both
		// uid and os.
		if(loginMsg == null) this.loginMsg = "";
		else if("".equals(loginMsg)) this.loginMsg = "";
		else {
			JSONObject loginJson;
			try {
				loginJson = new JSONObject(loginMsg);
				loginJson.put("os", "2");
				this.loginMsg = loginJson.toString();
			} catch (JSONException e) {
				this.loginMsg = "";
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置手机是否支持多点触控
	 * @param isMultiTouch
	 */
	public void setMultiTouch(boolean isMultiTouch) {
		this.isMultiTouch = isMultiTouch;
	}

	/**
	 * 设置登录信息
	 * @param PlatformInfo
	 */
	public void setPlatformInfo(PlatformInfo PlatformInfo) {
		this.PlatformInfo = PlatformInfo;
	}

	/**
	 * 设置是否生成日志
	 * @param isPrintLog
	 */
	public void setPrintLog(boolean isPrintLog) {
		this.isPrintLog = isPrintLog;
	}

	/**
	 * 设置SDK初始化状态
	 * @param state
	 */
	public void setSDKInitState(int state) {
		SDKInitState = state;
	}

	/**
	 * 设置游戏设置信息
	 * @param settingInfo
	 */
	public void setSettingInfo(SettingInfo settingInfo) {
		this.settingInfo = settingInfo;
	}

	/**
	 * 设置是否要显示内存信息
	 * @param isShowMemotyInfo
	 */
	public void setShowMemotyInfo(Boolean isShowMemotyInfo) {
		// Unboxed on assignment, so a null argument throws NullPointerException.
		this.isShowMemotyInfo = isShowMemotyInfo;
	}
}
