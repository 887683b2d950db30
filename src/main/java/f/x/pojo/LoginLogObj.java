/*
 * Builds the parameter map for a login log from device details, stored version strings and the
 * user id. getUrlParm calls every getter once. The version getters read the Cocos2dxPrefsFile
 * preferences each time and cache the value in their field, the device getters go to
 * DBJNIInterface, NetTools, Build and AppManager, and getState derives its value from uid.
 */
package f.x.pojo;

import android.content.Context;
import android.os.Build;

import f.x.AppManager;
import f.x.ndk.api.DBJNIInterface;
import f.x.sdk.ui.GameAcitivity;
import f.x.tools.net.NetTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginLogObj
{
	
	/**
	 * Sent unchanged as the "os" parameter.
	 */
	private String os = "2";
	private String apk_ver = "";
	private String so_ver = "";
	private String res1_ver = "";
	private String res2_ver = "";
	private String p_name = "";
	private String uid = "";
	private String state = "";
	
	private GameAcitivity game = null;
	
	public LoginLogObj(GameAcitivity context,String uid)
	{
		this.uid = uid;
		game = context;
	}
	
	
	
	/**
	 * Returns "" when the key is absent. The file is opened in private mode through the activity
	 * passed to the constructor.
	 */
	private String getValueFromUserDefine(String flag)
	{

		return game.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString(flag, "");

	}
	
	
	public String getApk_ver() {
		apk_ver = getValueFromUserDefine("app_v");
		return apk_ver;
	}
	
	public String getImei() 
	{	
		return DBJNIInterface.getPhoneIMEI();
	}
	public String getIsp() 
	{
		// Joining with "" turns the result into a String; a null reference becomes "null".
		return DBJNIInterface.getPhoneIMSI() + "";
	}
	public String getMac()
	{
		return DBJNIInterface.getPhoneMAC();
	}
	
	public String getModel()
	{
		// The pattern matches every run of whitespace, so "Model A 1" becomes "ModelA1".
		return Build.MODEL.replaceAll("\\s*", "");
	}
	public String getNet()
	{
		// Any exception leaves the value at 0, so the parameter reads "0".
		int net = 0;
		try
		{
			net = NetTools.getNetConnectionType(game);
		}
		catch(Exception e){}
		return net + "";
	}
	public String getOs()
	{
		return os;
	}
	public String getP_name() {
		this.p_name = AppManager.getAppManager().getPlatformInfo().getName();
		return p_name;
	}
	public String getRes1_ver() {
		res1_ver = getValueFromUserDefine("res1_v");
		return res1_ver;
	}
	public String getRes2_ver() {
		res2_ver = getValueFromUserDefine("res2_v");
		return res2_ver;
	}
	public String getSo_ver() {
		so_ver = getValueFromUserDefine("lib_v");
		return so_ver;
	}
	public String getState() 
	{
		// "1" when a uid is set, "0" when it is null or empty.
		state = "1";
		if(uid==null||"".equals(uid))
		{
			state = "0";
		}
		return state;
	}
	public String getTime()
	{

		// HH is the 24-hour clock, e.g. 13:05 stays 13:05.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date curDate   =   new   Date(System.currentTimeMillis());
		String time   =   formatter.format(curDate); 
		return time;
	}
	public String getUid() {
		return uid;
	}
	
	
	/**
	 * Fills a HashMap, so iteration order is not insertion order. Every call re-reads all sources
	 * and takes a fresh timestamp; the "imsi" key takes getIsp.
	 */
	public Map<String, String> getUrlParm()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("t",  this.getTime());
		params.put("os",this.getOs());
		params.put("apk_ver",this.getApk_ver());
		params.put("so_ver",this.getSo_ver());
		params.put("res1_ver",this.getRes1_ver());
		params.put("res2_ver",this.getRes2_ver());
		params.put("p_name",this.getP_name());	
		params.put("net",this.getNet());//网络类型
		params.put("imei",this.getImei());//IMEI号
		params.put("mac",this.getMac());//mac地址
		params.put("model",this.getModel());//机器型号
		params.put("imsi",this.getIsp());
		params.put("uid",this.getUid());
		params.put("state",this.getState());
		return params;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

}
