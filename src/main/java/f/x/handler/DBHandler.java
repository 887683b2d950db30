/*
 * Routes commands posted as Messages to a game activity, running each one on the thread whose
 * Looper this handler was created on. The msg.what code selects the action: most codes call one
 * activity method (login, home, pay, SDK init, exit, logout). Reboot relaunches the app's launch
 * intent and ends the process. Install opens the package installer for a file path, then deletes
 * the game's native library files and everything queued in AppManager's delete list.
 */
package f.x.handler;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import f.x.AppManager;
import f.x.pojo.PayInfo;
import f.x.sdk.ui.GameAcitivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;

public class DBHandler extends Handler{
	
	/**
	 * Held weakly so a queued message does not keep the activity alive; every case calls get()
	 * again rather than caching it.
	 */
	private WeakReference<GameAcitivity> mActivity;  
	
	/**
	 * Values senders put in msg.what; a code with no case in handleMessage falls through the
	 * switch and does nothing.
	 */
	public static final int HANDLER_GOTO_REBOOT = 0;
	public static final int HANDLER_GOTO_LOGIN = 1;
	public static final int HANDLER_GOTO_HOME = 2;
	public static final int HANDLER_GOTO_PAY = 3;
	public static final int HANDLER_GOTO_INSTALL = 4;
	public static final int HANDLER_GOTO_INIT_SDK = 5;
	public static final int HANDLER_FINISGED_INIT_SDK = 6;
	public static final int HANDLER_EXIT_SDK = 7;
	public static final int HANDLER_LOGOUT_SDK = 8;
	
	public DBHandler(GameAcitivity activity) {  
		mActivity = new WeakReference<GameAcitivity>(activity);  
	}

	  @Override
      public void handleMessage(Message msg) {  
          switch (msg.what) {
          case HANDLER_GOTO_REBOOT:{
        	  
        	  // The package's own launch intent plus CLEAR_TOP brings up a fresh launcher
        	  // activity; it is started before the process is terminated so the relaunch request
        	  // is already sent.
        	  Intent i = mActivity.get().getBaseContext().getPackageManager()
        	            .getLaunchIntentForPackage(mActivity.get().getBaseContext().getPackageName() );
        	          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	          mActivity.get().startActivity(i);
					Cocos2dxHelper.terminateProcess();
        	  break;
          }
          case HANDLER_GOTO_LOGIN:{
        	  mActivity.get().gotoLogin();
              break;
          }
          case HANDLER_GOTO_HOME:{
        	  mActivity.get().gotoHome();
              break;
          }
          case HANDLER_GOTO_PAY:{
              // msg.obj must be a PayInfo or null; null skips the payment, and any other type
              // fails the cast.
              PayInfo payInfo = (PayInfo) msg.obj;
	  			if(payInfo != null)
	  				mActivity.get().gotoPay(payInfo);
              break;
          }
          case HANDLER_GOTO_INSTALL:
          {
        	  // msg.obj holds the path of the package file, which the viewer intent opens as an
        	  // installable archive.
        	  String path = (String) msg.obj;
        	  Intent intent = new Intent(Intent.ACTION_VIEW);    
        	  intent.setDataAndType(Uri.fromFile(new File(path)),    
        	  "application/vnd.android.package-archive");    
        	  mActivity.get().startActivity(intent); 
        	  
        	  // Two copies of the library are targeted: one in the game library directory, and one
        	  // under the "libs" directory beside the app's files directory
        	  // (filesDir/../libs/name). Only paths that exist now are queued.
        	  String libName = AppManager.getAppManager().getSettingInfo().getSoFileName();
        	  String realPath = AppManager.getAppManager().getSettingInfo().getGameLibDir() + libName;
        	  String appLibPath = mActivity.get().getFilesDir().getAbsolutePath() + File.separatorChar + ".." 
					+ File.separatorChar + "libs" + File.separatorChar + libName;
					
				File appLibFile = new File(appLibPath);
			
				if(appLibFile.exists())
				{
					AppManager.getAppManager().addDelFile2List(appLibPath);
				}
				
				File gameLibFile = new File(realPath);
		
				if(gameLibFile.exists())
				{
					AppManager.getAppManager().addDelFile2List(realPath);
				}
			
				// Deletes every queued path, including any added before this message; delete
				// results are ignored and the list is not cleared here.
				ArrayList<String> list = AppManager.getAppManager().getDelFileList();
				for(int i = 0; i< list.size(); i++)
				{
					File file = new File(list.get(i));
					file.delete();
				}
        	  break;
          }
          case HANDLER_GOTO_INIT_SDK:
          {
        	  mActivity.get().initSDK();
        	  break;
          }
          case HANDLER_EXIT_SDK:
          {
        	  mActivity.get().exitSDK();
        	  break;
          }
          case HANDLER_LOGOUT_SDK:
          {
        	  mActivity.get().logoutSDK();
        	  break;
          }
          }
		}
}
