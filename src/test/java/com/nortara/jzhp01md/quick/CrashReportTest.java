/*
 * Tests the crash path end to end: an uncaught exception must write a report, log it to the game
 * log file, kill the process and open ErrorActivity. ErrorActivity must zip the log folder, upload
 * the zip as multipart form data, and clean up. Each test first starts the app through to the game
 * screen and then starts a local HTTP server on a free port. The server stores two items per
 * request, the Content-Type line and the raw body, and answers with the current status field.
 */
package com.nortara.jzhp01md.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import f.x.AppManager;
import f.x.exception.DBUncaughtException;
import f.x.ndk.api.DBJNIInterface;
import f.x.sdk.ui.ErrorActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** J30 uncaught exceptions, J31 error log upload. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds exactly one request's two items; a second request before they are taken would make add
	 * throw inside the handler.
	 */
	private final BlockingQueue<byte[]> uploads = new ArrayBlockingQueue<byte[]>(2);
	private HttpServer server;
	/**
	 * Defaults to 200 for every test; a test can change it before the upload to make the server
	 * reject it.
	 */
	private int status = 200;
	private File gameDir;

	@Before
	public void setUp() throws Exception {
		AppRun.resetApp();
		AppRun.launchToGame();
		gameDir = new File(AppManager.getAppManager().getSettingInfo().getGameDir());
		// Port 0 lets the OS pick a free port, which the tests read back from getAddress to build
		// the upload URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				uploads.add((exchange.getRequestHeaders().getFirst("Content-Type") + "\n").getBytes(StandardCharsets.UTF_8));
				uploads.add(in.readAllBytes());
			}
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private Intent errorActivityStarted() {
		// Takes the next queued activity start, so each call consumes one start and fails if it
		// was not ErrorActivity.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ErrorActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void uncaughtExceptionIsLoggedAndOpensTheErrorScreen() throws Exception {
		Thread worker = new Thread(() -> {
			// Throwing on another thread lets the app's default handler, not JUnit, receive the
			// exception.
			throw new IllegalStateException("boom", new IOException("disk full"));
		});
		worker.start();
		worker.join();
		String report = errorActivityStarted().getStringExtra("REPORT_CONTENT");
		// The report begins with the message, then the thread name and its trace, with CRLF line
		// breaks.
		assertTrue(report, report.startsWith("boom\r\n" + worker.getName() + " Trace: \r\n"));
		assertTrue(report, report.contains("Cause: java.io.IOException: disk full\r\nCause Stack:\r\n"));
		String log = new String(Files.readAllBytes(new File(gameDir, "f.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains(report));
		// The kill is only recorded by the shadow, which is why resetApp sets a nonzero pid.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void handlerSkipsNullAndReportsNoCauseWhenThereIsNone() {
		DBUncaughtException handler = new DBUncaughtException(app);
		// A null throwable must be ignored without opening the error screen.
		handler.uncaughtException(Thread.currentThread(), null);
		assertNull(shadowOf(app).getNextStartedActivity());
		handler.uncaughtException(new RuntimeException("plain"));
		String report = errorActivityStarted().getStringExtra("REPORT_CONTENT");
		// With no cause the report still has both cause headings, just with an empty cause.
		assertTrue(report, report.contains("Cause: \r\nCause Stack:\r\n"));
	}

	private ErrorActivity startErrorScreenFromNativeCrash() throws Exception {
		File logDir = new File(gameDir, "log");
		logDir.mkdirs();
		// Two files in the log folder give the zip its two expected entries.
		Files.write(new File(logDir, "game.log").toPath(), "frame 1".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(logDir, "crash.dmp").toPath(), "dump".getBytes(StandardCharsets.UTF_8));
		DBJNIInterface.doNativeCrash4JNI();
		Intent crash = errorActivityStarted();
		// A native crash passes the name of the JNI call as its whole report.
		assertEquals("doNativeCrash4JNI", crash.getStringExtra("REPORT_CONTENT"));
		return Robolectric.buildActivity(ErrorActivity.class, crash).setup().get();
	}

	@Test
	public void errorScreenUploadsTheZippedLogsThenCleansUpAndFinishes() throws Exception {
		// Points the upload at the local server; without this the ErrorActivity would post
		// elsewhere.
		AppManager.getAppManager().getSettingInfo().setUpLoadFileUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/log/LogUpload");
		ErrorActivity error = startErrorScreenFromNativeCrash();
		// Items arrive in the order the handler adds them, so the first poll is the Content-Type
		// line and the second the body; each waits up to 10 seconds.
		String type = new String(uploads.poll(10, TimeUnit.SECONDS), StandardCharsets.UTF_8).trim();
		byte[] body = uploads.poll(10, TimeUnit.SECONDS);
		assertTrue(type, type.startsWith("multipart/form-data; boundary="));
		// ISO_8859_1 maps each byte to one char, so index positions in this text are also byte
		// offsets into body.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String field : new String[] { "mobile", "net", "game_mark", "app_v", "res_v", "cpu_t", "account" }) {
			assertTrue(field, text.contains("name=\"" + field + "\"\r\n"));
		}
		// The zip starts right after the blank line that ends the file part's headers.
		int start = text.indexOf("\r\n\r\n", text.indexOf("filename=\"android_crash.zip\"")) + 4;
		List<String> names = new ArrayList<String>();
		// ZipInputStream stops at the central directory, so the closing boundary after the zip
		// bytes is never parsed as an entry.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, start, body.length - start))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				names.add(entry.getName());
			}
		}
		// Sorted so that the check does not depend on the order the files were zipped in.
		names.sort(null);
		assertEquals("[crash.dmp, game.log]", names.toString());
		AppRun.idleUntil("error screen finished", error::isFinishing);
		// After a successful upload both the zip and the logs are gone.
		assertFalse(new File(gameDir, "android_crash.zip").exists());
		assertEquals(0, new File(gameDir, "log").list().length);
	}

	@Test
	public void errorScreenWithNoLogsToZipClosesItsDialogAndFinishes() throws Exception {
		// Precondition: the game directory has no log folder, so there is nothing to zip.
		assertFalse(new File(gameDir, "log").exists());
		ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, new Intent(app, ErrorActivity.class)).setup().get();
		// With nothing to zip the screen finishes during setup, with no upload and its progress
		// dialog already dismissed.
		assertTrue(error.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(uploads.isEmpty());
	}

	@Test
	public void failedUploadKeepsTheZipButClearsTheLogs() throws Exception {
		status = 500;
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/log/LogUpload";
		AppManager.getAppManager().getSettingInfo().setUpLoadFileUrl(url);
		File logDir = new File(gameDir, "log");
		logDir.mkdirs();
		Files.write(new File(logDir, "game.log").toPath(), "frame 1".getBytes(StandardCharsets.UTF_8));
		// An empty URL extra must not override the URL in the settings, which the next assertion
		// checks.
		Intent crash = new Intent(app, ErrorActivity.class).putExtra("UPLOAD_LOG_FILE_URL", "");
		ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, crash).setup().get();
		assertEquals(url, AppManager.getAppManager().getSettingInfo().getUpLoadFileUrl());
		AppRun.idleUntil("error screen finished", error::isFinishing);
		// A failed upload leaves the zip in place while the log folder is still emptied.
		assertTrue(new File(gameDir, "android_crash.zip").exists());
		assertEquals(0, logDir.list().length);
	}
}
