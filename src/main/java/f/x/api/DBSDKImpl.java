package f.x.api;

import f.x.pojo.PayInfo;

import org.json.JSONObject;

//s2.	SDK接口定义
public interface DBSDKImpl {
	
	//SDK初始化
	public void initSDK();
	//跳转到登录界面
	public void gotoLogin();
	//登出
	public void logoutSDK();
	//跳转到支付界面
	public void gotoPay(PayInfo obj);
	//跳转到个人中心
	public void gotoHome();
	//同步登录账号
	public void createSid(JSONObject sid);
	//退出SDK
	public void exitSDK();
	
}
