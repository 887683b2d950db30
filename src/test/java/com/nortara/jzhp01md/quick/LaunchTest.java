/*
 * Checks the first screen: the launch intent points at the privacy screen, agreeing leads on to
 * the game screen with a sign-in dialog, declining kills the process, and stored consent skips the
 * dialog. Each test starts from a reset app so that no consent is left stored from an earlier
 * test.
 */
package com.nortara.jzhp01md.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import f.x.ndk.api.DBJNIInterface;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** J1: the launcher activity, privacy consent, and the way on to the game screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppRun.resetApp();
	}

	@Test
	public void firstLaunchAgreesAndReachesTheGameScreenWithSignIn() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(PrivacyPolicyActivity.class.getName(), launch.getComponent().getClassName());

		ZTActivity game = AppRun.launchToGame();

		// Agreeing stores isPrivacyPolicy as true in the default preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isPrivacyPolicy", false));
		File res = new File(Environment.getExternalStorageDirectory(), "com.nortara.jzhp01md.aiwan/Resource/");
		// Startup has unpacked res/strings.json into the external Resource folder and added a
		// .nomedia file there.
		assertTrue(new File(res, "res/strings.json").isFile());
		assertTrue(new File(res, ".nomedia").isFile());
		ViewGroup content = game.findViewById(android.R.id.content);
		// The game's GL surface is the first child of the content view.
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals(1, DBJNIInterface.dbGetInitSDKState());
		AlertDialog signIn = AppRun.latestDialog();
		assertTrue(signIn.isShowing());
		assertEquals("Sign in", shadowOf(signIn).getTitle().toString());
	}

	@Test
	public void declineEndsTheProcessAndStoresNothing() throws Exception {
		Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
		AppRun.latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the work queued by the click run before the process state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("isPrivacyPolicy"));
		// Declining starts no activity and leaves no consent flag behind.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void laterLaunchSkipsTheDialog() throws Exception {
		// With consent already stored, the privacy screen finishes at once and hands on to the
		// init screen.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isPrivacyPolicy", true).commit();
		PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
		assertTrue(privacy.isFinishing());
		assertEquals(ZTInitActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
