package f.x.exception;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import f.x.AppManager;
import f.x.sdk.ui.ErrorActivity;
import f.x.tools.FileTools;

/**
 * Crash handler that turns a throwable and its direct cause into a plain-text report, saves it
 * with FileTools.logPrinter and shows it in ErrorActivity, then ends this process; the error screen
 * starts in a new one.
 */
public class DBUncaughtException implements Thread.UncaughtExceptionHandler{

	private Context mContext = null;

	public DBUncaughtException(Context context) {
		this.mContext = context;
	}

	private void crash() {
		AppManager.getAppManager().exitApp();	
	}

	/**
	 * 将Exception作为当前线程的未捕获异常处理<br/>
	 * 
	 * @param e
	 *            can be a RuntimeException or a customized Exception<br/>
	 *            可以是RuntimeException或者自定义的Exception
	 */
	public void uncaughtException(Exception e) {
		// Sends a caught exception through the same report path as a crash, charged to the calling
		// thread.
		uncaughtException(Thread.currentThread(), e);
	}

	/**
	 * Exception发生后抓取异常信息<br/>
	 * 并打开错误报告界面
	 * 
	 * @param thread
	 * @param e
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread,
	 *      java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		
		Log.v("DBUncaughtException", "DBUncaughtException DBUncaughtException...");
		// A null throwable gives no report, no log entry and no activity launch.
		if (e != null) {  
			Log.e("UncaughtException", String.valueOf(e.getMessage()));  
			StringBuilder reportBuf = new StringBuilder();  
			String msg = e.getMessage();

			if (msg != null) {  
				reportBuf.append(msg);  
			}
			// append separator lines  
			reportBuf.append("\r\n"); 
			// the exception throws thread message
			reportBuf.append(thread.getName() + " Trace: " + "\r\n");
			// prefill with simple exception infos.  
			StackTraceElement[] traces = e.getStackTrace();  
			if (traces != null) {  
				for (StackTraceElement element : traces) {  
					String line = element.toString();  
					if (line != null) {  
						reportBuf.append(line);  
					}  
					reportBuf.append("\r\n");
				}  
			}
			reportBuf.append("Cause: ");

			// Only the immediate cause is reported; deeper causes in the chain are not walked.
			Throwable causeInfo = e.getCause();  
			if (causeInfo != null) {  
				String tmp = causeInfo.toString();  
				if (tmp != null) {  
					reportBuf.append(tmp);  
				}  
			}		
			reportBuf.append("\r\nCause Stack:\r\n");  

			Throwable cause = e.getCause();  
			if (cause != null) {  
				StackTraceElement[] causeTrace = cause.getStackTrace();  
				if (causeTrace != null) {  
					for (StackTraceElement element : causeTrace) {  
						String line = element.toString();  
						if (line != null) {  
							reportBuf.append(line);  
						}  
						reportBuf.append("\r\n");  
					}  
				}  
			}						  
			Log.i("UncaughtException", reportBuf.toString());
			// The report goes to logcat and a file before the activity starts, so it is kept even
			// if the launch fails.
			FileTools.logPrinter(reportBuf.toString());
			// ErrorActivity reads the report from the "REPORT_CONTENT" extra.
			Intent intent = new Intent(this.mContext, ErrorActivity.class);
			// mContext may be the application, which needs a new task to start an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("REPORT_CONTENT", reportBuf.toString());
			this.mContext.startActivity(intent);
			Log.e("UncaughtException", "end");
			crash();
		}
	}
	
}
