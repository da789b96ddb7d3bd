package com.FenroZo;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * Settings screen for the detector. Most preference clicks give a 100 ms vibration as feedback,
 * and the screen also plays the chosen sound as a test.
 */
public class AndroidWhistlerApp extends PreferenceActivity {
	
	/**
	 * Static flags of the earlier version, no longer read. The alarm service and the screen
	 * receiver read AndroidWhistlerAppActivity.GlobalCallInProgress instead.
	 */
	public static boolean isRecording = false;
	public static boolean CallInProgress = false;
	/**
	 * True while a test playback started by the testPlayback preference is running, so the next
	 * click on it stops playback instead of starting another.
	 */
	private Boolean toggle = false;
	private MediaPlayer localMediaPlayer = null;
	
	private PendingIntent pendingIntent;
	
	/**
	 * Releases the test player when the screen leaves the foreground, so the sound does not keep
	 * playing behind other apps.
	 */
	public void onPause() 	{
    	super.onPause();
    	if (localMediaPlayer != null) 
    	{
    		localMediaPlayer.release();
    	}
   		// Nulled even when already null, so later release paths never touch a released player.
   		// toggle is cleared too, so the next click plays again.
   		localMediaPlayer = null;
   		toggle = false;
		Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
		vv.vibrate(100);
	}
	
	public void onResume() {
		super.onResume();
		Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
		vv.vibrate(100);
	}
	public void onDestroy() {
    	super.onDestroy();
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        addPreferencesFromResource(R.xml.preferences);
                
        //  THIS SECTION IS ENABLE/DISABLE DETECTOR CHECKBOX
        CheckBoxPreference checkboxPref = (CheckBoxPreference) findPreference("detectionEnable");
        checkboxPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
        	SharedPreferences prefs = preference.getSharedPreferences();
        	// Reads the stored state after the click, so this is the state the user just chose.
        	// The default of true applies only if nothing was stored yet.
        	boolean enable = prefs.getBoolean(preference.getKey(), true);
        	Intent myIntent = new Intent(AndroidWhistlerApp.this, AndroidWhistlerServiceAlarm.class);
			// Same target and request code 0 as the PendingIntent built in the sleep receiver.
			// Both match, so the cancel below also removes an alarm that the receiver armed.
			pendingIntent = PendingIntent.getService(AndroidWhistlerApp.this, 0, myIntent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

			Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
			vv.vibrate(100);
        	
        	if (enable == true) {

       			Calendar calendar = Calendar.getInstance();
       			calendar.setTimeInMillis(System.currentTimeMillis());
       			// First check 1 s from now, then every 600000 ms (10 min). setRepeating with a
       			// matching PendingIntent replaces any earlier alarm instead of adding a second
       			// one.
       			calendar.add(Calendar.SECOND, 1);
	        	alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 600000, pendingIntent);
        	}
        	else {
        		// Disabling first stops the periodic checks, so a running alarm cannot restart the
        		// detector after it is stopped below.
        		alarmManager.cancel(pendingIntent);
        		// Reset Recording Flag
        		AndroidWhistlerAppActivity.GlobalIsRecording = false;
        		// Determine current state of detector Service
				boolean isWhistleServiceRunning = isMyServiceRunning();
				if (isWhistleServiceRunning)
					{
					// IF the whistleDetector Service is running, terminate service
					Intent WhistleService = new Intent(AndroidWhistlerApp.this, AndroidWhistlerService.class);
					stopService(WhistleService);
					}
        	}
            // Returning true marks the click as handled.
            return true;
        }

        
        });
        
        //  THIS SECTION IS FOR SELECTING THE AUDIO AROUSE MUSIC
        final Preference selectAudio = findPreference("selectAudio");
        selectAudio.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference p) {
	          try
	          {
	              Intent musicSelection = new Intent(AndroidWhistlerApp.this, AndroidWhistlerMusicSelectionActivity.class);
	              startActivity(musicSelection);
	          }
	          catch (Throwable e) {}
            return true;
          }
          
        });        

        // This section plays the selected audio file for test  
        final Preference testPlayBack = findPreference("testPlayback");
        testPlayBack.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference p) {
        	Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
            vv.vibrate(100);

          	try {
	            // Each click alternates between starting playback and stopping it.
	            if (toggle == false) 
	            {
	            	playMusic();
	            }	

	            else 
	            {
	        		// Stopping means releasing the player. It cannot be restarted, and the next
	        		// start builds a new one.
	        		if (localMediaPlayer != null)
	        		{
	        			localMediaPlayer.release();      
	        		}
	        		localMediaPlayer = null;
	 
	        		toggle = false;  // Set back to False				
	 
	            }
          	}
          	catch (Throwable e) {}
        	return true;
          }
          
        });
        
        // This section opens the help screen
        final Preference helpWindow = findPreference("helpWindow");
        helpWindow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference p) {
              Intent helpActivity = new Intent(AndroidWhistlerApp.this, AndroidWhistlerHelpActivity.class);
              startActivity(helpActivity);
              return true;
          }

        });
        
        // This section opens the rate window
        final Preference rateWindow = findPreference("rateApp");
        rateWindow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference p) {
 	    	   Intent intent = new Intent(Intent.ACTION_VIEW);

	           // Tries the Play Store app's market scheme first. If no activity handles it, the
	           // web URL opens in a browser. The toast shows only when both fail.
	           intent.setData(Uri.parse("market://details?id=com.FenroZo"));
	           // bring up Google Play
	           if (!MyStartActivity(intent)) {
	           // Market (Google Play) not present on device,
	           // so open in browser
	           intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.FenroZo"));
	           
	           if (!MyStartActivity(intent)) {
	             // Neither Market nor browser present on device
	             Toast.makeText(AndroidWhistlerApp.this,
	                     "Could not open Google Play, please install the market app.",
	                     Toast.LENGTH_SHORT).show();
	           	  }
	           }

              return true;
          }

        });
        
        // This section opens the about window
        final Preference aboutWindow = findPreference("aboutWindow");
        aboutWindow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference p) {
        	  Intent aboutActivity = new Intent(AndroidWhistlerApp.this, AndroidWhistlerAboutActivity.class);
        	  startActivity(aboutActivity);
        	  return true;
          }

        });
        
        // This section provides haptic feedback on Sensitivity clicked
        final Preference sensWindow = findPreference("selectSensitivity");
        sensWindow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference p) {
            
			   Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
			   vv.vibrate(100);
          return true;
          }
        });

        // This section provides haptic feedback on Max override clicked
        final Preference overrideWindow = findPreference("maxVolume");
        overrideWindow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference p) {
            
			   Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
			   vv.vibrate(100);
          return true;
          }
        });	    
        
        // This section provides haptic feedback on the Vibrate on notification feature
        final Preference vibrateWindow = findPreference("vibrateNotification");
        vibrateWindow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference p) {
            
			   Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
			   vv.vibrate(100);
          return true;
          }
        });	
        
        // This section provides haptic feedback on the enable audio feature
        final Preference enableAudioWindow = findPreference("audioNotification");
        enableAudioWindow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference p) {
            
			   Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
			   vv.vibrate(100);
          return true;
          }
        });
        
        
    }    
    
    /**
     * Releases the test player before finishing, so playback does not outlive the screen.
     */
    public void onBackPressed() {

		if (localMediaPlayer != null) {
		localMediaPlayer.release();
		}
		localMediaPlayer = null;	
	    finish();
	   
	  }
    
    /**
     * Builds a player for the stored sound and starts it. Values "1" to "18" pick bundled raw
     * resources, and any other value uses the file at selectAudioPath. With nothing stored, "1" is
     * used. toggle is set only once the sound starts, so a sound that cannot be played or a throw
     * leaves it false and the next click tries to play again.
     */
    private void playMusic()
    {
   	Boolean FileFlag = true;
   	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (getApplicationContext ()); 
    String SelectedAudio = prefs.getString("selectAudio", "1");
    String SelectedAudioPath = prefs.getString("selectAudioPath", "none");    
    // Default name shown in the preplay toast when no name was stored.
    String SelectedAudioName = prefs.getString("selectAudioName", "\"Classic Whistle Key Fob Beep\"");    
   
   	// See if user has selected one of the built-in tones
    if (SelectedAudio.equals("1")) {  
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio1);
    }    	
    else if (SelectedAudio.equals("2")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio2);
     }
    else if (SelectedAudio.equals("3")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio3);
     }
    else if (SelectedAudio.equals("4")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio4);
     }
    else if (SelectedAudio.equals("5")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio5);
     }
    else if (SelectedAudio.equals("6")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio6);
     }
    else if (SelectedAudio.equals("7")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio7);
     }
    else if (SelectedAudio.equals("8")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio8);
     }
    else if (SelectedAudio.equals("9")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio9);
     }
    else if (SelectedAudio.equals("10")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio10);
     }
    else if (SelectedAudio.equals("11")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio11);
     }
    else if (SelectedAudio.equals("12")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio12);
     }
    else if (SelectedAudio.equals("13")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio13);
     }
    else if (SelectedAudio.equals("14")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio14);
     }
    else if (SelectedAudio.equals("15")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio15);
     }
    else if (SelectedAudio.equals("16")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio16);
     }
    else if (SelectedAudio.equals("17")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio17);
     }
    else if (SelectedAudio.equals("18")) {
    	localMediaPlayer = MediaPlayer.create(AndroidWhistlerApp.this, R.raw.audio18);
     }
        
   	else  // try to create mediaplayer from selected path (SD card)
   	{
   		// Path default is "none" when no file was ever chosen. The exists check below then fails
   		// and FileFlag turns false.
   		String filepath = SelectedAudioPath;
   		File fileToCheck = new File(filepath);
   		// Check to see that selected file actually exists
   		if(fileToCheck.exists()){	   		
            try{   		
            localMediaPlayer = new MediaPlayer();
            localMediaPlayer.reset();
            localMediaPlayer.setDataSource(SelectedAudioPath);
            // Synchronous prepare. It must finish before start(), which runs only while FileFlag
            // is still true.
            localMediaPlayer.prepare();
            }
            catch (IOException e)
            {
            	// The unprepared player is released. FileFlag false keeps start() from running.
            	localMediaPlayer.release();
            	localMediaPlayer = null;
            	FileFlag = false;
	            Log.v(getString(R.string.app_name), e.toString());            
            }
		}
	   	else
	   	{
	   		FileFlag = false;
	   	}
		}

        // now that the MediaPlayer is created, play it
        // if Fileflag is TRUE and a player could be created
        if (FileFlag == true && localMediaPlayer != null) {
            // when the mediaplayer is done playing, reset the toggle and release
           	// mediaplayer
        	localMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {     
             
             @Override     
             public void onCompletion(MediaPlayer mp) {       
            	 // Frees the finished player and clears toggle, so the next click starts a fresh
            	 // playback instead of trying to stop this one.
            	 if (mp != null){       
            		 
            		 mp.release();       
            	 }      
            	 toggle = false;     
             }    
           });			
           // Now display Popup msg with sel audio name	
           Toast.makeText(AndroidWhistlerApp.this, "Selected Notification Sound Preplay:"+"\n"+SelectedAudioName, Toast.LENGTH_LONG).show();
           localMediaPlayer.start();
           toggle = true;	// the next click stops this playback
       } else { // selected file does not exist or cannot be played!
       	
	   	   // Toggle cleared so the next click tries to play again.
	   	   toggle = false;	// reset toggle	
           Toast.makeText(AndroidWhistlerApp.this, "Oops.. Selected notification sound no longer exists!"+"\n"+"Please select new sound!", Toast.LENGTH_LONG).show();           	   
      }    	
		
    }

	/**
	 * True if the detector service appears in the running-service list. Integer.MAX_VALUE puts no
	 * limit on how many entries are scanned, and the match is on the full class name.
	 */
	private boolean isMyServiceRunning() {
		// check if service is running or not
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (AndroidWhistlerService.class.getName().equals(service.service.getClassName())) 
	        {
	            return true;
	        }
	    }
	    return false;	
	}
	
	/**
	 * Returns false instead of throwing when no activity can handle the intent, so the caller can
	 * fall back to another target.
	 */
	private boolean MyStartActivity(Intent aIntent) {
	    try
	    {
	      startActivity(aIntent);
	      return true;
	    }
	    catch (ActivityNotFoundException e)
	    {
	      return false;
	    }

		}
	
	    
}
