/*
 * Copies text to and reads text from the system clipboard through the current activity, running
 * clipboard access on the UI thread. A paste stores its text in the static msg, which
 * clipboardPaste returns and getClipboardPaste can read later.
 */
package f.x.ndk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import f.x.AppManager;

public class DBClipboard {
	static final String DBClipboardLabel="DBClipboardLabel";
	public static String msg = "";
	
@SuppressLint("NewApi")
public static void clipboardCopy(final String text){
	
	// With no current activity, the copy is silently skipped.
	final Activity activity=AppManager.getAppManager().getCurActivity();
	
	if (null!=activity) {
		try
		{
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				//将文本内容放到系统剪贴板里。
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				if (null!=cmb) {
					ClipData clip = ClipData.newPlainText(DBClipboardLabel, text);
					cmb.setPrimaryClip(clip);
				}
			}
		});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}

@SuppressLint("NewApi")
public static String clipboardPaste(){

	// Reset first so a paste that finds no text leaves an empty string.
	msg = "" ;
	Log.e("DBClipboard", "clipboardPaste enter");
	final Activity activity=AppManager.getAppManager().getCurActivity();
	if (null!=activity) {
		try
		{
			// runOnUiThread runs the task at once when called on the UI thread. From any other
			// thread it is queued, so the return below may still be "" and getClipboardPaste gives
			// the value once the task has run.
			activity.runOnUiThread(new Runnable() {				
			@Override
			public void run() {
				//读取系统剪贴板中的文本
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				if(cmb != null)
				{
					ClipData clip = cmb.getPrimaryClip();
					if (clip != null) {
						// Only the first clip item is read; an item with no text leaves msg empty.
						ClipData.Item itemAt = clip.getItemAt(0);

				        // Gets the clipboard as text.
						if (itemAt.getText() != null) {
							msg = itemAt.getText().toString();
							Log.e("DBClipboard", "clipboardPaste end2 msg is : " + msg);
			            }
					}
				}
			}
		});
		}catch (Exception e) {
		}
	}
	
	return msg;
}
public static String getClipboardPaste()
{
	return msg;
}
}
