/*
 * Follows startup from the init screen through the update screen to the game screen, checking what
 * each step sets up. That covers platform info, which native library gets copied, the game
 * screen's registration, wake lock and sign-in dialog, the delayed SDK start for one sub channel,
 * and the memory and traffic overlay. setUp resets the app and writes a Resource/v.json with
 * version 1 into the external game folder before any screen starts. Most tests reach the update
 * screen with startToUpdate and then follow on to the game screen.
 */
package com.nortara.jzhp01md.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import f.x.AppManager;
import f.x.ndk.api.DBJNIInterface;
import f.x.pojo.PlatformInfo;
import f.x.sdk.ui.GameAcitivity;
import f.x.tools.FileTools;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J5 update screen and game library, J6 game screen, J7 memory/traffic overlay. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private File gameDir;

	@Before
	public void setUp() throws Exception {
		AppRun.resetApp();
		gameDir = new File(Environment.getExternalStorageDirectory(), "com.nortara.jzhp01md.aiwan");
		new File(gameDir, "Resource").mkdirs();
		Files.write(new File(gameDir, "Resource/v.json").toPath(), "{\"version\": \"1\"}".getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sets up the init screen and follows the activity it starts, which must be the update screen.
	 */
	private ZTUpdateActivity startToUpdate() throws Exception {
		Robolectric.buildActivity(ZTInitActivity.class).setup();
		return AppRun.follow(ZTUpdateActivity.class);
	}

	@Test
	public void updateScreenSetsThePlatformAndLoadsTheGameLibrary() throws Exception {
		startToUpdate();
		PlatformInfo info = AppManager.getAppManager().getPlatformInfo();
		assertEquals("jzhp01md", info.getGameMark());
		assertEquals("94674386", info.getGameFlag());
		assertEquals("quick", info.getName());
		assertEquals("quick", info.getLogin_url());
		assertEquals("1.0.0", info.getVersion());
		assertEquals("1", info.getSubChannel());
		// Following on proves the update screen moves on to the game screen once platform info is
		// set.
		AppRun.follow(ZTActivity.class);
	}

	@Test
	public void newerLibraryVersionCopiesTheLibDirLibraryWithProgressThenLoadsIt() throws Exception {
		// A stored DB_SO_VERSION of 2.0.0, newer than the app's 1.0.0, makes the update screen
		// copy Lib/libf.so from the app's files dir before moving on.
		app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putString("DB_SO_VERSION", "2.0.0").commit();
		File lib = new File(app.getFilesDir(), "Lib/libf.so");
		lib.getParentFile().mkdirs();
		// A real built library is used so the copied file can be compared by MD5.
		Files.copy(Paths.get("target/native/libf.so"), lib.toPath());
		ZTUpdateActivity update = startToUpdate();
		AppRun.follow(ZTActivity.class);
		// The copy lands in the libs dir that sits beside the files dir.
		String inApp = update.getFilesDir() + "/../libs/libf.so";
		assertEquals(FileTools.getFileMD5(lib.getPath()), FileTools.getFileMD5(inApp));
		// A ProgressDialog was shown for the copy and is dismissed by the time the game screen is
		// up.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
	}

	@Test
	public void libraryLeftInTheSharedGameDirIsNotLoaded() throws Exception {
		app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putString("DB_SO_VERSION", "2.0.0").commit();
		File shared = new File(gameDir, "Lib/libf.so");
		shared.getParentFile().mkdirs();
		// Same newer version, but the file exists only in the shared external game folder. It is
		// never copied into libs, so only the app-private Lib copy is ever taken.
		Files.write(shared.toPath(), "not a library".getBytes(StandardCharsets.UTF_8));
		ZTUpdateActivity update = startToUpdate();
		AppRun.follow(ZTActivity.class);
		assertFalse(new File(update.getFilesDir() + "/../libs/libf.so").exists());
	}

	@Test
	public void gameScreenRegistersHoldsTheWakeLockAndOpensSignIn() throws Exception {
		ActivityController<ZTActivity> controller = Robolectric.buildActivity(ZTActivity.class);
		// The game screen is built directly, skipping init and update, so a context and an empty
		// PlatformInfo must be provided first.
		AppManager.getAppManager().getSettingInfo().setContext(app);
		AppManager.getAppManager().setPlatformInfo(new PlatformInfo());
		ZTActivity game = controller.setup().get();
		assertSame(game, DBJNIInterface.getGameAcitivity());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(1, DBJNIInterface.dbGetInitSDKState());
		assertTrue(AppRun.latestDialog().isShowing());
		// Pausing releases the wake lock and resuming takes it again, so it is held only while the
		// game is in front.
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void subChannel102InitialisesTheSdkAfterFiveSeconds() throws Exception {
		startToUpdate();
		// Sub channel 102 holds SDK init back. Right after the game screen starts the state is
		// still 0 and no dialog is up, and it reaches 1 only at least 5000 ms later.
		AppManager.getAppManager().getPlatformInfo().setSdkSubChannel("102");
		long start = System.currentTimeMillis();
		AppRun.follow(ZTActivity.class);
		assertEquals(0, DBJNIInterface.dbGetInitSDKState());
		assertNull(ShadowDialog.getLatestDialog());
		AppRun.idleUntil("SDK init", () -> DBJNIInterface.dbGetInitSDKState() == 1);
		assertTrue(System.currentTimeMillis() - start >= 5000);
		assertTrue(AppRun.latestDialog().isShowing());
	}

	@Test
	public void overlayShowsMemoryThenTrafficAfterAClick() throws Exception {
		startToUpdate();
		// The overlay is switched on before the game screen starts, so it is added at start-up.
		AppManager.getAppManager().setShowMemotyInfo(true);
		ZTActivity game = AppRun.follow(ZTActivity.class);
		Button button = null;
		// The overlay sits in its own window rather than in the content view, so it is found among
		// the window manager's views by its id.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
			if (view.findViewById(19900904) != null) {
				button = view.findViewById(19900904);
			}
		}
		assertNotNull(button);
		Button overlay = button;
		// The first text is memory in the form of digits and M, possibly negative. A click
		// switches it to the U=…;D=… traffic form.
		AppRun.idleUntil("memory text", () -> overlay.getText().toString().matches("-?\\d+M"));
		overlay.performClick();
		AppRun.idleUntil("traffic text", () -> overlay.getText().toString().matches("U=.+;D=.+"));
		// The process would end with the game; here the refresh timer must not outlive the test.
		Field timer = GameAcitivity.class.getDeclaredField("timer");
		// The timer field is private to GameAcitivity, hence the reflection.
		timer.setAccessible(true);
		((Timer) timer.get(game)).cancel();
	}
}
