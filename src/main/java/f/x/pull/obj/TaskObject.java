/*
 * Holds one row of the task table as plain strings. The values are read once from a Cursor and are
 * then read-only. Being Serializable lets a task travel inside an Intent extra, which is how the
 * notifier hands it to its broadcast receiver.
 */
package f.x.pull.obj;

import android.database.Cursor;

import f.x.db.DatabaseHelper;

import java.io.Serializable;

/**
 * task表中的一条任务
 */
public class TaskObject implements Serializable {
	/**
	 * Fixed so that serialized tasks placed in pending intents still read back after the class is
	 * rebuilt.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String taskId;
	private String title;
	private String taskMsg;
	private String type;
	private String time;
	private String done;

	/**
	 * Reads the row the cursor currently points at, so the caller must have moved it onto a row
	 * first. Every column is read as a string, including the id, which the notifier later parses
	 * as an int.
	 */
	public TaskObject(Cursor cursor) {
		id = cursor.getString(cursor.getColumnIndex(DatabaseHelper.TASK_KEY_ID_NAME));
		taskId = cursor.getString(cursor.getColumnIndex(DatabaseHelper.TASK_KEY_TASKID_NAME));
		title = cursor.getString(cursor.getColumnIndex(DatabaseHelper.TASK_KEY_TITTLE_NAME));
		taskMsg = cursor.getString(cursor.getColumnIndex(DatabaseHelper.TASK_KEY_TASKMSG_NAME));
		type = cursor.getString(cursor.getColumnIndex(DatabaseHelper.TASK_KEY_TYPE_NAME));
		time = cursor.getString(cursor.getColumnIndex(DatabaseHelper.TASK_KEY_TIME_NAME));
		done = cursor.getString(cursor.getColumnIndex(DatabaseHelper.TASK_KEY_DONE_NAME));
	}

	public String getId() {
		return id;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getTitle() {
		return title;
	}

	public String getTaskMsg() {
		return taskMsg;
	}

	public String getType() {
		return type;
	}

	public String getTime() {
		return time;
	}

	public String getDone() {
		return done;
	}

	@Override
	public String toString() {
		return "TaskObject [id=" + id + ", taskId=" + taskId + ", title=" + title + ", taskMsg=" + taskMsg
				+ ", type=" + type + ", time=" + time + ", done=" + done + "]";
	}
}
