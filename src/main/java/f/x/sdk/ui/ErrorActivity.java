/*
 * Collects the game's log files into a zip, uploads the zip together with device and game details,
 * and then closes itself. onCreate copies optional intent extras into AppManager's settings before
 * anything reads them, then calls getZip on the UI thread. getZip zips the log directory and, if
 * that works, posts the zip asynchronously. Both upload callbacks return to the UI thread to
 * delete and recreate the log directory, hide the loading dialog and finish. If zipping fails or
 * no zip appears, the activity finishes at once.
 */
package f.x.sdk.ui;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import f.x.AppManager;
import f.x.api.NetCallbackListener;
import f.x.pojo.FormFile;
import f.x.tools.FileTools;
import f.x.tools.SocketHttpRequester;
import f.x.tools.ZipUtils;
import f.x.tools.net.NetTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ErrorActivity extends BaseActivity{
	StringBuilder reportContent;
	@Override
	public void initGame() {
	
	}
	
	/**
	 * Deletes the whole log directory with its contents and recreates it empty, so the next run
	 * starts without the uploaded logs. It then closes the loading dialog and the activity.
	 */
	private void delLogDir(String dirPath){
		File dir = new File(dirPath);
		if(dir.exists()){
			FileTools.delete(dir);
		}
		dir.mkdirs();
		hideLoading();
		errorAlert();
	}
	
	private void errorAlert(){
		Log.e("ErrorActivity", "ErrorActivity::errorAlert...");
		// No dialog is shown here; the method only logs and finishes.
		finish();
	}
	
	private String getPassPort(){
		SharedPreferences sp = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
		return sp.getString("pp", "");
	}
	
	/**
	 * Reads from the same "Cocos2dxPrefsFile" preferences as getPassPort. A missing key gives an
	 * empty string, so each upload field below is at worst empty.
	 */
	private String getValueFromUserDefine(String key){
		SharedPreferences sp = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
		return sp.getString(key, "");
	}
	
	private void getZip() throws IOException {
		Log.e("ErrorActivity", "getZip");
		showLoading("正在收集错误日志.....");
		Log.e("ErrorActivity", "getZip2");
		String logDir=AppManager.getAppManager().getSettingInfo().getLogDirName();
		// Paths are joined by plain concatenation, so getGameDir must end with a separator for the
		// log directory to land inside it.
		final String fileName=AppManager.getAppManager().getSettingInfo().getGameDir()+logDir;
		Log.e("ErrorActivity", "ziping");
		boolean isOk = true;
		ArrayList<File> fileList = FileTools.refreshFileList(fileName);
		
		String logZipName=AppManager.getAppManager().getSettingInfo().getLogZipName();
		// The zip path is built the same way: the game directory plus the zip name, with no
		// separator added.
		final String logZipPathName=	AppManager.getAppManager().getSettingInfo().getGameDir()+logZipName;
		final File logZip = new File(logZipPathName);
		try {
			Log.e("ErrorActivity", "zipFile"+logZipName+".zip");
			// If zipping fails, isOk becomes false and the upload below is skipped, so delLogDir
			// is never reached and the logs are kept.
			ZipUtils.zipFiles(fileList, logZip);
		} catch (Exception e) {
			e.printStackTrace();
			isOk = false;
		}

		Log.e("ErrorActivity", "isOk=" + isOk);
		Log.e("ErrorActivity", "fileName=" + fileName);
		Log.e("ErrorActivity", "logZipPathName=" + logZipPathName);
		if (!isOk || !logZip.exists()) {
			// Nothing to upload: the loading dialog closes and the activity finishes.
			hideLoading();
			errorAlert();
			return;
		}
		String upLoadFileUrl = AppManager.getAppManager().getSettingInfo().getUpLoadFileUrl();
		// 上传参数
		Map<String, String> params = new HashMap<String, String>();
		// All whitespace is stripped from the model name, e.g. "A B 1" becomes "AB1".
		String mobile = android.os.Build.MODEL.replaceAll("\\s*", "");
		params.put("mobile", mobile);
		int netType = 0;
		try {
			// If the lookup throws, the network type stays 0.
			netType = NetTools.getNetConnectionType(this);
		} catch (Exception e) {
		}
		params.put("game_mark", "" + getValueFromUserDefine("game_mark"));
		params.put("imei", "" + getValueFromUserDefine("imei"));
		params.put("provider", "" + getValueFromUserDefine("provider"));
		params.put("brand", "null");
		params.put("mobile", "" + getValueFromUserDefine("mobile"));
		params.put("net", "" + netType);
		params.put("app_v", "" + getValueFromUserDefine("app_v"));
		// Two keys are joined with a comma, e.g. res1_v "12" and res2_v "5" give "12,5". If both
		// are missing, the value is just ",".
		params.put("res_v", getValueFromUserDefine("res1_v") + "," +getValueFromUserDefine("res2_v"));
		params.put("lib_v", "" + getValueFromUserDefine("lib_v"));
		params.put("os", "" + getValueFromUserDefine("os"));
		params.put("os_v", "" + getValueFromUserDefine("os_v"));
		params.put("cpu_t", "" + getValueFromUserDefine("cpu_api"));
		params.put("ram", "null");
		params.put("rom", "null");
		String passport = getPassPort();
		if (passport == null) {
			params.put("account", "null");
		} else {
			params.put("account", passport);
		}
		FormFile formFile = new FormFile(logZip.getName(), logZip, "file",
				"application/octet-stream");
		if (isOk) {
			if(logZip.exists()){
				Log.e("ErrorActivity", "ziping");
				SocketHttpRequester.postAsy(upLoadFileUrl, params, formFile, new NetCallbackListener<String>() {
					@Override
					public void onCreate(String bean) {
						Log.e("ErrorActivity", "upLoading.....onCreate=" + bean);
					}
					@Override
					public void onFinish(String bean) {
						Log.e("ErrorActivity", "onFinish=" + bean);
						// The zip is deleted only after a finished upload and stays on disk after
						// an error. The log directory is cleared in both cases.
						logZip.delete();
						// delLogDir dismisses a dialog and finishes the activity, which is UI
						// work, so it goes through runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								delLogDir(fileName);
							}
						});
					}
					@Override
					public void onError(String error) {
						Log.e("ErrorActivity", "onError=" + error);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								delLogDir(fileName);
							}
						});
					}
				});
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
			Log.v("ErrorActivity", "ErrorActivity::onCreate...");
			AppManager.getAppManager().getSettingInfo().setContext(getApplicationContext());
			String gameDocFullPath=getIntent().getStringExtra("GAME_DOC_NAME");
			// Each extra is applied only when present and non-empty; otherwise the setting keeps
			// its current value.
			if(gameDocFullPath!=null&&!gameDocFullPath.equals("")){
				File file = new File(gameDocFullPath);
				Log.e("ErrorActivity",""+gameDocFullPath);
				Log.e("ErrorActivity",""+file.getName());
				String gameDocName=file.getName();
				AppManager.getAppManager().getSettingInfo().setGameDocName(gameDocName);
			}
			
			String uploadUrl=getIntent().getStringExtra("UPLOAD_LOG_FILE_URL");
			if(uploadUrl!=null&&!uploadUrl.equals("")){
				AppManager.getAppManager().getSettingInfo().setUpLoadFileUrl(uploadUrl);
			}

			String logDir=getIntent().getStringExtra("LOG_DIR_NAME");
			if(logDir!=null&&!logDir.equals("")){
				AppManager.getAppManager().getSettingInfo().setLogDirName(logDir);
			}

			String logZipName=getIntent().getStringExtra("LOG_ZIP_NAME");
			if(logZipName!=null&&!logZipName.equals("")){
				AppManager.getAppManager().getSettingInfo().setLogZipName(logZipName);
			}
			// super.onCreate runs only after the settings are filled, and getZip, called next,
			// reads those settings to find the log directory, zip name and upload URL.
			super.onCreate(savedInstanceState);
			try {
				getZip();
			} catch (IOException e) {
				// If getZip throws an IOException, the activity finishes without uploading.
				errorAlert();
				e.printStackTrace();
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
