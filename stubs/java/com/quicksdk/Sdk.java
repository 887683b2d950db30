// Stand-in for QuickSDK's Sdk entry (channel SDK, not available here): the privacy dialog, init and
// exit answer through the registered notifiers; lifecycle forwards do nothing.
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

public class Sdk {
	private static final Sdk instance = new Sdk();

	public static Sdk getInstance() {
		return instance;
	}

	public void showPrivace(Activity activity, final BaseCallBack callBack) {
		new AlertDialog.Builder(activity).setTitle("Privacy policy")
				.setMessage("Agree to the privacy policy to continue.")
				.setCancelable(false)
				.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.onSuccess();
					}
				})
				.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.onFailed();
					}
				}).show();
	}

	/**
	 * Both ids are ignored and init reports success at once; QuickSDK uses them to initialise the
	 * channel and may answer onFailed.
	 */
	public void init(Activity activity, String developId, String appId) {
		if (QuickSDK.getInstance().getInitNotifier() != null) {
			QuickSDK.getInstance().getInitNotifier().onSuccess();
		}
	}

	public void exit(Activity activity) {
		if (QuickSDK.getInstance().getExitNotifier() != null) {
			QuickSDK.getInstance().getExitNotifier().onSuccess();
		}
	}

	public void onCreate(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
