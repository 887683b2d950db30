/*
 * Shared int status codes and string keys; each key's text equals its constant name.
 */
package f.x;

public class StatusCode {

	/**
	 * 常量状态
	 *
	 */
	public static final int SUCCESS = 0;
	public static final int FAIL = -2;
	public static final int ERROR = -3;
	/**
	 * SDK_NO_INIT has the same value as SUCCESS, so compare an init state only against the SDK_
	 * constants.
	 */
	public static final int SDK_NO_INIT = 0;
	public static final int SDK_INIT_SUCCESS = 1;
	
	/**
	 * KEY字段
	 * 
	 */
	public static final String UPLOAD_LOG_FILE_URL = "UPLOAD_LOG_FILE_URL";
	public static final String DB_SO_VERSION = "DB_SO_VERSION";
	public static final String REPORT_CONTENT = "REPORT_CONTENT";
	public static final String LOG_ZIP_NAME = "LOG_ZIP_NAME";
	public static final String GAME_DOC_NAME = "GAME_DOC_NAME";
	public static final String LOG_DIR_NAME = "LOG_DIR_NAME";
	public static final String LOG_FILE_NAME = "LOG_FILE_NAME";
	
}
