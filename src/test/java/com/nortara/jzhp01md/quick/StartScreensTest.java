/*
 * Runs the start screens under Robolectric. The splash hands off to the init screen after a delay.
 * The init screen compares the version files in its assets with those under the game folder on
 * external storage, copies what filelist.json names and then opens the update screen. A crash flag
 * in the Cocos2dx preferences plus a dump file makes it zip the log folder. Each test resets the
 * app and writes or leaves out version files to choose a branch, and OtherAssetsInitActivity swaps
 * in an AssetManager built from a test archive so the shipped assets can vary.
 */
package com.nortara.jzhp01md.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** J2 splash, J3 resource install, J4 crash-log packing. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private File gameDir;

	/** ZTInitActivity reading the assets of a package the test makes, as another build would ship. */
	public static class OtherAssetsInitActivity extends ZTInitActivity {
		/**
		 * Set by each test before the activity is built, because Robolectric creates the instance
		 * itself.
		 */
		static AssetManager assets;

		@Override
		public AssetManager getAssets() {
			return assets;
		}
	}

	@Before
	public void setUp() throws Exception {
		AppRun.resetApp();
		// The game folder on external storage that holds Resource, log and the crash zip.
		gameDir = new File(Environment.getExternalStorageDirectory(), "com.nortara.jzhp01md.aiwan");
	}

	private void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void splashStopOpensInitAndFinishes() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertFalse(splash.isFinishing());
		// The splash is still open until the looper has advanced one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(splash.isFinishing());
		assertEquals(ZTInitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerAssetsAreCopiedWithProgressThenUpdateOpens() throws Exception {
		ZTInitActivity init = Robolectric.buildActivity(ZTInitActivity.class).setup().get();
		AppRun.follow(ZTUpdateActivity.class);
		File res = new File(gameDir, "Resource");
		// With nothing installed the shipped assets count as newer, so every listed file is copied
		// and the progress text ends at 100%.
		assertEquals("{\"title\": \"jzhp01md\"}\n", new String(Files.readAllBytes(new File(res, "res/strings.json").toPath())));
		assertTrue(new File(res, "main.lua").isFile());
		assertTrue(new File(res, "v.json").isFile());
		assertEquals(app.getString(R.string.unzipRes) + "100%", ((TextView) init.findViewById(R.id.textView2)).getText().toString());
		assertTrue(init.isFinishing());
	}

	@Test
	public void upToDateResourcesAreNotCopied() throws Exception {
		// An installed version of 1 counts as current: no copy happens, the init screen goes
		// straight to the update screen, and main.lua never appears.
		write(new File(gameDir, "Resource/v.json"), "{\"version\": \"1\"}");
		ZTInitActivity init = Robolectric.buildActivity(ZTInitActivity.class).setup().get();
		assertTrue(init.isFinishing());
		assertEquals(ZTUpdateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new File(gameDir, "Resource/main.lua").exists());
	}

	@Test
	public void newerV2JsonAloneTriggersTheCopy() throws Exception {
		// v.json matches at version 3, but the shipped v2.json at 5 is newer than the installed 4,
		// and that alone starts the copy.
		write(new File(gameDir, "Resource/v.json"), "{\"version\": \"3\"}");
		write(new File(gameDir, "Resource/v2.json"), "{\"version\": \"4\"}");
		OtherAssetsInitActivity.assets = AppRun.assetsOf(tmp.newFile("a.apk"), "v.json", "{\"version\": \"3\", \"size\": \"4\"}",
				"v2.json", "{\"version\": \"5\", \"size\": \"4\"}", "filelist.json", "{\"list\": [\"v2.json\", \"x.txt\"]}",
				"x.txt", "data");
		Robolectric.buildActivity(OtherAssetsInitActivity.class).setup();
		AppRun.follow(ZTUpdateActivity.class);
		assertEquals("data", new String(Files.readAllBytes(new File(gameDir, "Resource/x.txt").toPath())));
	}

	@Test
	public void assetsWithOnlyANewerV2JsonAreCopied() throws Exception {
		// No installed version files at all: a shipped v2.json by itself is enough for the copy to
		// run.
		OtherAssetsInitActivity.assets = AppRun.assetsOf(tmp.newFile("c.apk"), "v2.json", "{\"version\": \"5\", \"size\": \"4\"}",
				"filelist.json", "{\"list\": [\"v2.json\", \"x.txt\"]}", "x.txt", "data");
		Robolectric.buildActivity(OtherAssetsInitActivity.class).setup();
		AppRun.follow(ZTUpdateActivity.class);
		assertEquals("data", new String(Files.readAllBytes(new File(gameDir, "Resource/x.txt").toPath())));
	}

	@Test
	public void notEnoughSpaceAsksToRetryOrQuit() throws Exception {
		// External storage reports no free blocks, so the size declared in v.json cannot fit;
		// nothing is copied and a retry dialog shows. Once space is registered, the positive
		// button retries and the copy completes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		OtherAssetsInitActivity.assets = AppRun.assetsOf(tmp.newFile("b.apk"), "v.json", "{\"version\": \"2\", \"size\": \"5242880\"}",
				"filelist.json", "{\"list\": [\"v.json\"]}");
		OtherAssetsInitActivity init = Robolectric.buildActivity(OtherAssetsInitActivity.class).setup().get();
		AlertDialog dialog = AppRun.latestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(new File(gameDir, "Resource/v.json").exists());
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.follow(ZTUpdateActivity.class);
		assertTrue(new File(gameDir, "Resource/v.json").isFile());
		assertTrue(init.isFinishing());
	}

	@Test
	public void refusedPermissionShowsTheFailDialogWhoseOkFinishes() throws Exception {
		write(new File(gameDir, "Resource/v.json"), "{\"version\": \"1\"}");
		// Only create() is run; Back and Menu are both consumed here.
		ZTInitActivity init = Robolectric.buildActivity(ZTInitActivity.class).create().get();
		assertTrue(init.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(init.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		init = Robolectric.buildActivity(ZTInitActivity.class).create().get();
		// A denied permission shows the failure message, and that dialog's negative button
		// finishes the activity once the looper runs.
		init.onRequestPermissionsResult(1, new String[] { "android.permission.CAMERA" },
				new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog dialog = AppRun.latestDialog();
		assertEquals(app.getString(R.string.request_permissions_fail), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(init.isFinishing());
	}

	@Test
	public void crashLogWithDumpIsZippedAndTheLogDirDeleted() throws Exception {
		// The crash flag "1" plus a .dmp file: both log files go into android_crash.zip and the
		// log folder is deleted.
		app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putString("crash", "1").commit();
		write(new File(gameDir, "log/core.dmp"), "dump");
		write(new File(gameDir, "log/f.txt"), "trace");
		write(new File(gameDir, "Resource/v.json"), "{\"version\": \"1\"}");
		Robolectric.buildActivity(ZTInitActivity.class).setup();
		File zip = new File(gameDir, "android_crash.zip");
		try (ZipFile z = new ZipFile(zip)) {
			assertEquals(2, z.size());
			assertTrue(z.getEntry("core.dmp") != null);
		}
		assertFalse(new File(gameDir, "log").exists());
	}

	@Test
	public void crashFlagWithoutDumpLeavesTheLogs() throws Exception {
		// Without a dump file the flag alone makes no zip, and the logs stay where they are.
		app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putString("crash", "1").commit();
		write(new File(gameDir, "log/f.txt"), "trace");
		write(new File(gameDir, "Resource/v.json"), "{\"version\": \"1\"}");
		Robolectric.buildActivity(ZTInitActivity.class).setup();
		assertFalse(new File(gameDir, "android_crash.zip").exists());
		assertTrue(new File(gameDir, "log/f.txt").exists());
	}
}
