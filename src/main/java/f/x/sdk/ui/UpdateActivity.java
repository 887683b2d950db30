/*
 * Base activity that picks how to load the game's native library, starts the game, and holds a
 * wake lock while it is in the foreground. initGame runs initPlatform and then soVersionCheck.
 * soVersionCheck compares a version stored in shared preferences with one in the activity's
 * manifest meta-data. Using that result and MD5 checksums, it loads the library by name, loads it
 * by path from the app's libs directory, or first copies a differing file from the game library
 * directory on a background thread and checks again. Both load paths end in enterGame.
 */
package f.x.sdk.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import f.x.AppManager;
import f.x.api.CopyFileListener;
import f.x.api.UpdateImpl;
import f.x.pojo.UpdateResult;
import f.x.tools.DBLog;
import f.x.tools.FileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public abstract class UpdateActivity extends BaseActivity implements UpdateImpl {

	public UpdateResult updateResult;
	public ProgressDialog downloadBar;
		

	/**
	 * Passes the APK at apkPath to the system installer through an ACTION_VIEW intent with the
	 * package-archive MIME type and a file URI.
	 */
	protected void installUpdate(String apkPath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)),"application/vnd.android.package-archive");
        startActivity(intent);
    }
	
	/**
	 * Loads by absolute file path, while systemLoadLibrary resolves a library name. Both call
	 * enterGame afterwards, so the game starts only after the load returns without throwing.
	 */
	private void DBLoadLibrary(String path){
		System.load(path);
		enterGame();
	}
	
	private void systemLoadLibrary(String name){
		System.loadLibrary(name);
		enterGame();
	}
	
	/**
	 * Takes AppManager's general wake lock. This is separate from the DB wake lock that the
	 * lifecycle methods acquire and release.
	 */
	public void enterGame(){
		AppManager.getAppManager().acquireWakeLock();
	}
	
	@Override
	public void initGame(){
		initPlatform();
		soVersionCheck();		
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().acquireDBWakeLock();
	}
	
    @Override
    protected void onResume() { 
        super.onResume();
        AppManager.getAppManager().acquireDBWakeLock();
    }
    
    @Override
    protected void onPause() { 
        super.onPause();
        AppManager.getAppManager().releaseDBWakeLock();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().releaseDBWakeLock();
	}
	
	public String getVersionName(){//获取版本名称，失败时返回默认值
		String versionName = "1.0.0";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Back and Menu are consumed by returning true, so they never reach default handling. Other
	 * keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true only when local is strictly newer, comparing major, minor and patch numerically
	 * in that order. Equal versions give false. For example, 1.2.3 against 1.2.0 gives true, and
	 * 1.2.3 against 1.3.0 gives false. Each string needs at least three dot-separated integers,
	 * otherwise the indexing or parseInt throws.
	 */
	private boolean compareVersionString(String local, String server) {//比较版本号
		DBLog.e("gameVersion" + local + "apkVersion" + server);
		String[] localArray = local.split("\\.");
		String[] serverArray = server.split("\\.");

		if (Integer.parseInt(localArray[0]) > Integer.parseInt(serverArray[0])) {
			return true;
		}else if(Integer.parseInt(localArray[0]) == Integer.parseInt(serverArray[0])){
			if (Integer.parseInt(localArray[1]) > Integer.parseInt((serverArray[1]))) {
				return true;
			}else if(Integer.parseInt(localArray[1]) == Integer.parseInt((serverArray[1]))){
				if (Integer.parseInt(localArray[2]) > Integer.parseInt(serverArray[2])) {
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	protected void soVersionCheck() {
		// With no stored value V_SP is 0.0.0, which is never newer than the manifest version, so
		// the packaged library is loaded by name.
		String V_SP = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString("DB_SO_VERSION", "0.0.0");
		
		ActivityInfo info = null;
		try {
			info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String V_MANIFEST = "0.0.0";
		if (info != null && info.metaData != null) {
			V_MANIFEST = info.metaData.getString("DB_SO_VERSION");
		}
		if (!compareVersionString(V_SP, V_MANIFEST)) {
			systemLoadLibrary(AppManager.getAppManager().getSettingInfo().getSoLibName());
		}else {
			// The stored version is newer, so the library file in the app's libs directory is
			// checked against the copy in the game library directory.
			String nameInApk = AppManager.getAppManager().getSettingInfo().getSoFileName();
			
			String pathInApk = getFilesDir().getAbsolutePath() + File.separatorChar + ".." + File.separatorChar + "libs" + File.separatorChar
					+ nameInApk;
			DBLog.e("so pathInApk : " + pathInApk);
			String md5InApk = FileTools.getFileMD5(pathInApk);
			System.out.println(""+md5InApk);
			
			String pathInSDCard = AppManager.getAppManager().getSettingInfo().getGameLibDir() + nameInApk;
			DBLog.e("so pathInSDCard : " + pathInSDCard);
			String md5InSDCard = FileTools.getFileMD5(pathInSDCard);
			System.out.println(""+md5InSDCard);
			// If getFileMD5 gives an empty string for the game directory copy, the library is
			// loaded by name. Matching checksums mean the libs file is current, and it is loaded
			// by path. Otherwise the game directory file is copied over pathInApk.
			if (md5InSDCard.equals("")) {
				systemLoadLibrary(AppManager.getAppManager().getSettingInfo().getSoLibName());
			}else if(md5InSDCard.equals(md5InApk)) {
				DBLoadLibrary(pathInApk);
			}else{
	    		copySO2AbsolutePath(pathInSDCard, pathInApk);
			}
		}
	}
	
    /**
     * The copy runs on a new thread to keep file I/O off the UI thread. Each listener callback
     * posts its dialog work back through runOnUiThread, because views may only be touched there.
     */
    private void copySO2AbsolutePath(final String pathInSDCard, final String pathInApk){
    	new Thread(){
    		@Override
    		public void run(){
    			FileInputStream in = null;
    			try {
					in = new FileInputStream(pathInSDCard);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
    			FileTools.copyFile(in, pathInApk, new CopyFileListener<String>(){
					@Override
					public void onCreate(final int all, String info) {
						runOnUiThread(new Runnable(){
							@Override
							public void run(){
								showCopyProgress(all);
							}
						});
					}
					@Override
					public void update(final long cur, String info) {
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// cur goes straight to incrementProgressBy, so each update
								// advances the bar by that amount on top of the total set in
								// onCreate.
								copyProgress.incrementProgressBy((int) cur);
							}
						});
					}
					@Override
					public void onFinish(String info) {
						runOnUiThread(new Runnable(){
							@Override
							public void run(){
								// After the copy, soVersionCheck runs again and, with the
								// checksums now matching, loads from pathInApk. The recheck only
								// happens when copyProgress is non-null.
								if (copyProgress != null) {
									copyProgress.dismiss();
									soVersionCheck();
								}
							}
						});
					}
					@Override
					public void onError(String info) {
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								// On a copy error, a confirm dialog offers to rerun soVersionCheck
								// or to end through endGameOnClickListener.
								confirm(new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										soVersionCheck();
									}
								}, new endGameOnClickListener(), "", "", "\ufffd\ufffd\ufffd\ufffd", "");
							}

						});
					}
				});
    		}
    	}.start();
    }
 }
