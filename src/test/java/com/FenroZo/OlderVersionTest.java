/*
 * Exercises the older settings screen AndroidWhistlerApp and the AndroidWhistlerServiceAlarm path.
 * Enabling detection schedules a repeating alarm aimed at that service, and the service starts the
 * detector unless a call is in progress. Its screen receiver starts and stops the detector, and
 * the battery notification leads back to the older screen. Each test begins with the screen off,
 * no call in progress and detection enabled in the preferences.
 */
package com.FenroZo;

import static com.FenroZo.AppHost.app;
import static com.FenroZo.AppHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OlderVersionTest {

	static final String DETECTOR = AndroidWhistlerService.class.getName();

	ShadowAlarmManager alarms;

	@Before
	public void phoneAsleepWithDetectionOn() {
		AndroidWhistlerAppActivity.GlobalCallInProgress = false;
		alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// A power manager that is not interactive stands for a screen that is off.
		shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		AppHost.prefs().edit().putBoolean("detectionEnable", true).commit();
	}

	static AndroidWhistlerApp olderSettings() throws Exception {
		return (AndroidWhistlerApp) AppHost.start(new Intent(app(), AndroidWhistlerApp.class));
	}

	static void assertAlarmFor(ScheduledAlarm alarm) {
		// 600000 ms is a repeat interval of ten minutes.
		assertEquals(600000, alarm.interval);
		// The alarm's PendingIntent must target the alarm service.
		assertEquals(AndroidWhistlerServiceAlarm.class.getName(), AppHost.name(shadowOf(alarm.operation).getSavedIntent()));
	}

	@Test
	public void olderScreenArmsAndCancelsThePeriodicCheck() throws Exception {
		AppHost.prefs().edit().putBoolean("detectionEnable", false).commit();
		AndroidWhistlerApp settings = olderSettings();
		// The older screen must show as many preferences as the launcher's list of keys.
		assertEquals(SettingsScreenTest.KEYS.length, settings.getPreferenceScreen().getPreferenceCount());

		click(settings.findPreference("detectionEnable"));
		// The first click turns detection on, which must arm the alarm and vibrate for 100 ms.
		assertAlarmFor(alarms.getNextScheduledAlarm());
		assertEquals(100, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), AndroidWhistlerService.class);
		// Reports the detector as running and recording, the state in which the second click must
		// stop it, clear GlobalIsRecording and cancel the alarm.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		AndroidWhistlerAppActivity.GlobalIsRecording = true;
		click(settings.findPreference("detectionEnable"));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(AndroidWhistlerAppActivity.GlobalIsRecording);
		assertEquals(DETECTOR, AppHost.nextStoppedService());
	}

	@Test
	public void olderTestPlaybackToastsASoundItCannotPlay() throws Exception {
		// Stores sound 19, which the toast reports as missing.
		AppHost.prefs().edit().putString("selectAudio", "19").commit();
		AndroidWhistlerApp settings = olderSettings();
		// Two rounds show that a repeated click gives the same toast; resetting first makes the
		// latest toast the one from this click.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			click(settings.findPreference("testPlayback"));
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oops.. Selected notification sound no longer exists!"));
		}
	}

	@Test
	public void periodicCheckStartsTheDetectorOnlyOutsideACall() {
		ServiceController<AndroidWhistlerServiceAlarm> check = Robolectric.buildService(AndroidWhistlerServiceAlarm.class).create().startCommand(0, 1);
		assertEquals(DETECTOR, AppHost.nextStartedService());
		AndroidWhistlerAppActivity.GlobalCallInProgress = true;
		// With a call in progress, the same start command must leave the detector alone.
		check.startCommand(0, 2);
		assertNull(AppHost.nextStartedService());
	}

	@Test
	public void sleepReceiverFollowsTheScreen() {
		Robolectric.buildService(AndroidWhistlerServiceAlarm.class).create();
		// The test expects creating the service to have registered a screen receiver, so after the
		// looper idles, screen-off must start the detector and arm the alarm.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DETECTOR, AppHost.nextStartedService());
		assertAlarmFor(alarms.getNextScheduledAlarm());

		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DETECTOR, AppHost.nextStoppedService());
	}

	@Test
	public void batteryNotificationOpensOlderSettingsAndClearsTheNotification() throws Exception {
		Robolectric.buildService(AndroidWhistlerServiceAlarm.class).create();
		Robolectric.buildService(AndroidWhistlerServiceMusic.class).create();
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating the two services yields exactly one notification between them.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		// setup runs the activity to resumed; it must then open AndroidWhistlerApp, finish, and
		// clear that notification.
		AndroidWhistlerNotificationActivityBattery battery = Robolectric.buildActivity(AndroidWhistlerNotificationActivityBattery.class).setup().get();
		assertEquals(AndroidWhistlerApp.class.getName(), AppHost.name(shadowOf(app()).getNextStartedActivity()));
		assertTrue(battery.isFinishing());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}
}
