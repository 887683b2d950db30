// Stand-in for the Cocos2d-x engine's host activity (the engine is not rebuilt here): shows the
// view that onCreateView() makes and runs GL-thread work on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
	protected static final String TAG = "Cocos2dxActivity";
	private static Cocos2dxActivity sContext = null;

	public abstract Cocos2dxGLSurfaceView onCreateView();

	/** Hook for the game's own start-up; the engine calls nothing here. */
	public void initGame() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		setContentView(onCreateView());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** Called when the engine resumes after the view regains focus. */
	protected void onForceResume() {
	}

	/**
	 * Runs the task on the UI thread, unlike Cocos2d-x, which queues it on its GL view's render
	 * thread.
	 */
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	public static void openURL(String url) {
		if (sContext != null) {
			sContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
}
