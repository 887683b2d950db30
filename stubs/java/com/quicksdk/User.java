// Stand-in for QuickSDK's account service (channel SDK, not available here): a sign-in dialog with
// an account field; signing in with another account while one is signed in switches accounts.
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
	private static final User instance = new User();
	private UserInfo current;

	public static User getInstance() {
		return instance;
	}

	public void login(Activity activity) {
		final EditText account = new EditText(activity);
		account.setHint("Account");
		new AlertDialog.Builder(activity).setTitle("Sign in").setView(account)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						signIn(account.getText().toString().trim());
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (QuickSDK.getInstance().getLoginNotifier() != null) {
							QuickSDK.getInstance().getLoginNotifier().onCancel();
						}
					}
				}).show();
	}

	private void signIn(String name) {
		// The typed account serves as both uid and user name; the token is a random UUID that
		// QuickSDK's server could not verify.
		UserInfo user = new UserInfo(name, name, UUID.randomUUID().toString());
		boolean switched = current != null && !current.getUID().equals(name);
		current = user;
		if (switched) {
			if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
				QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(user);
			}
		} else if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onSuccess(user);
		}
	}

	public void logout(Activity activity) {
		current = null;
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}

	/**
	 * Does nothing; QuickSDK hands this role data on to the channel.
	 */
	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean createRole) {
	}
}
