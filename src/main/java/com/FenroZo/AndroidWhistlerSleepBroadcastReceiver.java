/*
 * Listens for screen changes from the receiver registered by AndroidWhistlerServiceAlarm. Screen
 * off starts the detector if it is enabled and no call is in progress, and always re-arms the
 * repeating alarm. Screen on stops the detector.
 */
package com.FenroZo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class AndroidWhistlerSleepBroadcastReceiver extends BroadcastReceiver
{

	AndroidWhistlerSleepBroadcastReceiver (AndroidWhistlerServiceAlarm aAndroidWhistlerServiceAlarm)
	{


	}


	@Override
	public void onReceive(Context context, Intent intent) 
	{
	  	Intent WhistleService = new Intent(context, AndroidWhistlerService.class);
		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
		{

		     boolean enabledInPrefs = ReadDetectorState(context);

	         if (enabledInPrefs && !AndroidWhistlerAppActivity.GlobalCallInProgress)
	         {
	        	 context.startService(WhistleService);
	         }
	         Intent myIntent = new Intent(context, AndroidWhistlerServiceAlarm.class);
	         // Uses the same service intent and request code 0 as the settings screen, so
	         // setRepeating replaces that alarm instead of adding a second one.
	         PendingIntent pendingIntent = PendingIntent.getService(context, 0, myIntent, 0);
	         AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	         Calendar calendar = Calendar.getInstance();
	         calendar.setTimeInMillis(System.currentTimeMillis());
	         calendar.add(Calendar.SECOND, 10);
	         // If the screen goes off at time t, the alarm service runs at t+10 s and then every
	         // 600000 ms (10 minutes).
	         alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 600000, pendingIntent);
	        }
		else	if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
		{
			// Runs whatever the preference is, so turning the screen on always ends detection.
			context.stopService(WhistleService); 
		}		
		
		
	  }
	  
	
	private boolean ReadDetectorState(Context context) {		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    return prefs.getBoolean("detectionEnable", false);

	  }	
}
