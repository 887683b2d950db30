/*
 * Stores tasks in the task table of pull.db through one lazily created instance, and initDBManager
 * must set the Context before anything opens the database. Each public data method calls open,
 * which builds a fresh DatabaseHelper, and then close, so no connection is kept between calls.
 * Inserts skip taskIds already stored, and updates either mark a row done or push its time
 * forward.
 */
package f.x.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import f.x.pull.obj.TaskObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager {
	
	//数据库帮助类
	private DatabaseHelper databaseHelper;
	//数据库状态
	private SQLiteDatabase sqliteDatabase;
	//Context对象
	private Context context;
	
	/**
	 * Set false when open falls back to a read-only database; open returns it, and the insert,
	 * update and cancel methods act only when it is true.
	 */
	private boolean writable = true;
	
	private static DBManager dbManager = null;

	public static DBManager getDBManager(){
		if(dbManager == null)
			dbManager = new DBManager();
		return dbManager;
	}
	public static void initDBManager(Context context){
		DBManager.getDBManager().context = context;
	}
	
	
	/**
	 * Closing the helper closes the database it opened; clearing the field lets the next open
	 * build a new helper.
	 */
	public void close(){
		if(databaseHelper != null){
			databaseHelper.close();
			databaseHelper = null;
		}
	}
	
	//校验Task表数据查询是否为空
	private boolean checkTask2TaskTable(String taskId) throws Exception {
		List<TaskObject> listObject = new ArrayList<TaskObject>();
		// Uses sqliteDatabase directly, so it must run after open; returns true when no row has
		// this taskId, meaning the caller may insert.
		Cursor cursor = sqliteDatabase.query(DatabaseHelper.TASK_TABLE_NAME, new String[] {
				DatabaseHelper.TASK_KEY_ID_NAME, 
				DatabaseHelper.TASK_KEY_TASKID_NAME, 
				DatabaseHelper.TASK_KEY_TITTLE_NAME, 
				DatabaseHelper.TASK_KEY_TASKMSG_NAME,
				DatabaseHelper.TASK_KEY_TYPE_NAME, 
				DatabaseHelper.TASK_KEY_TIME_NAME, 
				DatabaseHelper.TASK_KEY_DONE_NAME}, DatabaseHelper.TASK_KEY_TASKID_NAME+"=?", new String[] {taskId}, null, null, null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop adds
		// nothing.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()){
			listObject.add(new TaskObject(cursor));
			cursor.moveToNext();
		}
		// 数据库仍需用于随后的插入，只关闭游标
		cursor.close();
		if(listObject.size()<1){
			return true;
		}else{
			return false;
		}
	}
	
	//插入数据到Task表
	public boolean insertData2TaskTable(JSONArray jsonArrayObj) throws JSONException,Exception {
		// Becomes true only when the array is non-null, open reports a writable database and every
		// element is processed.
		boolean flag = false;
		// Each element needs taskId, taskMsg, type, time and title, or getString throws. Rows
		// inserted before the bad element stay, and the database is closed either way.
		try {
			if (jsonArrayObj != null && open() ) {
				for(int i=0;i<jsonArrayObj.length();i++){
					ContentValues contentValues = new ContentValues();
					JSONObject jsonObj = jsonArrayObj.getJSONObject(i);
					contentValues.put(DatabaseHelper.TASK_KEY_TASKID_NAME,jsonObj.getString("taskId"));
					contentValues.put(DatabaseHelper.TASK_KEY_TASKMSG_NAME,jsonObj.getString("taskMsg"));
					contentValues.put(DatabaseHelper.TASK_KEY_TYPE_NAME, jsonObj.getString("type"));
					contentValues.put(DatabaseHelper.TASK_KEY_TIME_NAME, jsonObj.getString("time"));
					contentValues.put(DatabaseHelper.TASK_KEY_TITTLE_NAME, jsonObj.getString("title"));
					contentValues.put(DatabaseHelper.TASK_KEY_DONE_NAME, "false");
					// Checked per element against the table, so repeats inside one array are
					// caught too: with two elements of taskId 7, the first is inserted and the
					// second finds it and is skipped.
					if(checkTask2TaskTable(jsonObj.getString("taskId"))){
						sqliteDatabase.insert(DatabaseHelper.TASK_TABLE_NAME, DatabaseHelper.TASK_KEY_ID_NAME, contentValues);
					}
				}
				flag = true;
			}
		} finally {
			close();
		}
		return flag;
	}
	
	//更新指定Task表数据
	public void updateData2TaskTable(TaskObject taskObject){
		if (open() ) {
			// Type 1 marks the row done; type 2 keeps it pending and adds 86400 (24*60*60) to its
			// time, so 1000 becomes 87400; any other type updates nothing.
			if(Integer.parseInt(taskObject.getType())==1){
					ContentValues contentValues = new ContentValues();
					contentValues.put(DatabaseHelper.TASK_KEY_DONE_NAME, "true");
					sqliteDatabase.update(DatabaseHelper.TASK_TABLE_NAME, contentValues, new String(DatabaseHelper.TASK_KEY_ID_NAME + " = " + taskObject.getId()), null);	
			}else if(Integer.parseInt(taskObject.getType())==2){
					ContentValues contentValues = new ContentValues();
					long curtime = Long.parseLong(taskObject.getTime());
					curtime = curtime+24*60*60;
					contentValues.put(DatabaseHelper.TASK_KEY_DONE_NAME, "false");
					contentValues.put(DatabaseHelper.TASK_KEY_TIME_NAME, curtime);
					sqliteDatabase.update(DatabaseHelper.TASK_TABLE_NAME, contentValues, new String(DatabaseHelper.TASK_KEY_ID_NAME + " = " + taskObject.getId()), null);			
			}
		}
		close();
	}
	
	//取消指定Task表数据
	public void cancelData2TaskTable(TaskObject taskObject){
		if (open() ) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(DatabaseHelper.TASK_KEY_DONE_NAME, "true");
			sqliteDatabase.update(DatabaseHelper.TASK_TABLE_NAME, contentValues, new String(DatabaseHelper.TASK_KEY_ID_NAME + " = " + taskObject.getId()), null);	
		}
		close();
	}
	//取消签到任务
	public void cancelData2TaskTableById(String taskId){
		if (open() ) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(DatabaseHelper.TASK_KEY_DONE_NAME, "true");
			// Type -1 matches neither branch of updateData2TaskTable. The row is matched on the id
			// primary key column, not on the taskId column.
			contentValues.put(DatabaseHelper.TASK_KEY_TYPE_NAME,"-1");
			sqliteDatabase.update(DatabaseHelper.TASK_TABLE_NAME, contentValues, new String(DatabaseHelper.TASK_KEY_ID_NAME + " = ?"), new String[] {taskId});	
		}
		close();
	}
	//查询Task表数据
	public List<TaskObject> getTask2TaskTable(String checkParam) throws Exception {
		// The result of open is not checked, so reads also run on a read-only fallback. checkParam
		// is used as the raw WHERE clause, and null selects every row.
		open();
		Cursor cursor = sqliteDatabase.query(DatabaseHelper.TASK_TABLE_NAME, new String[] {
				DatabaseHelper.TASK_KEY_ID_NAME, 
				DatabaseHelper.TASK_KEY_TASKID_NAME, 
				DatabaseHelper.TASK_KEY_TITTLE_NAME,
				DatabaseHelper.TASK_KEY_TASKMSG_NAME,
				DatabaseHelper.TASK_KEY_TYPE_NAME, 
				DatabaseHelper.TASK_KEY_TIME_NAME,
				DatabaseHelper.TASK_KEY_DONE_NAME}, checkParam, null, null, null, null);
		
		List<TaskObject> listObject = new ArrayList<TaskObject>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()){
			listObject.add(new TaskObject(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		close();
		return  listObject;
	}
	
	//数据库打开函数
	public boolean open() {
		databaseHelper = new DatabaseHelper(this.context);
		try {
			sqliteDatabase = databaseHelper.getWritableDatabase();
		} catch (Exception e) {
			sqliteDatabase = databaseHelper.getReadableDatabase();
			writable = false;
		}
		
		return writable;
	}	
}
