/*
 * Runs a startup screen that decides whether bundled game resources must be copied from the APK
 * assets to the game resource directory, does the copy, and then moves on. initGame calls the
 * subclass hook initSetting, then initRes compares the version fields of v.json and v2.json in
 * assets with the copies in the resource directory. If either asset version is newer, readyForCopy
 * checks free space, prepares the directory, and getAssetsFilesListMain loads the file list.
 * copyRes2SD then walks that list one entry at a time, using the shared fileIndex, and reports
 * progress into textView2. finishCopyCallBack and enterUpdateActivity are the common exit path.
 */
package f.x.sdk.ui;

import android.content.Context;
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
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InitActivity extends BaseActivity {
	// 加载压缩文件列表
	private ArrayList<String> assetsFilesList = new ArrayList<String>();
	// 加压索引
	private int fileIndex = 0;
	
	/**
	 * Total byte count read from the "size" field of v2.json or v.json by getResSizeInAssets; it
	 * is the divisor for the percentage shown while copying.
	 */
	long resSizeInAssets = 0;
	/**
	 * Running sum of every value passed to the copy listener's update callback, across all files
	 * of the list.
	 */
	long copySize = 0;
	/**
	 * Count of copy errors across the whole run; it is never reset here, so the limit of 15
	 * applies to the run, not to one file.
	 */
	int errorCount = 0;
	/**
	 * 拷贝文件
	 * 
	 * @param fileName
	 */
	private void copyRes2SD(final String fileName) {

		// Every call starts its own thread, and the next entry is copied by calling this method
		// again from the branch that finished. Entries are handled strictly one after another, in
		// list order, through fileIndex.
		new Thread() {
			@Override
			public void run() {

				AssetManager am = getAssets();
				String des = AppManager.getAppManager().getSettingInfo()
						.getGameResDir() + fileName;

				// An entry counts as a directory when the next entry in the list starts with it.
				// For example, with ["res", "res/a.png"], "res" is made as a directory and
				// "res/a.png" is then copied. mkdir makes only one level, so a parent must appear
				// earlier in the list.
				if (fileIndex + 1 < assetsFilesList.size()
						&& assetsFilesList.get(fileIndex + 1).startsWith(
								assetsFilesList.get(fileIndex))) {
					// 目录
					File dirFile = new File(des);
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
				} else if (FileTools.existsFileInAssest(am, fileName)) {

					try {

						FileTools.copyFile(am.open(fileName), des,
								new CopyFileListener<String>() {

									@Override
									public void onCreate(int size,
											String desName) {
									}

									@Override
									public void onError(String msg) {

										// Up to 15 errors are retried by copying the same entry
										// again, since fileIndex is not advanced. On the 16th
										// error, a toast is shown, the app's launch intent is
										// restarted with CLEAR_TOP, and the process is ended.
										errorCount++;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (errorCount > 15) {
													Toast.makeText(getApplicationContext(),
																	"\ufffd\ufffd\u02bc\ufffd\ufffd\u02a7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f7\ufffd\ufffd",	Toast.LENGTH_SHORT).show();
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
													Toast.makeText(getApplicationContext(),
																	"\ufffd\ufffd\u02bc\ufffd\ufffd\u02a7\ufffd\u0723\ufffd+"	+ errorCount+ "\ufffd\u03a3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00b3\ufffd\ufffd\u0521\ufffd\ufffd\ufffd\ufffd\u053a\ufffd...",
																	Toast.LENGTH_SHORT).show();
												}
											}
										});
										// This check runs on the copy thread right after the UI
										// runnable is posted, so no retry starts once the restart
										// path is chosen.
										if (errorCount > 15){
											return;
										}
										copyRes2SD(assetsFilesList.get(fileIndex));
									}

									@Override
									public void onFinish(String path) {
										DBLog.e(path + "");
										DBLog.e(fileIndex + "");
										// The next entry only starts after this file has finished,
										// which keeps copies sequential. Passing the end of the
										// list goes to the finish path.
										fileIndex++;
										if (fileIndex < assetsFilesList.size()) {
											copyRes2SD(assetsFilesList.get(fileIndex));
										} else {
											finishCopyCallBack();
										}
									}
									@Override
									public void update(final long copyedSize, String name) {
										copySize += copyedSize;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												TextView txt = findViewById(R.id.textView2);
												if (txt != null) {
													DBLog.e("resSizeInAssets:" + resSizeInAssets);
													DBLog.e("copyedSize" + copyedSize);
													// The bytes copied so far, divided by the total read
													// in getResSizeInAssets; values above 99 are shown as
													// 100.
													double progress = copySize * 100.0 / resSizeInAssets;
													DBLog.e(progress + "");
													if (progress > 99) {
														progress = 100;
													}
													txt.setText(getResources().getString(R.string.unzipRes) + (int) progress + "%");
												}
											}
										});
									}
								});
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// The entry is neither followed by a child nor present as an asset file, so it
					// is created as an empty directory, and the chain moves on.
					DBLog.e(" a empty dir");
					File dirFile = new File(des);
					if (!dirFile.exists()) {
						dirFile.mkdir();
					}
					fileIndex++;
					if (fileIndex < assetsFilesList.size()) {
						DBLog.e(fileIndex + "");
						copyRes2SD(assetsFilesList.get(fileIndex));
					} else {
						finishCopyCallBack();
					}
				}
			}
		}.start();
	}
	
	/**
	 * This is the shared end of the copy, reached when the list is used up or is empty. It forces
	 * the label to 100% on the UI thread and then continues as if no copy had been needed.
	 */
	private void finishCopyCallBack(){
		finishCopyProgress();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView txt = findViewById(R.id.textView2);
				if (txt != null) {
					txt.setText(getResources().getString(R.string.unzipRes)+ "100%");
				}
			}
		});
		enterUpdateActivity();
	}
	/**
	 * 从assets中获取文件列表
	 */
	private void getAssetsFilesListMain() {
		// The list is read on a worker thread. A missing list file or bad JSON leaves the list as
		// it is, and the copy is started from the UI thread either way.
		new Thread() {
			@Override
			public void run() {
				// 获取文件列表
				try {
					JSONObject json = JsonTools
							.inputStream2Json(getAssets().open(
									AppManager.getAppManager().getSettingInfo()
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
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Starts the chain at fileIndex, which is 0 on the first run; an empty
						// list has nothing to copy and goes straight on.
						if (fileIndex < assetsFilesList.size()) {
							copyRes2SD(assetsFilesList.get(fileIndex));
						} else {
							finishCopyCallBack();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 获取Assets中的资源大小
	 * 
	 * @return
	 */
	private long getResSizeInAssets() {
		// v2.json is used when present, and v.json otherwise. The result is also stored in
		// resSizeInAssets, and it is 0 when neither file can be read or the field is empty.
		String resFileName = "v.json";
		if (FileTools.existsFileInAssest(getAssets(), "v2.json")) {
			resFileName = "v2.json";
		}
		if (FileTools.existsFileInAssest(getAssets(), resFileName)) {
			try {

				JSONObject json = JsonTools.inputStream2Json(getAssets().open(
						resFileName));
				if (json != null) {
					long size = 0;
					String str = json.getString("size");
					if (str != null && !"".equals(str)) {
						size = Long.parseLong(str);
					}
					resSizeInAssets  = size;
					return size;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		resSizeInAssets  = 0;
		return 0;
	}

	/**
	 * 获取Assets中的资源版本号
	 * 
	 * @return
	 */
	@Deprecated
	private int getResVersionInAssets() {
		// 获取version
		String versionFilePath = null;

		// Prefers v2.json over v.json, reads its "version" field as an int, and gives 0 when no
		// file is found, the JSON cannot be read, or the field is empty.
		if (FileTools.existsFileInAssest(getAssets(), "v2.json")) {
			versionFilePath = "v2.json";
		} else if (FileTools.existsFileInAssest(getAssets(), "v.json")) {
			versionFilePath = "v.json";
		}

		if (versionFilePath != null) {
			try {

				JSONObject json = JsonTools.inputStream2Json(getAssets().open(
						versionFilePath));
				if (json != null) {
					int version = 0;
					String str = json.getString("version");
					if (str != null && !"".equals(str)) {
						version = Integer.parseInt(str);
					}
					return version;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * 获取Assets中的资源版本号
	 * 
	 * @param useV1 true-读取v.json，false-读取v2.json
	 * @return
	 */
	private int getResVersionInAssets(Boolean useV1) {
		// 获取version
		String versionFilePath = null;

		// true reads v.json and false reads v2.json, with the same 0 fallback for a missing file,
		// unreadable JSON or an empty field.
		if (useV1) {
			versionFilePath = "v.json";
		} else {
			versionFilePath = "v2.json";
		}

		if (FileTools.existsFileInAssest(getAssets(), versionFilePath)) {
			try {

				JSONObject json = JsonTools.inputStream2Json(getAssets().open(
						versionFilePath));
				if (json != null) {
					int version = 0;
					String str = json.getString("version");
					if (str != null && !"".equals(str)) {
						version = Integer.parseInt(str);
					}
					return version;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 获取SDCard中的资源版本号
	 * 
	 * @return
	 */
	private int getResVersionInSDCard(boolean useV2) {
		// 获取version
		String versionFilePath = useV2 ? "v2.json" : "v.json";
		versionFilePath = AppManager.getAppManager().getSettingInfo()
				.getGameResDir() + versionFilePath;
		File versionFile = new File(versionFilePath);
		if (versionFile.exists()) {
			try {
				JSONObject json = JsonTools
						.inputStream2Json(new FileInputStream(versionFile));
				if (json != null) {
					int version = 0;
					String str = json.getString("version");
					if (str != null && !"".equals(str)) {
						version = Integer.parseInt(str);
					}
					return version;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 初始化资源
	 */
	private void initRes() {
		
		// Each asset file is compared with its own copy on disk: aVersion and sdVersion both come
		// from v.json, and aVersion2 and sdVersion2 both come from v2.json. A missing file counts
		// as 0, so with assets v.json at version 5 and nothing on disk, 5 > 0 and a copy starts.
		int aVersion = getResVersionInAssets(true);
		int aVersion2 = getResVersionInAssets(false);
		int sdVersion = getResVersionInSDCard(false);
		int sdVersion2 = getResVersionInSDCard(true);
		DBLog.e("getResVersionInAssets" + aVersion+"+"+aVersion2 +"getResVersionInSDCard()" + sdVersion+"+"+sdVersion2);
		if (aVersion > sdVersion||aVersion2 > sdVersion2) {
			readyForCopy();
		} else {
			enterUpdateActivity();
		}
	}

	/**
	 * Gives true when the assets have no v2.json, which means only the v.json set is bundled.
	 */
	private Boolean isSmall() {
		if (FileTools.existsFileInAssest(getAssets(), "v2.json")) {
			return false;
		}
		return true;
	}

	private void readyForCopy() {
		// initRes asks for a copy only when v.json or v2.json is in assets.
		if (FileTools.existsFileInAssest(getAssets(), "v.json") || FileTools.existsFileInAssest(getAssets(), "v2.json")) {
			
			// Integer division truncates to whole megabytes. For example, 52,428,800 bytes gives
			// 50, and anything under 1,048,576 bytes gives 0, so the space check always passes for
			// it.
			int needSpace = (int) (getResSizeInAssets() / 1024 / 1024);// 转换为MB
			if (needSpace > FileTools.getAvailaleSize(getApplicationContext())) {
				showDiskpaceNoEnough(needSpace - FileTools.getAvailaleSize(getApplicationContext()));
			} else {
				String dir = AppManager.getAppManager().getSettingInfo()
						.getGameResDir();
				File nomediaFile;
				File dirFile;
				// A .nomedia file is placed in the resource directory, and mkdirs creates any
				// missing parents before copying begins.
				String nomDir = AppManager.getAppManager().getSettingInfo()
						.getGameResDir()
						+ ".nomedia";

				nomediaFile = new File(nomDir);
				dirFile = new File(dir);

				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				if (!nomediaFile.exists()) {
					try {
						nomediaFile.createNewFile();
					} catch (IOException e) {
						DBLog.e("\ufffd\ufffd\ufffd\ufffdnomediaFile\u02a7\ufffd\ufffd");
					}
				}
				getAssetsFilesListMain();
			}
		}
	}

	/**
	 * 空间不足警告
	 * 
	 * @param needSpace
	 */
	private void showDiskpaceNoEnough(double needSpace) {
		
		String msg = String.format("\ufffd\u6d22\ufffd\u8c78\ufffd\u057c\u4cbb\ufffd\u38e8SD\ufffd\ufffd\ufffd\u06b4\u6cbb\ufffd\u38ec\ufffd\ufffd\ufffd\ufffdSD\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd\u03f7\u0524\ufffd\ufffd\ufffd\u3e7b\ufffd\ufffd\ufffd\ufffd\u0534\ufffd\u057c\u4863\ufffd\ufffd\ufffd\ufffd\ufffd\u03b0\ufffd\u05f0\ufffd\ufffd\u053c\ufffd\ufffd\ufffd\ufffd\u04aa%1$s M\ufffd\ufffd\ufffd\u033f\u057c\u48e1",1.0 * needSpace);
		// The positive button runs initRes again, so the versions and free space are checked anew
		// after the user has freed space.
		confirm(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initRes();
					}
				}, new endGameOnClickListener(), "\ufffd\ufffd\u02be", msg, "\ufffd\ufffd\ufffd\ufffd","\ufffd\u02f3\ufffd");
	}

	/**
	 * 返回当前文件夹中是否存在dmp文件
	 * 
	 * @param rowPath
	 * @return
	 */
	public boolean checkHasDmp(String rowPath) {
		// Scans the files that refreshFileList gives for rowPath and reports whether any name ends
		// in ".dmp". A null list gives false.
		boolean hasDmp = false;
		ArrayList<File> files = FileTools.refreshFileList(rowPath);
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				String fileName = files.get(i).getName();
				if (fileName.endsWith(".dmp")) {
					DBLog.e(fileName);
					hasDmp = true;
				}
			}
			return hasDmp;
		} else
			return false;
	}

	/**
	 * 检测并打包日志</br>
	 * 
	 */
	public boolean checkIsCrashed() {

		// Reads the "crash" flag from the Cocos2d-x preferences file. Only the value "1", together
		// with a .dmp file in the log directory, starts the packing.
		SharedPreferences sp = getSharedPreferences("Cocos2dxPrefsFile",
				Context.MODE_PRIVATE);
		String isCrashed = sp.getString("crash", "");
		String logName = AppManager.getAppManager().getSettingInfo()
				.getLogDirName();
		String logDir = AppManager.getAppManager().getSettingInfo()
				.getGameDir()
				+ logName + File.separatorChar;

		if (isCrashed != null && "1".equals(isCrashed) && checkHasDmp(logDir)) {
			try {
				ArrayList<File> files = FileTools.refreshFileList(logDir);

				String logFileName = AppManager.getAppManager()
						.getSettingInfo().getLogFileName();
				String zipLog = AppManager.getAppManager().getSettingInfo()
						.getGameDir()
						+ AppManager.getAppManager().getSettingInfo()
								.getLogZipName();
				// Every file in the log directory is zipped into the game directory under the
				// configured zip name, and the whole log directory is then deleted. The method
				// gives false on every path, so callers rely only on this side effect.
				ZipUtils.zipFiles(files, new File(zipLog));
				DBLog.e("zipFile" + zipLog);
				File cDir = new File(logDir);
				if (cDir.exists()) {
					FileTools.delete(cDir);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Packs any crash logs before taking the wake lock. It is reached both after a copy and when
	 * the resources are already current.
	 */
	public void enterUpdateActivity(){
		checkIsCrashed();
		AppManager.getAppManager().acquireWakeLock();
	}

	@Override
	public void initGame() {
		// initSetting runs before initRes, so whatever the subclass sets up is done before the
		// version files and the resource directory are used.
		initSetting(false);
		initRes();
	}
	
	/**
	 * 注意：重写方法
	 * 自行实现	
	 * @param isPay
	 */
	public abstract void initSetting(boolean isPay);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(f.x.R.layout.activity_init);
		// The view rotates a full turn about its own centre. With a repeat count of 1, each run is
		// two one-second turns.
		Animation myAnimation_Rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		LinearInterpolator lin = new LinearInterpolator();
		myAnimation_Rotate.setInterpolator(lin);

		myAnimation_Rotate.setRepeatCount(1);// 动画的重复次数
		myAnimation_Rotate.setFillAfter(true);// 设置为true，动画转化结束后被应用
		myAnimation_Rotate.setDuration(1000);// 设置动画持续时间

		myAnimation_Rotate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// Restarting the animation when it ends keeps the loading indicator spinning for as
			// long as the activity is shown.
			@Override
			public void onAnimationEnd(Animation animation) {
				// 动画结束时，继续转
				findViewById(f.x.R.id.loading).startAnimation(myAnimation_Rotate);
			}
		});
		findViewById(f.x.R.id.loading).startAnimation(myAnimation_Rotate);// 开始动画
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The release here is paired with the acquire in onResume, so the lock is only held while
		// the screen is in the foreground.
		AppManager.getAppManager().releaseDBWakeLock();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放wakelock
		AppManager.getAppManager().releaseDBWakeLock();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    AppManager.getAppManager().acquireDBWakeLock();
	}
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		// Consuming both keys keeps the user from leaving, or opening the menu, while the copy is
		// running.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			return true; // disable back and menu keys
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
