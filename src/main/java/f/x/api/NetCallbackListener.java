package f.x.api;

/**
 * All three callbacks share the one payload type T.
 */
public interface NetCallbackListener <T>{
	
	/**
	 * 网络通信返回
	 * @param result
	 */
	public void onFinish(T result);
	
	/**
	 * 连接错误
	 * @param res
	 */
	public void onError(T res);
	/**
	 * 创建连接
	 * @param res
	 */
	public void onCreate(T res);
	
}
