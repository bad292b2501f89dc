/*
 * Drives the language screen end to end against a local HTTP server, checking that a city download
 * lands on external storage, is recorded in preferences and opens the guide, and that failures
 * record nothing. Each test starts a server on a free port and points Constants.base_url at it.
 * The served map says which db names answer and with what bytes; dropMidway switches the same
 * handler into a truncated reply. The download helper relies on pick and idleFor from
 * LanguageSelectPrefsTest, which run the main looper the activity posts to.
 */
package com.quaretec.amsterdam;

import static com.quaretec.amsterdam.LanguageSelectPrefsTest.idleFor;
import static com.quaretec.amsterdam.LanguageSelectPrefsTest.launch;
import static com.quaretec.amsterdam.LanguageSelectPrefsTest.logged;
import static com.quaretec.amsterdam.LanguageSelectPrefsTest.pick;
import static com.quaretec.amsterdam.LanguageSelectPrefsTest.prefs;
import static com.quaretec.amsterdam.LanguageSelectPrefsTest.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CityDownloadTest {
	private final Map<String, byte[]> served = new HashMap<String, byte[]>();
	private HttpServer server;
	/** Serves half the body, chunked, then drops the connection. */
	private boolean dropMidway;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The path after "/age/" is the db name the app appends to base_url, so it doubles as the
		// key into served.
		server.createContext("/age/", exchange -> {
			byte[] body = served.get(exchange.getRequestURI().getPath().substring("/age/".length()));
			// A length of -1 sends no body (used with 404), and 0 makes HttpServer send a chunked
			// body of unknown size, so a dropped reply gives no length the client could check
			// against.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : dropMidway ? 0 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body, 0, dropMidway ? body.length / 2 : body.length);
			}
			// Throwing here skips exchange.close(), so the chunked stream never gets its end
			// marker; with a 200000-byte body only 100000 bytes reach the client.
			if (dropMidway) {
				throw new IllegalStateException("connection dropped");
			}
			exchange.close();
		});
		server.start();
		// Port 0 lets the system pick a free port, which is read back here so the app's download
		// URL reaches this server.
		Constants.base_url = "http://127.0.0.1:" + server.getAddress().getPort() + "/age/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Taps a language, answers the "3G or WiFi?" dialog with Ok and waits for the download's toast. */
	private static void download(LanguageSelectPrefs activity, int position) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		pick(activity, position);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("3G or WiFi?", title(warning));
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Polls for up to 200 × 50 ms = 10 s, running the main looper each time so callbacks
		// posted by the download thread execute and can raise the toast.
		for (int i = 0; i < 200 && ShadowToast.shownToastCount() == toasts; i++) {
			Thread.sleep(50);
			idleFor(0);
		}
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// The progress dialog must have been shown at some point and be closed once the toast
		// appears.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertFalse(progress.isShowing());
	}

	private static byte[] randomBytes(int size, long seed) {
		byte[] bytes = new byte[size];
		new Random(seed).nextBytes(bytes);
		return bytes;
	}

	@Test
	public void twoLanguagesDownloadedAreSavedRecordedAndOpenTheGuide() throws Exception {
		served.put("amsterdam_fra_v1", randomBytes(20000, 1));
		served.put("amsterdam_eng_v1", randomBytes(3000, 2));
		ActivityController<LanguageSelectPrefs> controller = launch();
		LanguageSelectPrefs activity = controller.get();

		// Row 3 is Français; answering with the positive button instead of Ok must start nothing
		// and store nothing.
		pick(activity, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(prefs().getAll().isEmpty());

		String[] dbs = { "amsterdam_fra_v1", "amsterdam_eng_v1" };
		// Rows 3 and 1 are Français and English, so the French db is installed first and English
		// second.
		int[] rows = { 3, 1 };
		for (int i = 0; i < 2; i++) {
			download(activity, rows[i]);
			assertEquals("Great, city downloaded!!", ShadowToast.getTextOfLatestToast());
			File saved = new File(Environment.getExternalStorageDirectory(), "age/" + dbs[i]);
			assertArrayEquals(served.get(dbs[i]), Files.readAllBytes(saved.toPath()));
			assertTrue(logged("dblink: " + dbs[i]));
			// After the i-th download the array holds i + 1 entries, with the newest last, each at
			// version "1.0".
			JSONArray installed = new JSONObject(prefs().getString("dbListJSON", null)).getJSONArray("dbArray");
			assertEquals(i + 1, installed.length());
			assertEquals(dbs[i], installed.getJSONObject(i).getString("dbName"));
			assertEquals("1.0", installed.getJSONObject(i).getString("dbVersion"));
			assertEquals(dbs[i], prefs().getString("currentDB", null));
			Intent guide = shadowOf(activity).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), guide.getComponent().getClassName());
			assertTrue(guide.getBooleanExtra("firstTime", false));
			// Takes the activity through stop and restart before the next pick, as returning from
			// the guide would.
			controller.pause().stop().restart().start().resume();
		}
		assertTrue(activity.isCityDownloaded("amsterdam_fra_v1"));
		assertTrue(activity.isCityDownloaded("amsterdam_eng_v1"));
	}

	@Test
	public void failedDownloadToastsAndRecordsNothing() throws Exception {
		LanguageSelectPrefs activity = launch().get();
		download(activity, 3);
		assertEquals("Download failed, please try again later!!", ShadowToast.getTextOfLatestToast());
		// The first download above had nothing served and got a 404; this one gets half of a
		// larger body.
		served.put("amsterdam_fra_v1", randomBytes(200000, 3));
		dropMidway = true;
		download(activity, 3);
		assertEquals("Download failed, please try again later!!", ShadowToast.getTextOfLatestToast());
		File partial = new File(Environment.getExternalStorageDirectory(), "age/amsterdam_fra_v1").getCanonicalFile();
		// No open file descriptor of this process may still point at the partial file, which shows
		// its output stream was closed after the failure.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(partial.getPath(), fd.getCanonicalPath());
		}
		// With the server stopped, the third attempt fails to connect at all.
		server.stop(0);
		download(activity, 3);
		assertEquals("Download failed, please try again later!!", ShadowToast.getTextOfLatestToast());
		// None of the three failures may leave anything in preferences or start the guide.
		assertTrue(prefs().getAll().isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
