/*
 * Mutable holder for one platform's settings: name, version, ids, key, URLs, spare parameters,
 * flags and sub-channel labels, each with a getter and setter. String fields start as "" rather
 * than null, sdkType starts at 1 and both flags start at false, so an instance that was never
 * filled in can be read without null checks. Setters store whatever they are given, null included.
 */
package f.x.pojo;

public class PlatformInfo 
{
	private String name = "";
	private String version = "";
	private String cpID = "";
	private String key = "";
	private String appID = "";
	private String serverID = "";
	private String notify_url = "";
	private String login_url = "";
	private String spare_parameter1 = "";
	private String spare_parameter2 = "";
	/**
	 * Its accessors are isNeedBackKey and setNeedBackKey, without a get prefix.
	 */
	private boolean isNeedBackKey = false;
	
	private int sdkType = 1;            //sdk的类型
	
	/**
	 * Read through isDebug; nothing in this class acts on it.
	 */
	private boolean isDebug = false;
	private String gameMark = "";      //游戏标识
	private String gameFlag = "";      //游戏版本区分
	private String subChannel = "";    //子渠道
	private String sdkSubChannel = ""; //sdk的子渠道
	
	/**
	 * Leaves every field at its default, including an empty name.
	 */
	public PlatformInfo()
	{}
	
	/**
	 * Sets only the name; every other field keeps its default.
	 */
	public PlatformInfo(String name)
	{
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getCpID() {
		return cpID;
	}
	public void setCpID(String cpID) {
		this.cpID = cpID;
	}	

	public String getAppID() {
		return appID;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public String getServerID() {
		return serverID;
	}
	public void setServerID(String serverID) {
		this.serverID = serverID;
	}
	public String getNotify_url() {
		return notify_url;
	}
	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}
	public String getLogin_url() {
		return login_url;
	}
	public void setLogin_url(String login_url) {
		this.login_url = login_url;
	}
	public String getSpare_parameter1() {
		return spare_parameter1;
	}
	public void setSpare_parameter1(String spare_parameter1) {
		this.spare_parameter1 = spare_parameter1;
	}
	public String getSpare_parameter2() {
		return spare_parameter2;
	}
	public void setSpare_parameter2(String spare_parameter2) {
		this.spare_parameter2 = spare_parameter2;
	}
	
	public String getKey() 
	{
		return key;
	}
	
	public void setKey(String key) 
	{
		this.key = key;
	}
	
	public boolean isNeedBackKey() 
	{
		return isNeedBackKey;
	}
	
	public void setNeedBackKey(boolean isNeedBackKey) 
	{
		this.isNeedBackKey = isNeedBackKey;
	}
	
	public int getSdkType() 
	{
		return sdkType;
	}
	
	public void setSdkType(int sdkType) 
	{
		this.sdkType = sdkType;
	}
	
	public boolean isDebug() 
	{
		return isDebug;
	}
	
	public void setDebug(boolean isDebug) 
	{
		this.isDebug = isDebug;
	}
	
	public String getGameMark() 
	{
		return gameMark;
	}
	
	public void setGameMark(String gameMark)
	{
		this.gameMark = gameMark;
	}
	
	public String getGameFlag() 
	{
		return gameFlag;
	}
	
	public void setGameFlag(String gameFlag) 
	{
		this.gameFlag = gameFlag;
	}
	
	public String getSubChannel() 
	{
		return subChannel;
	}
	
	public void setSubChannel(String subChannel) 
	{
		this.subChannel = subChannel;
	}
	
	public String getSdkSubChannel() 
	{
		return sdkSubChannel;
	}
	
	public void setSdkSubChannel(String sdkSubChannel)
	{
		this.sdkSubChannel = sdkSubChannel;
	}
	
}
