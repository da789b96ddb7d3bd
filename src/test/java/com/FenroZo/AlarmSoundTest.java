/*
 * Drives the alarm-sound service under Robolectric and checks what a detected whistle should
 * cause: notification 12345678, a held wake lock, raised volume, vibration, the chosen raw sound,
 * and cleanup once the sound ends or the notification is tapped. Each test stores its preferences
 * first, then starts the service through soundTheAlarm.
 */
package com.FenroZo;

import static com.FenroZo.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmSoundTest {

	AudioManager audio;
	NotificationManager notifications;

	@Before
	public void device() {
		// Every sound reports a 300 ms duration, so the 400 ms idle later lets playback complete.
		// The user's volume is set to 5, the value the cleanup must restore.
		AppHost.playableSounds();
		audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static ServiceController<AndroidWhistlerServiceMusic> soundTheAlarm() {
		// Runs onCreate, then onStartCommand with flags 0 and start id 1, as a single startService
		// call would.
		return Robolectric.buildService(AndroidWhistlerServiceMusic.class).create().startCommand(0, 1);
	}

	@Test
	public void alarmNotifiesWakesRaisesVolumeVibratesPlaysAndCleansUp() {
		AppHost.prefs().edit().putString("selectAudio", "7").putBoolean("maxVolume", true)
				.putBoolean("vibrateNotification", true).commit();
		ServiceController<AndroidWhistlerServiceMusic> alarm = soundTheAlarm();

		Notification notification = shadowOf(notifications).getNotification(12345678);
		assertEquals("Whistle Detected!", notification.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The expected volume is the maximum scaled by 0.97 and truncated: with a maximum of 15
		// that is 14.55, so 14.
		assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.97), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(1000, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		MediaPlayer player = ReflectionHelpers.getField(alarm.get(), "mPlayer");
		assertTrue(player.isPlaying());
		assertEquals(AppHost.sound(R.raw.audio7), shadowOf(player).getDataSource());

		// Advancing the main looper past the 300 ms duration fires completion, after which the
		// service is expected to have stopped itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(shadowOf(alarm.get()).isStoppedBySelf());
		// Under Robolectric, stopSelf alone does not run onDestroy, so the controller runs it here
		// before the notification and volume 5 are checked.
		alarm.destroy();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void withoutAudioNotificationTheSilentSoundPlaysAtTheUsersVolume() {
		AppHost.prefs().edit().putString("selectAudio", "7").putBoolean("maxVolume", true)
				.putBoolean("audioNotification", false).commit();
		MediaPlayer player = ReflectionHelpers.getField(soundTheAlarm().get(), "mPlayer");
		// With audioNotification off, audio0 plays instead of the chosen audio7, and maxVolume has
		// no effect, so the volume stays at 5.
		assertEquals(AppHost.sound(R.raw.audio0), shadowOf(player).getDataSource());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void tappingTheNotificationStopsTheSoundAndOpensSettings() throws Exception {
		soundTheAlarm();
		// A PendingIntent may hold several intents; the last one is the activity that the tap
		// shows.
		Intent[] tap = shadowOf(shadowOf(notifications).getNotification(12345678).contentIntent).getSavedIntents();
		Activity opened = AppHost.start(tap[tap.length - 1]);
		assertEquals(AndroidWhistlerNotificationActivity.class, opened.getClass());
		assertEquals(AndroidWhistlerServiceMusic.class.getName(), AppHost.nextStoppedService());
		assertEquals(AndroidWhistlerAppActivity.class.getName(), AppHost.name(shadowOf(app()).getNextStartedActivity()));
		assertTrue(opened.isFinishing());
	}
}
