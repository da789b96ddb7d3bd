package com.FenroZo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tap on the "Whistle Detected!" notification. Shows an empty layout, opens the
 * settings, stops the alarm sound, then closes itself.
 */
public class AndroidWhistlerNotificationActivity extends Activity {

	@Override
	public void onCreate(Bundle aBundle) {
		super.onCreate(aBundle);

		setContentView(R.layout.main_empty_activity);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Intent settingsActivity = new Intent(this, AndroidWhistlerAppActivity.class);
		startActivity(settingsActivity);

		// Stopping the service runs its onDestroy, which cancels the notification, restores the
		// volume and releases the player.
		Intent musicService = new Intent(this, AndroidWhistlerServiceMusic.class);
		stopService(musicService);

		finish();
	}

}
