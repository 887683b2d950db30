package f.x.api;

/**
 * The single type T stands for the file, the unzip flag, the error and the message alike.
 */
public interface CopyFileListener <T>{
	/**
	 * 压缩后回调
	 * @param copy_state	创建状态
	 * @param file			压缩包文件
	 */
	public void onCreate(int copy_state, T file);
	/**
	 * 解压文件
	 * @param progress			已解压的文件(Byte)
	 * @param unzip_state		解压成功(Boolean)
	 */
	public void update(long progress, T unzip_state);
	/**
	 * 文件解压错误退出
	 * @param e
	 */
	public void onError(T e);
	/**
	 * 文件解压完成
	 * @param msg
	 */
	public void onFinish(T msg);
	
}
