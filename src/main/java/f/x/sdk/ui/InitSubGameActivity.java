/*
 * Brings a sub-game's bundled resources up to date on storage before the game continues. initGame
 * runs the subclass's initSetting, then initRes compares the version numbers in the asset v.json
 * and v2.json with those in the resource directory on storage. If the assets are newer,
 * readyForCopy checks free space, prepares the directory and loads a file list. copyRes2SD then
 * walks that list one entry at a time, each entry on a fresh thread, and shows a percentage in
 * textView2. The five fields below the list reader are shared by these threads, and subGamePath
 * must be set first because it prefixes every asset path and the target directory.
 */
package f.x.sdk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import f.x.AppManager;
import f.x.R;
import f.x.api.CopyFileListener;
import f.x.tools.DBLog;
import f.x.tools.FileTools;
import f.x.tools.JsonTools;
import f.x.tools.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses provide initSetting, which initGame calls before any version check.
 */
public abstract class InitSubGameActivity extends BaseActivity {

	protected String subGameMark = null;
	/**
	 * Used as a prefix for every asset lookup and inserted between the game directory and the
	 * resource directory name in the target path.
	 */
	protected String subGamePath = null;
	
	
	@SuppressWarnings("deprecation")
	private void copyRes2SD(final String path) {
		// Each call handles the single entry named by path and then calls copyRes2SD for the next
		// entry from a callback, so entries are processed in list order and one at a time, with
		// fileIndex pointing at the current one.
		new Thread() {

			public void run() {

				AssetManager assetManager = getAssets();

				// getGameResDirHelper ends with a separator, so the list entry is appended
				// directly to form the target path.
				String toPath = getGameResDirHelper() + path;
		
				// the next entry starting with this one means this entry is a directory
				if (fileIndex + 1 < assetsFilesList.size()
						&& assetsFilesList.get(fileIndex + 1).startsWith(
								assetsFilesList.get(fileIndex))) {

					File dirFile = new File(toPath);
					// mkdir creates only the last path component, so it relies on the parent
					// having been made by an earlier list entry or by mkdirs in readyForCopy.
					if (!dirFile.exists()) {
						dirFile.mkdir();
					}
					fileIndex++;
					if (fileIndex < assetsFilesList.size()) {

						DBLog.v(fileIndex + "");
						copyRes2SD(assetsFilesList.get(fileIndex));
					} else {
						finishCopyCallBack();
					}

				} else {
					// An entry with no child after it is copied as a file when the asset exists;
					// otherwise it is treated as an empty directory.
					if (existsFileInAssestHelper(assetManager, path)) {
						try {
							
							// FileTools.copyFile reports back through this listener: onFinish
							// advances to the next entry, onError retries the same one, and update
							// feeds the progress text.
							FileTools.copyFile(OpenAssetsHelper(path),
									toPath,
									new CopyFileListener<String>() {

										@Override
										public void onCreate(int totalToCopy,
												String dest) {
										}

										@Override

										public void onError(
												String errorMsg) {
											
											// errorCount counts failures over the whole run and is
											// not reset by a later successful copy.
											errorCount++;

											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// After more than 15 failures in total, it
													// relaunches the app's launch activity with
													// CLEAR_TOP and ends the process; below that it only
													// shows a toast that includes the count.
													if (errorCount > 15) {
														Toast.makeText(
																getApplicationContext(),
																"\ufffd\ufffd\u02bc\ufffd\ufffd\u02a7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f7\ufffd\ufffd",
																Toast.LENGTH_SHORT)
																.show();
														Intent i = getBaseContext()
																.getPackageManager()
																.getLaunchIntentForPackage(
																		getBaseContext()
																				.getPackageName());
														i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														startActivity(i);
														Cocos2dxHelper
																.terminateProcess();
													} else {
														Toast.makeText(
																getApplicationContext(),
																"\ufffd\ufffd\u02bc\ufffd\ufffd\u02a7\ufffd\u0723\ufffd+"
																		+ errorCount
																		+ "\ufffd\u03a3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00b3\ufffd\ufffd\u0521\ufffd\ufffd\ufffd\ufffd\u053a\ufffd...",
																Toast.LENGTH_SHORT)
																.show();
													}

												}
											});
											// The retry reuses fileIndex unchanged. This check
											// runs on the copy thread, so the 16th failure stops
											// retrying even before the posted restart runs.
											if (errorCount <= 15) {
												copyRes2SD(assetsFilesList
														.get(fileIndex));
											}
										}

										@Override
										public void onFinish(
												String destPath) {
											DBLog.e("" + destPath);
											DBLog.e(""+ fileIndex);
											// Advancing here, on the copy thread, is what lets the
											// next entry start only after this one is fully
											// written.
											fileIndex++;
											if (fileIndex < assetsFilesList
													.size()) {

												copyRes2SD(assetsFilesList
														.get(fileIndex));
											} else {
												finishCopyCallBack();
											}
										}

										@Override
										public void update(
												final long copyedSize,
												final String dest) {
									
											// copySize is a running total over every file, written
											// here on a copy thread and read in the posted
											// runnable on the UI thread.
											copySize += copyedSize;
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													TextView txt = findViewById(R.id.textView2);
													if (txt != null) {
														DBLog.e("resSizeInAssets:" + resSizeInAssets);
														DBLog.e("copyedSize" + copyedSize);
														// Percent of the size read from the version file,
														// over all files copied so far. For example, 512 of
														// 1024 bytes gives 50. Anything above 99 shows as 100.
														double progress = copySize*100.0/resSizeInAssets;
														DBLog.e(""+progress);
														// If resSizeInAssets is 0, any positive copySize
														// gives Infinity, which this clamp shows as 100.
														if(progress>99){
															progress = 100;
														}
														txt.setText(getResources()
																.getString(
																		R.string.unzipRes)
																+ (int)progress + "%");
													}

												}
											});
										}
									});
						} catch (IOException e) {

							e.printStackTrace();
						}

					} else {
						// The entry is not a file in assets, so only its directory is created
						// before moving on.
						DBLog.e(" a empty dir");
						File file = new File(toPath);
						
						if (!file.exists()) {
							file.mkdir();
						}
				
						fileIndex++;
						if (fileIndex < assetsFilesList.size()) {

							DBLog.e(""+ fileIndex);
							copyRes2SD(assetsFilesList.get(fileIndex));
						} else {
							finishCopyCallBack();
						}
					}

				}
			}
		}.start();

	}

	private boolean existsFileInAssestHelper(AssetManager assetManager,
			String path) {

		// Looks under the sub-game's asset folder, so callers pass paths relative to subGamePath.
		return FileTools.existsFileInAssest(assetManager, subGamePath+path);
	}

	private InputStream OpenAssetsHelper(String path) throws IOException {

		return getAssets().open(subGamePath + path);
	}

	/**
	 * It is called from a copy thread after the last entry, or from the UI thread when the list is
	 * empty. Only the text update is posted to the UI thread; enterUpdateActivity runs on
	 * whichever thread called.
	 */
	private void finishCopyCallBack() {
		finishCopyProgress();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TextView txt = findViewById(R.id.textView2);
				if (txt != null) {

					txt.setText(getResources().getString(R.string.unzipRes)
							+ "100%");
				}
				

			}
		});
		enterUpdateActivity();
	}

	/**
	 * Reads the file list named in the setting info from this sub-game's assets on a background
	 * thread. A missing list or bad JSON leaves assetsFilesList unchanged, and with no entries the
	 * copy finishes at once.
	 */
	private void getAssetsFilesListMain() {
		new Thread() {
			public void run() {

				try {

					// The asset name of the list and the JSON array member that holds it both come
					// from the setting info.
					JSONObject json = JsonTools
							.inputStream2Json(OpenAssetsHelper(AppManager
									.getAppManager().getSettingInfo()
									.getFileListName()));

					if (json != null) {

						try {
							JSONArray jsonArray = json.getJSONArray(AppManager
									.getAppManager().getSettingInfo()
									.getFileListNameMember());
							int count = jsonArray.length();
							for (int i = 0; i < count; i++) {
								DBLog.v(Integer.toString(i));
								assetsFilesList.add(jsonArray.getString(i));

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
								
				// The first entry is started from the UI thread, and copyRes2SD moves the work
				// back onto its own thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// An empty list has nothing to copy and goes straight on.
						if (fileIndex < assetsFilesList.size()) {
							copyRes2SD(assetsFilesList.get(fileIndex));
						} else {
							finishCopyCallBack();
						}
					}
				});

			};
		}.start();

	};
	private ArrayList<String> assetsFilesList = new ArrayList<String>();
	private int fileIndex = 0;
	/**
	 * Set by getResSizeInAssets and used as the denominator of the progress percentage.
	 */
	long resSizeInAssets = 0;
	long copySize = 0;
	int errorCount = 0;
	/**
	 * Builds game dir + subGamePath + resource dir name + separator. It is the root of every
	 * copied entry, and the place where the storage copies of v.json and v2.json are looked up.
	 */
	private String getGameResDirHelper() {
		return AppManager.getAppManager().getSettingInfo().getGameDir()
				+ this.subGamePath
				+ AppManager.getAppManager().getSettingInfo()
						.getGameResDirName() + File.separatorChar;
	}

	/**
	 * Reads "size" from v2.json when the assets have it, else from v.json. It gives 0 when the
	 * file, the JSON or the field is missing or empty, and stores the result in resSizeInAssets.
	 */
	private long getResSizeInAssets() {
		String jsonName = "v.json";
		if (existsFileInAssestHelper(getAssets(), "v2.json")) {

			jsonName = "v2.json";
		}
		long size = 0;
		if (existsFileInAssestHelper(getAssets(), jsonName)) {

			try {

				JSONObject json = JsonTools
						.inputStream2Json(OpenAssetsHelper(jsonName));

				if (json != null) {
					String result = json.getString("size");
					if (result != null && !"".equals(result)) {
						size = Long.parseLong(result);
					}
				}

			} catch (IOException e) {

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return resSizeInAssets = size;
	}

	@SuppressWarnings("unused")
	@Deprecated
	private int getResVersionInAssets() {
		int version = 0;
		String jsonName = null;
		if (existsFileInAssestHelper(getAssets(), "v2.json")) {

			jsonName = "v2.json";
		} else {
			if (existsFileInAssestHelper(getAssets(), "v.json")) {

				jsonName = "v.json";
			}
		}
		if (jsonName != null) {

			try {

				JSONObject json = JsonTools
						.inputStream2Json(OpenAssetsHelper(jsonName));

				if (json != null) {
					String result = json.getString("version");
					if (result != null && !"".equals(result)) {
						version = Integer.parseInt(result);
					}
				}

			} catch (IOException e) {

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return version;
	}

	/**
	 * true reads v.json and false reads v2.json, with no fallback between them, so a package
	 * without v2.json yields 0 for false.
	 */
	private int getResVersionInAssets(Boolean isSmallPackage) {
		String jsonName="";
		if (isSmallPackage) {

			jsonName = "v.json";
		} else {
				jsonName = "v2.json";
			
		}
		int version = 0;
		if (existsFileInAssestHelper(getAssets(), jsonName)) {
			try {

				JSONObject json = JsonTools
						.inputStream2Json(OpenAssetsHelper(jsonName));

				if (json != null) {
					String result = json.getString("version");
					if (result != null && !"".equals(result)) {
						version = Integer.parseInt(result);
					}
				}

			} catch (IOException e) {

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return version;
	}

	/**
	 * true reads v2.json and false reads v.json from the resource directory; an absent file gives
	 * 0.
	 */
	private int getResVersionInSDCard(boolean isFull) {
		String path = getGameResDirHelper();
		String jsonName = "v.json";
		if (isFull) {

			jsonName = "v2.json";
		}
		path += jsonName;
		File file = new File(path);
		int version = 0;
		if (file.exists()) {

			try {

				JSONObject json = JsonTools.inputStream2Json(new FileInputStream(
						file));

				if (json != null) {
					String result = json.getString("version");
					if (result != null && !"".equals(result)) {
						version = Integer.parseInt(result);
					}
				}

			} catch (IOException e) {

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return version;

	}

	/**
	 * A package counts as small when its assets have no v2.json.
	 */
	private Boolean isSmall() {

		if (existsFileInAssestHelper(getAssets(), "v2.json")) {
			return false;
		}
		return true;
	}

	private void readyForCopy() {

		// Without v.json in the assets, it returns at once, before any size check or copy.
		if (!existsFileInAssestHelper(getAssets(), "v.json")) {
			return;
		}

		// Bytes become whole megabytes by integer division: 5,500,000 / 1024 = 5371, and 5371 /
		// 1024 = 5.
		int needSize = (int) (getResSizeInAssets() / 1024 / 1024);

		if (needSize > FileTools.getAvailaleSize(getApplicationContext())) {

			showDiskpaceNoEnough(needSize
					- FileTools.getAvailaleSize(getApplicationContext()));
		} else {

			String resDir = getGameResDirHelper();
			// A .nomedia file makes the Android media scanner skip the resource directory.
			String path = getGameResDirHelper() + ".nomedia";
			File file = new File(path);
			File resFolder = new File(resDir);
			if (!resFolder.exists()) {

				// mkdirs makes the whole chain, so the per-entry mkdir calls later only need one
				// new level.
				resFolder.mkdirs();
			}
			if (!file.exists()) {

				try {
					file.createNewFile();
				} catch (IOException e) {

					DBLog.e("\ufffd\ufffd\ufffd\ufffdnomediaFile\u02a7\ufffd\ufffd");
				}
			}
		
			getAssetsFilesListMain();

		}

	}

	/**
	 * The first listener reruns initRes, which checks the versions and free space again. The
	 * second is BaseActivity's end-game listener.
	 */
	private void showDiskpaceNoEnough(double needSize) {
		String msg = String.format(
				"\ufffd\u6d22\ufffd\u8c78\ufffd\u057c\u4cbb\ufffd\u38e8SD\ufffd\ufffd\ufffd\u06b4\u6cbb\ufffd\u38ec\ufffd\ufffd\ufffd\ufffdSD\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd\u03f7\u0524\ufffd\ufffd\ufffd\u3e7b\ufffd\ufffd\ufffd\ufffd\u0534\ufffd\u057c\u4863\ufffd\ufffd\ufffd\ufffd\ufffd\u03b0\ufffd\u05f0\ufffd\ufffd\u053c\ufffd\ufffd\ufffd\ufffd\u04aa%1$s M\ufffd\ufffd\ufffd\u033f\u057c\u48e1",
				1.0 * needSize);
		confirm(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				initRes();
			}
		}, new BaseActivity.endGameOnClickListener(), "\ufffd\ufffd\u02be",
				msg, "\ufffd\ufffd\ufffd\ufffd", "\ufffd\u02f3\ufffd");
	}

	/**
	 * Reached after copying or when no copy is needed. It handles crash logs first and then takes
	 * the wake lock.
	 */
	public void enterUpdateActivity() {
		checkIsCrashed();
		AppManager.getAppManager().acquireWakeLock();

	}

	/**
	 * Copies when either asset version is higher than the matching storage version. For example,
	 * asset v.json 12 against storage v.json 10 copies. Missing files count as 0, so a first run
	 * with any positive asset version copies.
	 */
	private void initRes() {

		int vInAssets = getResVersionInAssets(true);
		
		int vAssets2 = getResVersionInAssets(false);
		int vInsdCard = getResVersionInSDCard(false);
		int vsd2 = getResVersionInSDCard(true);
		DBLog.e("getResVersionInAssets" + vInAssets+"+"+vAssets2+"getResVersionInSDCard()"+ vInsdCard+"+"+vsd2);
		if (vInAssets > vInsdCard || vAssets2>vsd2) {

			readyForCopy();
		} else {

			enterUpdateActivity();
		}
	}

	@Override
	public void initGame() {

		initSetting(false);
		initRes();
	}

	public abstract void initSetting(boolean isexit);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		// The spinner turns about its own centre for one second and plays twice because of
		// setRepeatCount(1). onAnimationEnd then restarts it on the same view, so it keeps
		// turning.
		Animation rotateAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(1);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				findViewById(R.id.loading).startAnimation(animation);
			}
		});
		findViewById(R.id.loading).startAnimation(rotateAnimation);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		AppManager.getAppManager().releaseDBWakeLock();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are consumed here, so these keys cannot leave the screen during setup.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BACK:
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppManager.getAppManager().releaseDBWakeLock();

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getAppManager().acquireDBWakeLock();
	}

	/**
	 * Returns true if any file that FileTools.refreshFileList gives for dirPath ends in .dmp. A
	 * null list gives false.
	 */
	public boolean checkHasDmp(String dirPath) {
		boolean result=false;
		
		ArrayList<File> files=FileTools.refreshFileList(dirPath);
		if(files!=null){
			for(int i=0;i<files.size();i++){
				
				File file=files.get(i);
				String fileName=file.getName();
				if(fileName.endsWith(".dmp")){
					DBLog.e(fileName);
					result=true;
					
				}
			}
			
		}else{
		
			return false;
		}
		return result;
	}
	/**
	 * Acts only when the "crash" preference in Cocos2dxPrefsFile is "1" and the log directory
	 * holds a .dmp file. It then zips every listed log file into the game directory under the
	 * setting's zip name. It returns false in every case.
	 */
	public boolean checkIsCrashed(){

		SharedPreferences pref=getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
		String isCrashed=pref.getString("crash", "");
		 String logDir = AppManager.getAppManager().getSettingInfo()
					.getLogDirName();		
		 String logDirPath=AppManager.getAppManager().getSettingInfo().getGameDir()+logDir+File.separatorChar;
		if(isCrashed!=null&&"1".equals(isCrashed)&&checkHasDmp(logDirPath)){
			

		   try{
			   ArrayList<File> needZipFiles=FileTools.refreshFileList(logDirPath);
				
				AppManager.getAppManager().getSettingInfo().getLogFileName();
				String logZipName =AppManager.getAppManager().getSettingInfo().getLogZipName();
				logZipName=AppManager.getAppManager().getSettingInfo().getGameDir()+logZipName;
				ZipUtils.zipFiles(needZipFiles, new File(logZipName));
				DBLog.e("zipFile"+logZipName);
				File dir=new File(logDirPath);
				if(dir.exists()){
					// The log directory is deleted only after zipFiles returns, because an
					// exception skips straight to the catch and leaves the logs in place.
					FileTools.delete(dir);
				}
				
				
		   }catch(Exception e){
			   e.printStackTrace();
		   }
		
		}
		
		return false ;
	
	}
}
