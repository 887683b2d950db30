/*
 * Holds the game's configuration: constant file, directory and action names, server URL strings,
 * native library names and storage directories. gameDir, gameResDir and gameLibDir are derived by
 * initSetting from context, GAME_DOC_NAME and gameResDirName, and stay "" until a context exists.
 * The constructor runs initSetting while context is still null, and setContext does not rerun it.
 * The paths are therefore filled only by a later setGameDocName or setGameResDirName call; the
 * other setters just replace their value.
 */
package f.x.pojo;

import android.content.Context;
import android.os.Build;

import f.x.tools.FileTools;

import java.io.File;

public class SettingInfo
{
	public static final String 	   TAG = "SettingInfo";
	
	public final static String     GAME_LIB_NAME = "Lib";
	public static final String     SERVER_NAME = "/RxhzwControl/servlet/";//服务器部分地址
	public static final String     JSON_CONTROL_IP = "control_ip";
	public static final String 	   RES_VERSION_JSON_NAME = "v.json";
	public static final String 	   RES_VERSION_2_JSON_NAME = "v2.json";
	public static final String		RES_VERSION_JSON_MEMBER = "version";
	public static final String		RES_VERSION_JSON_MEMBER_SIZE = "size"; 
	public static final String 	   RES_ZIP_NAME = "Resources.zip";
	public static final String 	   APK_UPDATE_ACTION = "APK_UPDATE";
	public static final String 	   UPDATE_APP_ACTION = "AppUpdateCheck";
	public static final String 	   APK_SAVE_NAME = "dbUpdate.apk";
	public static final String 	   GAME_SETCFG_NAME = "set.cfg";	
	public final static String     NOMEDIA_FILE_NAME = ".nomedia";
	/**
	 * An instance field despite its constant-style name; setGameDocName changes it and recomputes
	 * the directories.
	 */
	public  String GAME_DOC_NAME = "DBZXY";
	
	private String loginActionField = "_LoginAction_";
	private String controler = "";//控制台地址和服务器组地址
	private String gameResDir = "";//游戏资源地址
	private String gameDir = "";//游戏运行时候的根目录
	private String gameResDirName = "Resource";
	private String gameLibDir = "";//游戏SO动态库地址
	private String apkSavePath = "";//安装包保持地址
	private String soFileName = "libzxy.so";
	private String soLibName = "zxy";
	/**
	 * Computed once per instance with all whitespace removed, e.g. "Model A 1" becomes "ModelA1".
	 */
	private String MODEL = Build.MODEL.replaceAll("\\s*", "");
	private String fileListName = "filelist.json";
	private String fileListNameMember = "list";
	private String logFileName = "log";
	
	private String logDirName = "log";
	private String logZipName = "android_crash.zip";
	

	private String controlHostUrl = "http://control.login.example/ControlA/";
	private String controlLoginLogAPI = "servlet/LoginLog3";
	private String upLoadFileUrl = "http://update.login.example/ControlB/LogUpload";
	/**
	 * Format patterns taking four positional arguments, %1$s to %4$s, for type, mobile, platform
	 * and old_version; filename and info stay empty. Both callback patterns start out identical
	 * and can be replaced separately.
	 */
	private String finishUnzipCBUrl = "http://update.login.example/ControlB/servlet/DownloadFinish?type=%1$s&mobile=%2$s&platform=%3$s&filename=&old_version=%4$s&info=";
	private String beginUnzipCBUrl = "http://update.login.example/ControlB/servlet/DownloadFinish?type=%1$s&mobile=%2$s&platform=%3$s&filename=&old_version=%4$s&info=";
	private String talkingdata_appid_ = "";
	private String talkingdata_channelid_ = "";
	/**
	 * Null until setContext; initSetting skips all path work while it is null.
	 */
	private Context context = null;
	
	public String getGameResDirName() {
		return gameResDirName;
	}
	public void setGameResDirName(String gameResDirName) 
	{
		this.gameResDirName = gameResDirName;
		// Recomputes the paths so gameResDir uses the new name; with no context yet, only the name
		// changes.
		this.initSetting();
	}
	public String getApkSavePath() {
		return apkSavePath;
	}

	public String getBeginUnzipCBUrl() {
		return beginUnzipCBUrl;
	}

	public String getControlHostUrl() {
		return controlHostUrl;
	}

	public String getControlLoginLogAPI() {
		return controlLoginLogAPI;
	}
	public String getControler() {
		return controler;
	}
	public String getFileListName() {
		return fileListName;
	}
	
	public String getFileListNameMember() {
		return fileListNameMember;
	}
	
	public String getFinishUnzipCBUrl() {
		return finishUnzipCBUrl;
	}
	public String getGameDir() {
		return gameDir;
	}

	public String getGameLibDir() {
		return gameLibDir;
	}

	public String getGameResDir() {
		return gameResDir;
	}

	public String getLogDirName() {
		// Returns only the directory name; unlike getLogFileName, it is not joined to gameDir.
		return logDirName;
	}
	public String getLogFileName() {
		// Prefixes gameDir, e.g. "/sdcard/DBZXY/" + "log" gives "/sdcard/DBZXY/log". Before the
		// paths are set, it returns just "log".
		return gameDir+logFileName;
	}
	public String getLogZipName() {
		return logZipName;
	}
	public String getLoginActionField() {
		return loginActionField;
	}
	
	public String getMODEL() {
		return MODEL;
	}
	public String getSoFileName() {
		return soFileName;
	}
	public String getSoLibName() {
		return soLibName;
	}
	public String getTalkingdataAppid() {
		return talkingdata_appid_;
	}
	public String getTalkingdataChannelid() {
		return talkingdata_channelid_;
	}
	public String getUpLoadFileUrl() {
		return upLoadFileUrl;
	}
	public void setBeginUnzipCBUrl(String beginUnzipCBUrl) {
		this.beginUnzipCBUrl = beginUnzipCBUrl;
	}
	public SettingInfo()
	{
		// context is still null here, so this call leaves all three directories as "".
		this.initSetting();
	}
	
	/**
	 * For example, storage root "/sdcard" with GAME_DOC_NAME "DBZXY" gives gameDir
	 * "/sdcard/DBZXY/" and gameResDir "/sdcard/DBZXY/Resource/". gameLibDir is "Lib/" in the app's
	 * private files directory, as its libraries are loaded as code and other apps can write to
	 * shared storage.
	 * Does nothing while context is null.
	 */
	private void initSetting()
	{
		if(context != null)
		{
			gameDir = FileTools.getExternalStorageDirectory(context)+File.separatorChar+this.GAME_DOC_NAME+File.separatorChar;
			gameResDir = gameDir+this.gameResDirName+File.separatorChar;
			gameLibDir = context.getFilesDir().getAbsolutePath()+File.separatorChar+GAME_LIB_NAME+File.separatorChar;
		}
	}
	
	public void setContext(Context context)
	{
		// Stores the context without recomputing the paths.
		this.context = context;
	}
	
	public void setControlHostUrl(String controlHostUrl) {
		this.controlHostUrl = controlHostUrl;
	}
	public void setControlLoginLogAPI(String controlLoginLogAPI) {
		this.controlLoginLogAPI = controlLoginLogAPI;
	}
	
	public void setControler(String paramValue)
	{
		controler = paramValue;
	}
	

	public void setFileListName(String fileListName) {
		this.fileListName = fileListName;
	}
	public void setFileListNameMember(String fileListNameMember) {
		this.fileListNameMember = fileListNameMember;
	}
	public void setFinishUnzipCBUrl(String finishUnzipCBUrl) {
		this.finishUnzipCBUrl = finishUnzipCBUrl;
	}
	
	public void setGameDocName(String gameDocName) {
		this.GAME_DOC_NAME = gameDocName;
		// Recomputes gameDir and, with it, gameResDir and gameLibDir.
		this.initSetting();
	}
	public void setLogDirName(String logDirName) {
		this.logDirName = logDirName;
	}
	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}
	public void setLogZipName(String logZipName) {
		this.logZipName = logZipName;
	}
	
	public void setLoginActionField(String loginActionField) {
		this.loginActionField = loginActionField;
	}
	
	public void setSoFileName(String soFileName) {
		this.soFileName = soFileName;
	}
	public void setSoLibName(String soLibName) {
		this.soLibName = soLibName;
	}
	public void setTalkingdataAppid(String talkingdata_appid_) {
		this.talkingdata_appid_ = talkingdata_appid_;
	}
	public void setTalkingdataChannelid(String talkingdata_channelid_) {
		this.talkingdata_channelid_ = talkingdata_channelid_;
	}
	
	public void setUpLoadFileUrl(String upLoadFileUrl) {
		this.upLoadFileUrl = upLoadFileUrl;
	}
}
