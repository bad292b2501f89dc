/*
 * Checks the language-selection screen that the launcher opens, and provides the helpers that
 * CityDownloadTest imports. launch resolves the launcher activity from the manifest and runs it
 * through setup. pick advances the paused main looper past the three-second delay before tapping a
 * row, and prefs reads the same preferences file the activity writes. The tests cover the six
 * default rows, picking installed and missing languages, offline handling, parsing of the
 * extra-languages JSON, closing the crash-report session and dp/pixel conversion.
 */
package com.quaretec.amsterdam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectPrefsTest {

	/** Starts the app as a phone's launcher does: the activity of the manifest's MAIN/LAUNCHER entry. */
	@SuppressWarnings("unchecked")
	static ActivityController<LanguageSelectPrefs> launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Resolving the MAIN/LAUNCHER intent makes the test fail if the manifest names no
		// launcher, and asSubclass throws if that activity is not a LanguageSelectPrefs.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, launcher.activityInfo.name);
		return (ActivityController<LanguageSelectPrefs>) Robolectric
				.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(LanguageSelectPrefs.class), main)
				.setup();
	}

	/**
	 * The file name comes from the activity's own constant, so tests read and seed exactly what it
	 * stores.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				LanguageSelectPrefs.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Robolectric's main looper is paused, so moving its clock forward runs tasks that fall due by
	 * then; 0 seconds runs only what is already queued.
	 */
	static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Taps a row of the language list, once it shows. */
	static void pick(LanguageSelectPrefs activity, int position) {
		// The list stays hidden for its first three seconds; advancing three more seconds later in
		// a test changes nothing already shown.
		idleFor(3);
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// performItemClick needs a row view, so a fresh one is built from the adapter for the same
		// position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		idleFor(0);
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	static boolean logged(String message) {
		// Matches by substring against messages logged under the "BugSenseHandler" tag, which is
		// where the analytics calls write.
		return ShadowLog.getLogsForTag("BugSenseHandler").stream().anyMatch(l -> l.msg.contains(message));
	}

	@Test
	public void launcherShowsSixLanguagesFullScreenAfterThreeSeconds() throws Exception {
		LanguageSelectPrefs activity = launch().get();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(logged("session started"));
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// The list must be hidden right after launch and appear only once three seconds have
		// passed.
		assertEquals(View.GONE, list.getVisibility());

		idleFor(3);
		assertEquals(View.VISIBLE, list.getVisibility());
		String[] names = { "Srpski", "English", "Русский", "Français", "Deutsch", "中国的" };
		int[] flags = { R.drawable.serbia, R.drawable.uk, R.drawable.russia, R.drawable.france,
				R.drawable.germany, R.drawable.china };
		// Every row is sized to one sixth of the screen height in pixels, so the six rows fill the
		// screen.
		int rowHeight = activity.getResources().getDisplayMetrics().heightPixels / 6;
		assertEquals(6, list.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			View row = list.getAdapter().getView(i, null, list);
			ImageView flag = (ImageView) row.findViewById(R.id.imageView1);
			String name = ((TextView) row.findViewById(R.id.textView1)).getText().toString();
			assertEquals(names[i], name);
			assertEquals(flags[i], shadowOf(flag.getDrawable()).getCreatedFromResId());
			assertEquals(rowHeight, row.getLayoutParams().height);
			System.out.println("row " + (i + 1) + ": " + name + " ["
					+ activity.getResources().getResourceEntryName(flags[i]) + " flag]");
		}
	}

	@Test
	public void pickingAnInstalledLanguageSavesItAndOpensTheGuide() throws Exception {
		// Seeds English as already installed before launch, so picking row 1 opens the guide
		// without any download.
		prefs().edit().putString("dbListJSON",
				"{\"dbArray\":[{\"dbName\":\"amsterdam_eng_v1\",\"dbVersion\":\"1.0\"}]}").commit();
		LanguageSelectPrefs activity = launch().get();
		pick(activity, 1);
		assertEquals("amsterdam_eng_v1", prefs().getString("currentDB", null));
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Row 3 (Français) is not in the list, so the pick must leave currentDB on English, start
		// nothing and ask "3G or WiFi?".
		pick(activity, 3);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("amsterdam_eng_v1", prefs().getString("currentDB", null));
		assertEquals("3G or WiFi?", title(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void offlinePickShowsInternetDialogWhoseOkOpensWifiSettings() throws Exception {
		LanguageSelectPrefs activity = launch().get();
		// A null active network makes the device look offline before any row is tapped.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		pick(activity, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Internet?", title(dialog));
		// The negative button carries Ok in these dialogs, and here it opens the Wi-Fi settings
		// screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(0);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void languagesJSONParsedOfflineShowsOnDarkBackgroundAfterThreeSeconds() throws Exception {
		LanguageSelectPrefs activity = launch().get();
		idleFor(3);
		// One extra language appended after the six defaults gives a count of 7 and row index 6;
		// the test expects the France flag for it.
		activity.parseLanguagesJSON("{\"languages\":[{\"language\":\"French\",\"langOrigName\":\"Français (Canada)\","
				+ "\"shorty\":\"frc\",\"iconRel\":\"fr.png\",\"disable\":false}]}", false);
		View container = activity.findViewById(R.id.rel_cont);
		// The dark background must not appear at once; it is checked only after another three
		// seconds.
		assertNull(container.getBackground());

		idleFor(3);
		assertEquals(Color.parseColor("#244254"), ((ColorDrawable) container.getBackground()).getColor());
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		assertEquals(7, list.getAdapter().getCount());
		View row = list.getAdapter().getView(6, null, list);
		assertEquals("Français (Canada)", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals(R.drawable.france,
				shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void missingOrBrokenLanguagesJSONShowsInternetDialog() throws Exception {
		LanguageSelectPrefs activity = launch().get();
		// Both null and truncated JSON must each raise a new "Internet?" dialog; assertNotSame
		// rules out reusing the previous one.
		for (String json : new String[] { null, "{\"languages\": [" }) {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			activity.parseLanguagesJSON(json, false);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(before, dialog);
			assertEquals("Internet?", title(dialog));
		}
	}

	@Test
	public void stoppingClosesCrashReportSession() throws Exception {
		ActivityController<LanguageSelectPrefs> controller = launch();
		assertTrue(!logged("session closed"));
		// The close must happen only on stop, since nothing is logged before pause().stop().
		controller.pause().stop();
		assertTrue(logged("session closed"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void convertsBetweenDpAndPixelsByScreenDensity() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(32f, LanguageSelectPrefs.convertDpToPixel(16f, context), 0f);
		assertEquals(16f, LanguageSelectPrefs.convertPixelsToDp(32f, context), 0f);
	}
}
