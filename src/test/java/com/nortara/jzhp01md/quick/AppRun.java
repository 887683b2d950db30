/*
 * Drives the app in tests the way a user would, one screen at a time, inside a single shared
 * Robolectric sandbox. resetApp must run before each test to clear static state that survives
 * between tests. launchToGame accepts the privacy dialog and then uses follow to wait for and
 * start each activity the app launches in turn, through to ZTActivity. The remaining helpers wait
 * on the main looper, fetch the newest dialog, fill in the sign-in dialog, and build an
 * AssetManager from a package written by the test.
 */
package com.nortara.jzhp01md.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.widget.EditText;

import com.quicksdk.User;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowView;

/** Runs the app the way a user starts it, screen by screen, in one Robolectric sandbox. */
public final class AppRun {
	private AppRun() {
	}

	/** The sandbox is shared by every test, so the app's singletons are cleared before each. */
	public static void resetApp() throws Exception {
		// The init screen's spinner restarts itself forever; real view animations only run on draw.
		ShadowView.setUseRealViewAnimations(true);
		// A device never runs the app as pid 0, which AppManager takes for "no process".
		ShadowProcess.setPid(4242);
		// Nulls each singleton's static field by reflection, so the next getter call builds a
		// fresh instance for this test.
		for (String[] f : new String[][] { { "f.x.AppManager", "instance" }, { "f.x.db.DBManager", "dbManager" },
				{ "f.x.speech.SpeechEngine", "speechEngine" } }) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		ZTActivity.userInfo = null;
		// Clears the signed-in user so that every test starts signed out.
		Field signedIn = User.class.getDeclaredField("current");
		signedIn.setAccessible(true);
		signedIn.set(User.getInstance(), null);
		// Drops activity starts queued by an earlier test, which follow would otherwise pick up
		// first.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	public static void idleUntil(String what, BooleanSupplier done) throws InterruptedException {
		// Gives up after 20 seconds. Background threads are given 10 ms between passes, and the
		// condition is checked after each full run of the main looper.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** Waits for the app to start an activity of that class, then runs it through onResume. */
	public static <T extends Activity> T follow(Class<T> cls) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// A one-slot array lets the lambda store the intent it found, since a captured local must
		// be effectively final.
		Intent[] next = new Intent[1];
		idleUntil(cls.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		// Fails if the next activity the app started is of a different class, which catches
		// screens that appear in the wrong order.
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	public static AlertDialog latestDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	/** The assets of a package the test makes, as another build of the app would ship them. */
	public static AssetManager assetsOf(File apk, String... namesAndTexts) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// Arguments come as name and text pairs, so an odd count throws when its missing text
			// is read; every name is placed under assets/.
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				zip.putNextEntry(new ZipEntry("assets/" + namesAndTexts[i]));
				zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		// addAssetPath is not public, so the AssetManager is created and the package added through
		// reflection.
		AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		return assets;
	}

	/** Types the account into the SDK's sign-in dialog and confirms it. */
	public static void signIn(String account) {
		AlertDialog dialog = latestDialog();
		((EditText) shadowOf(dialog).getView()).setText(account);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so that whatever the click posts has happened before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launcher, privacy consent, resource install and update screen, up to the game screen. */
	public static ZTActivity launchToGame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent is the one the manifest declares, and the privacy screen must be the
		// one that answers it.
		Robolectric.buildActivity(PrivacyPolicyActivity.class, launch).setup();
		// Accepts the privacy consent, which is what lets the app move on to the init screen.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		follow(ZTInitActivity.class);
		follow(ZTUpdateActivity.class);
		return follow(ZTActivity.class);
	}
}
