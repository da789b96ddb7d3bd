/*
 * Checks on each start whether the whistle detector should run and starts AndroidWhistlerService
 * if so. The settings screen arms a repeating alarm that starts this service, and the screen-off
 * receiver re-arms it. onCreate registers that receiver for screen on and off, and onDestroy
 * unregisters it. The notification manager is kept in a static field so notifyMeCancel can be
 * called without an instance.
 */
package com.FenroZo;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

public class AndroidWhistlerServiceAlarm extends Service
{
  /**
   * Static and replaced on each onCreate. onDestroy unregisters whichever receiver was registered
   * last.
   */
  public static BroadcastReceiver screenoffReceiver;
  private static NotificationManager mNotificationManager = null;

  // Binding is not supported
  @Override
  public IBinder onBind(Intent intent)
  {
		return null;
  }    
  
@Override
public void onCreate() {
	  
	  // A single receiver gets both screen on and screen off, so it can start and stop the
	  // detector.
	  IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	  
	  filter.addAction(Intent.ACTION_SCREEN_OFF); 	  
	  
	  screenoffReceiver = new AndroidWhistlerSleepBroadcastReceiver(this);
	  
	  registerReceiver(screenoffReceiver, filter); 
	  
	  mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	  
	
	  }
  
// Starts the detector service when enabled, no call is in progress and the screen is off
@Override
public int onStartCommand(Intent intent, int flags, int startId)
	{

			// Defaults to false when nothing is stored, so detection stays off until the checkbox
			// has been saved.
			boolean enabledInPrefs = ReadDetectorState();
	        // Prevents starting a second copy when an alarm fires while the detector is already
	        // running.
	        boolean runningAlreadyFlag = isMyServiceRunning();
	        
	        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE); 
	        // A screen that is on means the user is using the device, so the detector is not
	        // started.
	        boolean deviceOperating = powerManager.isScreenOn();
	        
	        // Now evaluate 
	        if (!runningAlreadyFlag && enabledInPrefs && !AndroidWhistlerAppActivity.GlobalCallInProgress && !deviceOperating) // if device is running user app, Do NOT activate detection screen!
	        {
	        	Intent WhistleService = new Intent(this, AndroidWhistlerService.class);
	        	startService(WhistleService);
	        }
	        
			// Asks the system to recreate the service after it is killed. onCreate then registers
			// the screen receiver again.
			return START_STICKY;
			
	}

  // Cancels the detection notification (id 12345678, posted by AndroidWhistlerServiceMusic).
  // Throws while no alarm service has been created.
  public static void notifyMeCancel()
  {
	  mNotificationManager.cancel(12345678);
  }

  @Override
  public boolean onUnbind(Intent intent)
  {
	  return super.onUnbind(intent);
  }
  
  @Override
  public void onDestroy() {
	  unregisterReceiver(screenoffReceiver);
		}

  
  /**
   * Compares this class's name with every running service. Integer.MAX_VALUE puts no limit on the
   * list length.
   */
  private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (AndroidWhistlerService.class.getName().equals(service.service.getClassName())) 
	        {
	            return true;
	        }
	    }
	    return false;
	}
    
  private boolean ReadDetectorState() {
	    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidWhistlerServiceAlarm.this);
	    return prefs.getBoolean("detectionEnable", false);

  }
}
