package com.FenroZo;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while detection is enabled. It registers the screen on/off receiver and starts or stops
 * AndroidWhistlerService on the "screen_state" codes that AndroidWhistler_ScreenOff_BroadcastReceiver
 * sends: the detector listens only while the screen is off and no call is in progress.
 */
public class AndroidWhistler_ScreenOff_Service extends Service {

	private BroadcastReceiver screenoffReceiver = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// SCREEN_ON and SCREEN_OFF reach only receivers registered in code.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		screenoffReceiver = new AndroidWhistler_ScreenOff_BroadcastReceiver();
		registerReceiver(screenoffReceiver, filter);

	}

	@Override
	public void onDestroy() {

		unregisterReceiver(screenoffReceiver);

		Intent WhistleService = new Intent(this, AndroidWhistlerService.class);
		stopService(WhistleService);

		super.onDestroy();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Intent WhistleService = new Intent(this, AndroidWhistlerService.class);

		// Enable, boot and a restart with a null intent carry no code and change nothing.
		int state = (intent == null) ? 0 : intent.getIntExtra("screen_state", 0);

		switch (state) {

			//Screen Off
			case 197620151:
				AndroidWhistlerAppActivity.GlobalScreenOff = true;
				if (!AndroidWhistlerAppActivity.GlobalCallInProgress)
					startService(WhistleService);
				break;

			//Screen On
			case 197620152:
				AndroidWhistlerAppActivity.GlobalScreenOff = false;
				stopService(WhistleService);
				break;

			//Outgoing or incoming call
			case 197620153:
				AndroidWhistlerAppActivity.GlobalCallInProgress = true;
				stopService(WhistleService);
				break;

			//Phone call is over
			case 197620154:
				AndroidWhistlerAppActivity.GlobalCallInProgress = false;
				if (AndroidWhistlerAppActivity.GlobalScreenOff)
					startService(WhistleService);
				break;
		}

		// START_STICKY asks the system to restart the service if it is killed.
		return(START_STICKY);

	}

}
