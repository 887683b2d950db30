/*
 * Defines the pull.db schema, version 1, with one task table whose table and column names
 * DBManager uses. SQLiteOpenHelper calls onCreate when the file is first created and onUpgrade
 * when DB_VERSION rises.
 */
package f.x.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
* 描述 数据库类	
**/
public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final int DB_VERSION=1;		//版本号
	
	private static final String DB_NAME="pull.db";		//数据库名
	
	public static final String TASK_TABLE_NAME			="task";			//任务表
	public static final String TASK_KEY_ID_NAME		="id";			//主键ID
	public static final String TASK_KEY_TASKID_NAME		="taskId";			//任务Id
	public static final String TASK_KEY_TITTLE_NAME		="title";			//标题
	public static final String TASK_KEY_TASKMSG_NAME		="taskMsg";			//任务消息
	public static final String TASK_KEY_TYPE_NAME		="type";			//类型
	public static final String TASK_KEY_TIME_NAME		="time";			//时间
	public static final String TASK_KEY_DONE_NAME		="done";			//完成状态
	
	/**
	 * All columns are NOT NULL, so an insert missing any field fails. taskId, type and time are
	 * INTEGER columns though DBManager writes them as strings; SQLite's column affinity stores
	 * numeric text as integers.
	 */
	public static String TASK_TABLE_CREATE_SQL 					//建表 助手
	= "CREATE TABLE '" + TASK_TABLE_NAME + "' " + "('" + 
	TASK_KEY_ID_NAME + "'  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + 
	"'" + TASK_KEY_TASKID_NAME + "'  INTEGER NOT NULL," + 
	"'" + TASK_KEY_TASKMSG_NAME + "'  TEXT NOT NULL," + 
	"'" + TASK_KEY_TITTLE_NAME + "'  TEXT NOT NULL," + 
	"'" + TASK_KEY_TYPE_NAME + "'  INTEGER NOT NULL," + 
	"'" + TASK_KEY_TIME_NAME + "'  INTEGER NOT NULL," + 
	"'" + TASK_KEY_DONE_NAME + "'  TEXT NOT NULL)";					//创建TASK数据结构
	
	public DatabaseHelper(Context context) {
		super(context,DB_NAME, null, DB_VERSION);
	}

	/**
	 * 创建数据表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TASK_TABLE_CREATE_SQL);
	}
	
	/**
	 * 更新数据表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored task is discarded; the drop comes first because the CREATE statement has no
		// IF NOT EXISTS.
		db.execSQL("DROP TABLE IF EXISTS " + TASK_TABLE_NAME);
		onCreate(db);
	}
}
