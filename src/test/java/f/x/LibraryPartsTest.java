/*
 * Checks two library pieces. InitSubGameActivity copies a sub-game's assets from its own asset
 * prefix into the matching folder under the game folder, showing progress until 100%. UpdateResult
 * reads the JSON of an update check.
 */
package f.x;

import static org.junit.Assert.assertEquals;

import android.content.res.AssetManager;
import android.os.Environment;
import android.widget.TextView;

import com.nortara.jzhp01md.quick.AppRun;

import f.x.pojo.UpdateResult;
import f.x.sdk.ui.InitSubGameActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J32 sub-game resource install, J33 update check result. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A sub-game's own start screen, as the program that uses the library writes it. */
	public static class SubGameActivity extends InitSubGameActivity {
		/**
		 * Set before the activity is built, because Robolectric creates the instance itself.
		 */
		static AssetManager assets;

		@Override
		public void initSetting(boolean isexit) {
			// Sub-game prefix: assets are read under sub1/ and written to sub1/Resource in the
			// game folder.
			subGamePath = "sub1/";
			AppManager.getAppManager().getSettingInfo().setContext(getApplicationContext());
			AppManager.getAppManager().getSettingInfo().setGameDocName("com.nortara.jzhp01md.aiwan");
		}

		@Override
		public AssetManager getAssets() {
			return assets;
		}
	}

	@Test
	public void subGameAssetsAreCopiedUnderItsOwnPath() throws Exception {
		AppRun.resetApp();
		SubGameActivity.assets = AppRun.assetsOf(tmp.newFile("sub.apk"), "sub1/v.json", "{\"version\": \"2\", \"size\": \"9\"}",
				"sub1/filelist.json", "{\"list\": [\"v.json\", \"img/\", \"img/a.txt\"]}", "sub1/img/a.txt", "sub image");
		SubGameActivity sub = Robolectric.buildActivity(SubGameActivity.class).setup().get();
		TextView progress = sub.findViewById(R.id.textView2);
		AppRun.idleUntil("copy finished", () -> progress.getText().toString().endsWith("100%"));
		File res = new File(Environment.getExternalStorageDirectory(), "com.nortara.jzhp01md.aiwan/sub1/Resource");
		assertEquals("sub image", new String(Files.readAllBytes(new File(res, "img/a.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals(true, new File(res, ".nomedia").isFile());
	}

	@Test
	public void subGameWithoutAFileListFinishesTheCopy() throws Exception {
		AppRun.resetApp();
		// With no filelist.json the copy still reports 100% instead of stalling.
		SubGameActivity.assets = AppRun.assetsOf(tmp.newFile("nolist.apk"), "sub1/v.json", "{\"version\": \"2\", \"size\": \"9\"}");
		SubGameActivity sub = Robolectric.buildActivity(SubGameActivity.class).setup().get();
		TextView progress = sub.findViewById(R.id.textView2);
		AppRun.idleUntil("copy finished", () -> progress.getText().toString().endsWith("100%"));
	}

	@Test
	public void updateResultReadsEveryKeyAndStopsAtAMissingOne() {
		UpdateResult full = new UpdateResult("{\"app_url\":\"http://u/app.apk\",\"app_ver\":\"1.2.0\",\"app_must\":\"1\","
				+ "\"size\":\"2048\",\"type\":\"apk\",\"MD5\":\"abc123\"}");
		assertEquals("http://u/app.apk", full.getApp_url());
		assertEquals("1.2.0", full.getApp_ver());
		assertEquals("1", full.getApp_must());
		assertEquals("2048", full.getSize());
		assertEquals("apk", full.getType());
		assertEquals("abc123", full.getMD5());
		// app_must is absent, so it and every key read after it, including size, which is present,
		// come back empty; app_ver, read earlier, keeps its value.
		UpdateResult partial = new UpdateResult("{\"app_url\":\"http://u/app.apk\",\"app_ver\":\"1.2.0\",\"size\":\"2048\"}");
		assertEquals("1.2.0", partial.getApp_ver());
		assertEquals("", partial.getApp_must());
		assertEquals("", partial.getSize());
	}
}
