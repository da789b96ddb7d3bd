package com.FenroZo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Plays Android for the tests: starts what an intent names and reports what the app asked for. */
final class AppHost {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Creates, starts and resumes the activity that the intent names. */
	static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Lets every sound play for 300 ms, as a device would. */
	static void playableSounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	static DataSource sound(int rawId) {
		return DataSource.toDataSource("android.resource://com.FenroZo/" + rawId);
	}

	static void click(Preference preference) {
		preference.performClick((PreferenceScreen) null);
	}

	static String name(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}

	static String nextStartedService() {
		return name(shadowOf(app()).getNextStartedService());
	}

	static String nextStoppedService() {
		return name(shadowOf(app()).getNextStoppedService());
	}
}
