/*
 * Opens the launcher settings fragment and clicks through each preference, checking the intents,
 * services, media players, toasts and stored preferences that result. KEYS fixes the order of the
 * launcher screen, and the older-screen test reuses it to compare counts. Clicks go through
 * AppHost.click, and any activity a click starts is brought up with AppHost.start so that its
 * views can be used.
 */
package com.FenroZo;

import static com.FenroZo.AppHost.app;
import static com.FenroZo.AppHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	static final String[] KEYS = { "detectionEnable", "selectAudio", "testPlayback", "selectSensitivity", "maxVolume",
			"vibrateNotification", "audioNotification", "helpWindow", "rateApp", "aboutWindow" };

	/** Opens the manifest's launcher activity and returns its settings fragment. */
	static PreferenceFragment launch() throws Exception {
		// The launch intent comes from the manifest's launcher entry, so a wrong entry fails here.
		Activity activity = AppHost.start(app().getPackageManager().getLaunchIntentForPackage("com.FenroZo"));
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void launcherShowsEveryPreference() throws Exception {
		PreferenceScreen screen = launch().getPreferenceScreen();
		// Both the count and the order must match KEYS; the titles are printed for inspection
		// only.
		assertEquals(KEYS.length, screen.getPreferenceCount());
		for (int i = 0; i < KEYS.length; i++) {
			assertEquals(KEYS[i], screen.getPreference(i).getKey());
			System.out.println(screen.getPreference(i).getTitle());
		}
	}

	@Test
	public void detectionCheckboxStartsAndStopsTheScreenOffService() throws Exception {
		PreferenceFragment settings = launch();
		// Preferences start empty in each test, so the first click checks the box and starts the
		// service, and the second unchecks it and stops it.
		click(settings.findPreference("detectionEnable"));
		assertEquals(AndroidWhistler_ScreenOff_Service.class.getName(), AppHost.nextStartedService());
		click(settings.findPreference("detectionEnable"));
		assertEquals(AndroidWhistler_ScreenOff_Service.class.getName(), AppHost.nextStoppedService());
	}

	@Test
	public void soundSelectionPreviewsSavesAndExits() throws Exception {
		AppHost.playableSounds();
		click(launch().findPreference("selectAudio"));
		// The click only records the intent; AppHost.start runs the selection activity so that its
		// list exists.
		Activity selection = AppHost.start(shadowOf(app()).getNextStartedActivity());
		ListView list = selection.findViewById(android.R.id.list);
		assertEquals(21, list.getAdapter().getCount());

		// List positions are zero-based and sounds one-based, so position 4 previews audio5.
		shadowOf(list).performItemClick(4);
		MediaPlayer preview = ReflectionHelpers.getField(selection, "mp");
		assertTrue(preview.isPlaying());
		assertEquals(AppHost.sound(R.raw.audio5), shadowOf(preview).getDataSource());
		shadowOf(list).performItemClick(5);
		// Picking another entry must release the earlier preview, leaving it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());

		// A long click on the last position, 20, saves sound 21 with path none and its quoted
		// name.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 20, 20);
		assertEquals("21", AppHost.prefs().getString("selectAudio", null));
		assertEquals("none", AppHost.prefs().getString("selectAudioPath", null));
		assertEquals("\"Lovers On The Sun\"", AppHost.prefs().getString("selectAudioName", null));

		selection.findViewById(R.id.exit).performClick();
		assertTrue(selection.isFinishing());
	}

	@Test
	public void testPlaybackPlaysTheStoredSoundThenStops() throws Exception {
		AppHost.playableSounds();
		// Seeds sound 6 and its quoted name, which the toast must end with.
		AppHost.prefs().edit().putString("selectAudio", "6").putString("selectAudioName", "\"Whistle!\"").commit();
		PreferenceFragment settings = launch();

		click(settings.findPreference("testPlayback"));
		MediaPlayer player = ReflectionHelpers.getField(settings, "localMediaPlayer");
		assertTrue(player.isPlaying());
		assertEquals(AppHost.sound(R.raw.audio6), shadowOf(player).getDataSource());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\"Whistle!\""));

		click(settings.findPreference("testPlayback"));
		// The second click stops and releases the player and clears the field, so playback
		// toggles.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(ReflectionHelpers.getField(settings, "localMediaPlayer"));
	}

	@Test
	public void helpAndAboutShowTheirTextWithLinksAndExit() throws Exception {
		PreferenceFragment settings = launch();
		// Both pages share one flow: a heading in htmlText, links, and an exit button that
		// finishes the activity.
		for (String key : new String[] { "helpWindow", "aboutWindow" }) {
			click(settings.findPreference(key));
			Activity page = AppHost.start(shadowOf(app()).getNextStartedActivity());
			EditText text = page.findViewById(R.id.htmlText);
			assertTrue(text.getText().toString().contains(key.equals("helpWindow") ? "SHORT USER MANUAL" : "ABOUT"));
			// At least one URLSpan shows that the links became clickable spans.
			assertTrue(text.getText().getSpans(0, text.length(), URLSpan.class).length > 0);
			page.findViewById(R.id.exit).performClick();
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void rateAppTriesTheMarketThenTheWebThenToasts() throws Exception {
		PreferenceFragment settings = launch();
		click(settings.findPreference("rateApp"));
		Intent market = shadowOf(app()).getNextStartedActivity();
		// While activity checks are off, Robolectric records the market intent even though nothing
		// resolves it.
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.FenroZo", market.getDataString());

		// Only intents that something on the device handles open from here on.
		shadowOf(app()).checkActivities(true);
		// Registering a fake browser for the web URL lets the fallback open once the market intent
		// fails.
		String web = "https://play.google.com/store/apps/details?id=com.FenroZo";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		click(settings.findPreference("rateApp"));
		assertEquals(web, shadowOf(app()).getNextStartedActivity().getDataString());

		// With the browser removed, both intents fail, so nothing starts and the toast appears
		// instead.
		shadowOf(app().getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), "browser");
		click(settings.findPreference("rateApp"));
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals("Could not open Google Play, please install the market app.", ShadowToast.getTextOfLatestToast());
	}
}
