/*
 * Checks two things: how screen and phone broadcasts, forwarded by the receiver to the screen-off
 * service, start and stop AndroidWhistlerService, and how WhistleDetectorEngine judges synthetic
 * sound. Samples come from a function of the sample index at 8 kHz, so tones, noise and mixtures
 * are exact. The shared static flags in AndroidWhistlerAppActivity are reset before each test.
 */
package com.FenroZo;

import static com.FenroZo.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Random;
import java.util.function.LongToDoubleFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class DetectorTest {

	static final String DETECTOR = AndroidWhistlerService.class.getName();

	@Before
	public void processStarts() {
		AndroidWhistlerAppActivity.GlobalScreenOff = false;
		AndroidWhistlerAppActivity.GlobalCallInProgress = false;
		AndroidWhistlerAppActivity.GlobalIsRecording = false;
	}

	/** Broadcasts as the system does, then runs the screen-off service on what the receiver forwards. */
	static String forward(ServiceController<AndroidWhistler_ScreenOff_Service> service, Intent broadcast) {
		app().sendBroadcast(broadcast);
		// Idling the main looper delivers the broadcast to registered receivers, and any start of
		// the screen-off service they make is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent forwarded = shadowOf(app()).getNextStartedService();
		if (forwarded == null)
			return "nothing forwarded";
		// The forwarded intent carries the screen_state code; the live service acts on it, and the
		// result is read back as the next detector start or stop.
		service.withIntent(forwarded).startCommand(0, 1);
		String started = AppHost.nextStartedService(), stopped = AppHost.nextStoppedService();
		return started != null ? "start " + started : stopped != null ? "stop " + stopped : "no change";
	}

	static Intent phone(String state) {
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
	}

	@Test
	public void screenAndCallsDriveTheDetector() {
		ServiceController<AndroidWhistler_ScreenOff_Service> service = Robolectric.buildService(AndroidWhistler_ScreenOff_Service.class).create();
		assertEquals("nothing forwarded", forward(service, new Intent(Intent.ACTION_SCREEN_OFF)));

		AppHost.prefs().edit().putBoolean("detectionEnable", true).commit();
		assertEquals("start " + DETECTOR, forward(service, new Intent(Intent.ACTION_SCREEN_OFF)));
		assertEquals("stop " + DETECTOR, forward(service, phone(TelephonyManager.EXTRA_STATE_RINGING)));
		// During a call, the screen-off code only sets GlobalScreenOff; the idle state that
		// follows sees the flag and starts the detector.
		assertEquals("no change", forward(service, new Intent(Intent.ACTION_SCREEN_OFF)));
		assertEquals("start " + DETECTOR, forward(service, phone(TelephonyManager.EXTRA_STATE_IDLE)));
		assertEquals("stop " + DETECTOR, forward(service, new Intent(Intent.ACTION_SCREEN_ON)));
		assertEquals("stop " + DETECTOR, forward(service, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5")));
		assertEquals("no change", forward(service, phone(TelephonyManager.EXTRA_STATE_IDLE)));
		assertEquals("no change", forward(service, new Intent(Intent.ACTION_BOOT_COMPLETED)));

		service.destroy();
		// Destroying the service stops the detector and unregisters the receiver, so the next
		// screen-off reaches nobody.
		assertEquals(DETECTOR, AppHost.nextStoppedService());
		assertEquals("nothing forwarded", forward(service, new Intent(Intent.ACTION_SCREEN_OFF)));
	}

	/** Feeds the microphone the signal, sample by sample, in one continuous stream across reads. */
	static ShadowAudioRecord.AudioRecordSource microphone(LongToDoubleFunction signal) {
		return new ShadowAudioRecord.AudioRecordSource() {
			long t = 0;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				// t lives in the source, so consecutive reads continue one unbroken signal.
				for (int i = 0; i < size; i++)
					data[offset + i] = (short) signal.applyAsDouble(t++);
				return size;
			}
		};
	}

	static LongToDoubleFunction tone(double hz, double amplitude) {
		return t -> amplitude * Math.sin(2 * Math.PI * hz * t / 8000);
	}

	static String waitForStartedService() throws InterruptedException {
		// Polls up to 40 times at 50 ms, about two seconds in all; null means nothing started.
		for (int i = 0; i < 40 && shadowOf(app()).peekNextStartedService() == null; i++)
			Thread.sleep(50);
		return AppHost.nextStartedService();
	}

	@Test
	public void whistleStartsTheAlarmSoundUnlessMusicIsPlaying() throws Exception {
		ShadowAudioRecord.setSource(microphone(tone(2000, 5000)));
		ServiceController<AndroidWhistlerService> detector = Robolectric.buildService(AndroidWhistlerService.class).create().startCommand(0, 1);
		assertEquals(AndroidWhistlerServiceMusic.class.getName(), waitForStartedService());
		assertFalse(AndroidWhistlerAppActivity.GlobalIsRecording);

		shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		detector.startCommand(0, 2);
		assertNull(waitForStartedService());
		detector.destroy();
		Thread.sleep(300);
	}

	/** Runs the engine over a second of sound, read by read as the detector does. */
	static int detect(int sensitivity, LongToDoubleFunction signal) {
		WhistleDetectorEngine engine = new WhistleDetectorEngine();
		ShadowAudioRecord.AudioRecordSource source = microphone(signal);
		// Only the first 1600 samples are filled, and only those are read by the engine; five
		// reads make 8000 samples, one second at 8 kHz.
		short[] buffer = new short[3200];
		int result = 0;
		for (int read = 0; read < 5; read++) {
			source.readInShortArray(buffer, 0, 1600, true);
			result |= engine.WhistleProcessAndDetect(buffer, (short) sensitivity);
		}
		return result;
	}

	@Test
	public void engineFindsOnlyAHeldLoudEnoughWhistle() {
		// Sensitivity 3 needs RMS 200, purity 0.6 and 12 blocks; a tone of amplitude 3000 has an
		// RMS of about 2121 and sits at bin 60, inside bins 32 to 140.
		assertEquals(1, detect(3, tone(1500, 3000)));
		// Silence passes the purity test, since 0 >= 0, but fails the RMS floor of 50.
		assertEquals(0, detect(5, t -> 0));
		Random random = new Random(1);
		// Noise spreads its energy over all bins, so the peak and its two neighbours hold far less
		// than half of it.
		assertEquals(0, detect(5, t -> random.nextGaussian() * 4000));
		assertEquals(0, detect(5, tone(200, 8000)));
		// 1200 samples last 150 ms, at most 4 blocks of 320, short of the 8 needed at sensitivity
		// 5.
		assertEquals(0, detect(5, t -> t < 1200 ? tone(2000, 8000).applyAsDouble(t) : 0));
		// Speech-like: a 150 Hz voice with its harmonics.
		assertEquals(0, detect(5, t -> {
			// The harmonics lie 6 bins apart, so a peak and its neighbours hold only about a
			// fifteenth of the energy.
			double sum = 0;
			for (int k = 1; k <= 15; k++)
				sum += tone(150 * k, 1500).applyAsDouble(t);
			return sum;
		}));
		// A tone of amplitude 250 has an RMS of about 177: enough for the floor of 50 at
		// sensitivity 5, but below 50 << 4 = 800 at sensitivity 1.
		assertEquals(1, detect(5, tone(2500, 250)));
		assertEquals(0, detect(1, tone(2500, 250)));
	}
}
