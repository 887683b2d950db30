/*
 * Drives the game's SDK bridge the way native code would. Each test resets the app and registers
 * Lua globals: one answers GetGameInfo, the other records GoEnterLoginScene calls. It then
 * launches to the game screen and calls static DBJNIInterface entry points. Assertions cover the
 * login message, the order and role objects held as statics on ZTActivity, started intents,
 * dialogs, log lines and whether the process was killed. Many entry points post work to the main
 * looper, so most calls are followed by idle() before asserting.
 */
package com.nortara.jzhp01md.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.quicksdk.Extend;
import com.sun.net.httpserver.HttpServer;

import f.x.AppManager;
import f.x.ndk.api.DBJNIInterface;
import f.x.pojo.PayInfo;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** J8-J16: the game's SDK actions on the running game screen. */
@RunWith(RobolectricTestRunner.class)
public class SdkActionsTest {
	/**
	 * Role JSON answered by the GetGameInfo Lua global; lv and yuanbao are "-1" so tests can see
	 * the defaults put in their place when the role is handed to the SDK.
	 */
	private static final String ROLE = "{\"lv\":\"-1\",\"role_id\":\"r9\",\"role_name\":\"Ann\",\"server_id\":\"s1\","
			+ "\"server_name\":\"One\",\"vip_lv\":\"3\",\"yuanbao\":\"-1\",\"party_name\":\"P\","
			+ "\"create_role_time\":\"1700000000\",\"battle_power\":\"900\"}";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every argument passed to the GoEnterLoginScene Lua global, in order; tests count entries to
	 * see how many times the game was sent back to its login scene.
	 */
	private final List<String> loginScenes = new ArrayList<String>();
	/**
	 * What GetGameInfo answers; a test can swap in unparsable text before triggering a role
	 * hand-off.
	 */
	private String gameInfo = ROLE;
	private ZTActivity game;

	@Before
	public void setUp() throws Exception {
		AppRun.resetApp();
		// The role and order statics on ZTActivity outlive a test in the same JVM, so they are
		// cleared first; later assertNull checks depend on this.
		ZTActivity.submitRoleInfo = null;
		ZTActivity.orderInfo = null;
		// The lambda answers an empty string to the caller and only records the argument.
		Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("GoEnterLoginScene", arg -> {
			loginScenes.add(arg);
			return "";
		});
		Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("GetGameInfo", arg -> gameInfo);
		game = AppRun.launchToGame();
	}

	@After
	public void tearDown() {
		// Both lambdas close over this instance's fields, so they are replaced with null once the
		// test ends.
		Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("GoEnterLoginScene", null);
		Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("GetGameInfo", null);
	}

	/**
	 * Runs every task queued on Robolectric's paused main looper; entry points that post to the UI
	 * thread show no effect until this runs.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JSONObject loginMsg() throws Exception {
		return new JSONObject(DBJNIInterface.getLoginMsgJNI());
	}

	@Test
	public void loginBuildsTheLoginMessage() throws Exception {
		AppRun.signIn("alice");
		JSONObject msg = loginMsg();
		assertEquals("jzhp01md", msg.getString("game_mark"));
		assertEquals("94674386", msg.getString("flag"));
		assertEquals("alice", msg.getString("uid"));
		assertFalse(msg.getString("token").isEmpty());
		assertEquals("2", msg.getString("os"));
		assertEquals("35", msg.getString("os_ver"));
		assertEquals(DBJNIInterface.getPhoneModelJNI(), msg.getString("mobile"));
		// The three device identifiers are each "0", checked at once by concatenating them.
		assertEquals("000", msg.getString("imei") + msg.getString("mac") + msg.getString("imsi"));
		assertEquals("1", msg.getString("sub_channel"));
		assertEquals("quick", msg.getString("_LoginAction_"));
		assertTrue(msg.has("net"));

		// A further success notification with no user keeps the message from the earlier sign-in
		// instead of clearing or replacing it.
		com.quicksdk.QuickSDK.getInstance().getLoginNotifier().onSuccess(null);
		assertEquals("alice", loginMsg().getString("uid"));

		// Re-initialising the SDK empties the stored message; going home and then to login logs
		// gotoHome, and a fresh sign-in builds the message again.
		DBJNIInterface.dbGotoInitSDKJNI();
		idle();
		assertEquals("", DBJNIInterface.getLoginMsgJNI());
		DBJNIInterface.dbGotoHomeJNI();
		DBJNIInterface.dbGotoLoginJNI();
		idle();
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("gotoHome")));
		AppRun.signIn("alice");
		assertEquals("alice", loginMsg().getString("uid"));
	}

	@Test
	public void logoutClearsTheMessageCallsLuaAndReopensLogin() throws Exception {
		AppRun.signIn("alice");
		AlertDialog first = AppRun.latestDialog();
		// Logout empties the message, calls GoEnterLoginScene exactly once and shows a new login
		// dialog, distinct from the one the first sign-in used.
		DBJNIInterface.dbGotoLogoutSDKJNI();
		idle();
		assertEquals("", DBJNIInterface.getLoginMsgJNI());
		assertEquals(1, loginScenes.size());
		assertTrue(AppRun.latestDialog() != first && AppRun.latestDialog().isShowing());
	}

	@Test
	public void switchingAccountRebuildsTheMessageForTheNewUser() throws Exception {
		AppRun.signIn("alice");
		// The account switch goes back through the login entry; after the second sign-in there is
		// one login-scene call and both the message and ZTActivity.userInfo carry the new uid.
		DBJNIInterface.dbGotoLoginJNI();
		idle();
		AppRun.signIn("bob");
		assertEquals(1, loginScenes.size());
		assertEquals("bob", loginMsg().getString("uid"));
		assertEquals("bob", ZTActivity.userInfo.getUID());
	}

	@Test
	public void payHandsTheOrderToBillingWhichAnswersUnpaid() throws Exception {
		// amount and goodsCount arrive as strings and are stored as the ints 6 and 60; the
		// cpOrderID generated for the order must then appear in the "pay failed" log line, since
		// billing here answers unpaid.
		DBJNIInterface.dbGotoPayJNI("{\"passport\":\"p1\",\"serverID\":\"s1\",\"roleId\":\"r9\",\"localId\":\"l\","
				+ "\"amount\":\"6\",\"roleName\":\"Ann\",\"serverName\":\"One\",\"roleLevel\":\"12\",\"yuanbao\":\"50\","
				+ "\"vipLevel\":\"3\",\"goodsId\":\"g6\",\"goodsCount\":\"60\",\"goodsName\":\"Gems\",\"goodsDesc\":\"60 gems\","
				+ "\"ext\":\"order-ext\"}");
		idle();
		assertEquals(6, ZTActivity.orderInfo.getAmount());
		assertEquals(60, ZTActivity.orderInfo.getCount());
		assertEquals("g6", ZTActivity.orderInfo.getGoodsID());
		assertEquals("Gems", ZTActivity.orderInfo.getGoodsName());
		assertEquals("order-ext", ZTActivity.orderInfo.getExtrasParams());
		assertEquals("Ann", ZTActivity.roleInfo.getGameRoleName());
		String cpOrder = ZTActivity.orderInfo.getCpOrderID();
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("pay failed,cpOrderID:" + cpOrder)));
	}

	@Test
	public void payInfoLeavesMissingFieldsNull() throws Exception {
		// Only three keys are present: absent string fields stay null, while goodsId and
		// goodsCount fall back to "0"; toJsonString still writes passport and an os of "android".
		PayInfo partial = new PayInfo("{\"passport\":\"p1\",\"serverID\":\"s1\",\"goodsName\":\"Gems\"}");
		assertEquals("s1", partial.getServerID());
		assertNull(partial.getRoleId());
		assertNull(partial.getAmount());
		assertNull(partial.getPayParam());
		assertNull(partial.getGoodsDesc());
		assertEquals("0", partial.getGoodsId());
		assertEquals("0", partial.getGoodsCount());
		JSONObject json = new JSONObject(partial.toJsonString());
		assertEquals("p1", json.getString("passport"));
		assertEquals("android", json.getString("os"));
	}

	@Test
	public void roleDataIsHandedToTheSdkWithDefaultsForMinusOne() throws Exception {
		// createPlayerNotify fetches the role through GetGameInfo: lv "-1" becomes level "1",
		// yuanbao "-1" becomes balance "0", the other fields pass through, and createRole is set.
		DBJNIInterface.doAction2SDKJNI("{\"action\":\"createPlayerNotify\",\"parameter\":\"\"}");
		idle();
		assertEquals("1", ZTActivity.submitRoleInfo.getGameUserLevel());
		assertEquals("0", ZTActivity.submitRoleInfo.getGameBalance());
		assertEquals("r9", ZTActivity.submitRoleInfo.getGameRoleID());
		assertEquals("900", ZTActivity.submitRoleInfo.getGameRolePower());
		assertTrue(ZTActivity.createRole);

		// A channel of type 259 signs the user in.
		Extend.setChannelType(259);
		// The channel type is global, so it is put back to 0 even if sign-in throws.
		try {
			AppRun.signIn("dave");
		} finally {
			Extend.setChannelType(0);
		}
		// After that sign-in, updateLevel hands over a role whose power and profession are both
		// "-1", and createRole is cleared.
		DBJNIInterface.doAction2SDKJNI("{\"action\":\"updateLevel\",\"parameter\":\"\"}");
		assertEquals("-1", ZTActivity.submitRoleInfo.getGameRolePower());
		assertEquals("-1", ZTActivity.submitRoleInfo.getProfession());
		assertFalse(ZTActivity.createRole);
	}

	@Test
	public void roleDataIsNotSentForBadLuaJsonAndOtherActionsBranch() throws Exception {
		// With unparsable role JSON the submit action sends nothing, a request with no action
		// starts no activity, and the web action opens a VIEW intent on its parameter.
		gameInfo = "not json";
		DBJNIInterface.doAction2SDKJNI("{\"action\":\"ucSdkSubmitExtendData\",\"parameter\":\"\"}");
		assertNull(ZTActivity.submitRoleInfo);
		DBJNIInterface.doAction2SDKJNI("{\"parameter\":\"x\"}");
		assertNull(shadowOf(app).getNextStartedActivity());
		DBJNIInterface.doAction2SDKJNI("{\"action\":\"web\",\"parameter\":\"http://example.com/news\"}");
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://example.com/news"), web.getData());
	}

	@Test
	public void exitConfirmsThenEndsTheProcess() throws Exception {
		// Back is consumed and shows the exit confirmation; its negative button leaves the process
		// alive, while the dialog from dbGotoExitSDKJNI confirmed with its positive button kills
		// it.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog confirm = AppRun.latestDialog();
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		DBJNIInterface.dbGotoExitSDKJNI();
		idle();
		AppRun.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void rebootRelaunchesWithClearTopAndEndsTheProcess() throws Exception {
		// Reboot starts PrivacyPolicyActivity with CLEAR_TOP and then kills the process, which
		// ShadowProcess records instead of ending the test JVM.
		DBJNIInterface.dbRebootJNI();
		idle();
		Intent relaunch = shadowOf(app).getNextStartedActivity();
		assertEquals(PrivacyPolicyActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void installApkOpensTheInstallerAndDeletesOldLibraryCopies() throws Exception {
		// A library copy placed in the game library folder beforehand must be gone once an APK
		// install has been requested.
		File copy = new File(AppManager.getAppManager().getSettingInfo().getGameLibDir(), "libf.so");
		copy.getParentFile().mkdirs();
		copy.createNewFile();
		DBJNIInterface.dbInstallAPKJNI("/sdcard/dbUpdate.apk");
		idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("/sdcard/dbUpdate.apk", install.getData().getPath());
		assertFalse(copy.exists());
	}

	@Test
	public void loginLogIsPostedToTheControlHost() throws Exception {
		// Capacity one: exactly one request is expected, and add throws on the server thread if a
		// second arrives.
		BlockingQueue<String> bodies = new ArrayBlockingQueue<String>(1);
		// Port 0 lets the system pick a free port, which is read back to build the control host
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				bodies.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
						+ new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			// A length of -1 sends the 200 with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		TimeZone zone = TimeZone.getDefault();
		try {
			AppManager.getAppManager().getSettingInfo().setControlHostUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			// A zone where it is afternoon now.
			TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((27 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 - 12)));
			// The uid holds a space and an ampersand, which must arrive form-encoded as + and %26.
			game.doHttpLoginLog("u 7&7");
			String request = bodies.poll(10, TimeUnit.SECONDS);
			assertTrue(request, request.startsWith("POST /servlet/LoginLog3 "));
			assertTrue(request, request.contains("uid=u+7%267&"));
			// The t value may follow the path's space or an ampersand; it is URL-decoded and
			// parsed in the current default zone, so it must lie within a minute of now.
			Matcher time = Pattern.compile("[ &]t=([^&]*)&").matcher(request);
			assertTrue(request, time.find());
			Date sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(URLDecoder.decode(time.group(1), "UTF-8"));
			assertTrue(request, Math.abs(System.currentTimeMillis() - sent.getTime()) < 60000);
			assertTrue(request, request.contains("state=1&"));
			assertTrue(request, request.contains("p_name=quick&"));
			assertTrue(request, request.contains("os=2&"));
		} finally {
			// Restores the JVM-wide default zone and frees the port even when an assertion fails.
			TimeZone.setDefault(zone);
			server.stop(0);
		}
	}

	@Test
	public void loginMessageStoresOnlyJsonObjects() throws Exception {
		// Null and a non-object string both leave an empty message; a JSON object is kept, and its
		// os "android" reads back as "2".
		DBJNIInterface.setLoginMsgJNI(null);
		assertEquals("", DBJNIInterface.getLoginMsgJNI());
		DBJNIInterface.setLoginMsgJNI("[1,2");
		assertEquals("", DBJNIInterface.getLoginMsgJNI());
		DBJNIInterface.setLoginMsgJNI("{\"uid\":\"7\",\"os\":\"android\"}");
		assertEquals("2", new JSONObject(DBJNIInterface.getLoginMsgJNI()).optString("os"));
	}
}
