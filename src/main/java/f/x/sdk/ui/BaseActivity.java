/*
 * Base activity that registers itself with AppManager as the current activity when created,
 * switches to full-screen immersive mode, and lets content extend into display cutouts on Android
 * P and later. Only after that does it call the subclass's initGame. The immersive flags are
 * applied again each time the window regains focus. Subclasses also get helpers: a blocking
 * loading dialog, alert and confirm dialogs, a horizontal copy-progress dialog, and a dbInit chain
 * that checks network, storage and the game directory before calling initGame.
 */
package f.x.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import f.x.AppManager;
import f.x.ndk.api.DBJNIInterface;
import f.x.tools.DBLog;
import f.x.tools.FileTools;
import f.x.tools.net.NetTools;

import java.io.File;

public abstract class BaseActivity extends Activity{
	private final String LOCK_TAG = "DBLOCKED";
	private PowerManager.WakeLock mWakeLock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().setCurActivity(this);
		NavigationBarStatusBar(true);
		// The OS version comes from the native layer as a string, so Integer.parseInt throws if it
		// is not a plain decimal integer; the same holds in NavigationBarStatusBar.
		if (Integer.parseInt(DBJNIInterface.getOSVersion())>= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
		// initGame runs last, so subclasses find the activity already registered and the window
		// already configured.
		initGame();
	}

	public abstract void initGame();
	
	/**
	 * 隐藏虚拟按键和状态栏
	 * @param lhasFocus
	 */
	public void NavigationBarStatusBar(boolean lhasFocus) {
		//隐藏虚拟按键和状态栏，并且activity全屏显示
		if (lhasFocus) {
			// Versions strictly between HONEYCOMB and KITKAT get the single legacy flag. KITKAT
			// and later get the sticky immersive set, which hides the bars again after the user
			// swipes them in. When lhasFocus is false nothing changes.
			if(Integer.parseInt(DBJNIInterface.getOSVersion())>Build.VERSION_CODES.HONEYCOMB && Integer.parseInt(DBJNIInterface.getOSVersion())<Build.VERSION_CODES.KITKAT){
	            getWindow().getDecorView().setSystemUiVisibility(8);
			}else if(Integer.parseInt(DBJNIInterface.getOSVersion())>=Build.VERSION_CODES.KITKAT){
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                    | View.SYSTEM_UI_FLAG_FULLSCREEN
	                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {  
	    super.onWindowFocusChanged(hasFocus);  
	    if(hasFocus) {
	    	DBLog.e("onWindowFocusChanged:true");
	    }else {
	    	DBLog.e("onWindowFocusChanged:false");
	    }
	    // The window regains focus after dialogs or app switches, and the system may have shown
	    // the bars again by then.
	    NavigationBarStatusBar(hasFocus);
	}  

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	// show message
	private ProgressDialog progressDialog;

	/**
	 * Each call creates a new dialog and overwrites the field, so hideLoading can close only the
	 * latest one.
	 */
	public void showLoading(String msg) {
		progressDialog = new ProgressDialog(BaseActivity.this);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void hideLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes a second hideLoading call do nothing.
			progressDialog = null;
		}
	}

	public void alert(DialogInterface.OnClickListener yesListener, String tle,
					  String msg, String yesBtnMsg) {
		new AlertDialog.Builder(this).setTitle(tle).setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(yesBtnMsg, yesListener).show();
	}

	public void confirm(DialogInterface.OnClickListener yesListener,
						DialogInterface.OnClickListener noListener, String tle, String msg,
						String yesBtnMsg, String noBtnMsg) {
		new AlertDialog.Builder(this).setTitle(tle).setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(yesBtnMsg, yesListener)
				.setNegativeButton(noBtnMsg, noListener).show();
	}

	/**
	 * 检查是否联网
	 * 
	 * @return
	 */
	protected boolean checkIsNetWorking() {
		return NetTools.isNetAvailable(BaseActivity.this);
	}

	/**
	 * 检查SD卡状态
	 * 
	 * @return
	 */
	protected boolean checkExternalStorageState() {
		boolean result = true;
		// Only state codes 0 and 2 count as unusable; any other code returns true.
		switch (FileTools.getExternalStorageState()) {
		case 0:
		case 2:
			result = false;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 检查资源路径是否存在 存在:继续 不存在:马上建立
	 * 
	 * @return
	 */
	protected boolean checkGameResDir() {
		boolean result = true;
		// The method returns false only when the directory is missing and mkdir fails. mkdir
		// creates just the last path element, so the parent must already exist.
		File tmpFile = new File(AppManager.getAppManager().getSettingInfo()
				.getGameDir());
		if (!tmpFile.exists()) {
			result = tmpFile.mkdir();
		}
		File tmpFileCheck = new File(AppManager.getAppManager()
				.getSettingInfo().getGameDir());
		if (result && !tmpFileCheck.exists()) {
			result = tmpFileCheck.mkdir();
		}
		return result;
	}

	class endGameOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			endGame();
		}
	}

	public void endGame() {
		// Kills the process at once, so onPause, onDestroy and the other lifecycle callbacks do
		// not run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public ProgressDialog copyProgress;

	public void showCopyProgress(int max) {
		copyProgress = new ProgressDialog(BaseActivity.this);
		copyProgress.setTitle("正在准备数据");
		copyProgress.setMessage("请稍候...");
		copyProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		copyProgress.setCancelable(false);
		copyProgress.show();
		copyProgress.setMax(max);
	}

	public void updateCopyProgress(long progress) {
		if (copyProgress != null) {
			// The long is narrowed to int, so callers must keep progress within int range and
			// within the max given to showCopyProgress.
			copyProgress.setProgress((int) progress);
		}
	}

	public void finishCopyProgress() {
		if (copyProgress != null) {
			copyProgress.dismiss();
		}
	}

	protected void dbInit() {
		// Any failed check stops the chain without a message, and initGame runs only when all
		// three pass.
		if (checkIsNetWorking()) {
			if (checkExternalStorageState()) {
				if (checkGameResDir()) {
					initGame();
				}
			}
		}
	}

	class reTryDBInitOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dbInit();
		}
	}
}
