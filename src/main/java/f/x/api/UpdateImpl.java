package f.x.api;

//s2.	SDK接口定义
public interface UpdateImpl {
	
	/**
	 * SDK初始化
	 */
	public void initPlatform();
}
