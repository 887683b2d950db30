/*
 * Abstract cocos2d-x game activity that holds a wake lock while in the foreground, counts steps
 * through a step sensor, and turns game actions into HTTP calls. onCreate registers the activity
 * with AppManager, acquires the wake lock, creates a DBHandler and registers the step sensor. When
 * AppManager asks for memory info, it also adds a draggable overlay button that a timer refreshes
 * every second. The resume paths acquire the wake lock and pause and destroy release it; onDestroy
 * also stops the overlay timer and removes its window.
 */
package f.x.sdk.ui;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import f.x.AppManager;
import f.x.api.DBSDKImpl;
import f.x.handler.DBHandler;
import f.x.pojo.LoginLogObj;
import f.x.pojo.ProcessInfo;
import f.x.step.StepSensorBase;
import f.x.step.StepSensorDetector;
import f.x.tools.DBLog;
import f.x.tools.net.NetTools;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public abstract class GameAcitivity extends Cocos2dxActivity implements DBSDKImpl {
	public DBHandler dbHandler;
	private StepSensorBase stepSensor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().setCurActivity(this);
		AppManager.getAppManager().acquireWakeLock();
		dbHandler=new DBHandler(this);
		if(AppManager.getAppManager().getIsShowMemotyInfo()){
			createFloatView();
			timer = new Timer(true);
			// The first tick comes after one second, then one every second. The timer thread is a
			// daemon, so it does not keep the process alive.
			timer.schedule(task, 1000, 1000);
		}
		System.out.println("------------------------步数获取0---->>>");
		stepSensor = new StepSensorDetector(this);
		stepSensor.registerStep();
	}

	/**
	 * Each step getter returns 0 when no sensor has been created.
	 */
	public int getStepCount(){
		if(stepSensor!=null){
			return stepSensor.getLiveStep();
		}
		return 0;
	}

	public int getTodayStepCount(){
		if(stepSensor!=null){
			return stepSensor.getTodayStepCount();
		}
		return 0;
	}

	public int getYesterdayStepCount(){
		if(stepSensor!=null){
			return stepSensor.getYesterdayStepCount();
		}
		return 0;
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);
		// Asks for an RGB 5-6-5 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@Override
	public void initGame() {

	}

	@Override
	protected void onDestroy() {
		if(stepSensor!=null){
			stepSensor.clearCapacity();
		}
		// The overlay's timer stops and its window goes with the activity.
		if(timer!=null){
			timer.cancel();
			getWindowManager().removeView(mFloatLayout);
		}
		super.onDestroy();
		AppManager.getAppManager().releaseWakeLock();
	}

	@Override
	protected void onForceResume() {
		AppManager.getAppManager().acquireWakeLock();
		super.onForceResume();
	}

	@Override
	protected void onResume() {
		AppManager.getAppManager().acquireWakeLock();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppManager.getAppManager().releaseWakeLock();
	}


	// JAVA端处理LUA传来的数据
	public void doActionFromGame(final String actionName,final String jsonObjStr) {
		DBLog.v("doActionFromGame = " + actionName + "  para " + jsonObjStr);
		// Only "loginLog" is handled; any other action is just logged. actionName must not be
		// null.
		if (actionName.equals("loginLog")) {
			doHttpLoginLog(jsonObjStr);
		}
	}

	public void doHttpLoginLog(final String jsonObjStr) {
		// The parameters are built on the calling thread and only the HTTP post runs on the new
		// thread. Any exception there is logged and dropped, so the game gets no result back.
		final Map paramMap = new LoginLogObj(GameAcitivity.this, jsonObjStr).getUrlParm();
		new Thread() {
			public void run() {
				try {
					String host = AppManager.getAppManager().getSettingInfo().getControlHostUrl();
					String mainApi = AppManager.getAppManager().getSettingInfo().getControlLoginLogAPI();
					NetTools.defaultHttpPost(host + mainApi, paramMap);
				} catch (Exception e) {
					DBLog.e(e.getStackTrace()+"");
				}
			};
		}.start();

	}


	AbsoluteLayout mFloatLayout;
	private int refreshIndex = 0;
	Button mFloatView = null;
	private static final int FloatViewID = 19900904;

	private void createFloatView() {
		final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		final WindowManager mWindowManager = this.getWindowManager();
		Log.i(TAG, "mWindowManager3--->" + mWindowManager);
		// The overlay is a phone-type window that never takes focus, so key input still reaches
		// the game. It is anchored at the top-left corner.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.TOP | Gravity.LEFT;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,0,0);
		mFloatLayout = new AbsoluteLayout(this);
		mFloatView = new Button(this);
		mFloatLayout.addView(mFloatView,param);
		mWindowManager.addView(mFloatLayout, wmParams);
		mFloatView.setText("this is a button");
		mFloatView.setId(FloatViewID);
		mFloatView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Centres the overlay on the finger, shifted 40 pixels up. For example, a touch at
				// (300, 500) on a 200×100 layout moves it to (200, 410).
				wmParams.x = (int) event.getRawX() - mFloatLayout.getWidth()/2;
				wmParams.y = (int) event.getRawY() - mFloatLayout.getHeight()/2 - 40;
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				// Returning false lets the button still treat the tap as a click.
				return false;
			}
		});
		mFloatView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips refreshIndex between even and odd, which switches the overlay
				// text between memory and traffic figures.
				refreshIndex++;
			}
		});
	}
	private Timer timer;

	TimerTask task = new TimerTask(){
		public String getMessage() {
			String txt = null;
			if(refreshIndex % 2 == 0) {
				ProcessInfo m = AppManager.getAppManager().getMyAppMemory();
				// Integer division by 1024 drops fractions, so 204800 becomes "200M".
				txt = m.getMemorySize()/1024 + "M";
			} else {
				txt = "U=" + NetTools.getAppRxBytes() + ";D=" + NetTools.getAppTxBytes();
			}
			return txt;
		}
		public void run(){
			// The text is built on the timer thread and only applied to the button through
			// runOnUiThread.
			final String txtStr = getMessage();
			GameAcitivity.this.runOnUiThread(new Runnable() {
				public void run() {
					if(mFloatView != null) {
						mFloatView.setText(txtStr);
					} else {
						// Once there is no button, the timer stops itself.
						timer.cancel();
					}
				}
			});


		}
	};


}
