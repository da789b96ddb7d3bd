/*
 * Plays the alert once a whistle is detected. onCreate posts a notification; tapping it opens
 * `AndroidWhistlerNotificationActivity` with `AndroidWhistlerAppActivity` as its parent. It also
 * prepares a wake lock that turns the screen on. onStartCommand takes the wake lock and reads the
 * preferences. Depending on them, it vibrates for one second and raises the music volume after
 * saving the old level. It then plays the chosen raw sound, or audio0 when audio alerts are off.
 * When playback completes, the listener releases the player and the wake lock and stops the
 * service. onDestroy then cancels the notification, restores the saved volume and releases
 * whatever is still held.
 */
package com.FenroZo;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;

public class AndroidWhistlerServiceMusic extends Service {

    private NotificationManager mNotificationManager = null;

    private AudioManager audio;
	
	private  PowerManager.WakeLock SCREENWakeLock = null;

    private MediaPlayer mPlayer = null;
    /**
     * These defaults apply until `ReadPreferences` replaces them at the start of onStartCommand.
     */
    private Boolean AudioNotification = true;
    private Boolean maxMediaVolumeFlag = false;
    private Boolean VibrateNotification = false;

    /**
     * Holds the 1-based number the selection screen stores as text; "1" to "21" pick audio1 to
     * audio21.
     */
    private String SelectedAudio = "3";
    private String SelectedAudioPath = "none";

    /**
     * Holds the music volume saved before raising it, so onDestroy can restore it.
     */
    private int MediaVolume = 30;
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this);
		mBuilder.setSmallIcon(R.mipmap.ic_launcher);
		mBuilder.setContentTitle("Whistle Detected!");
		mBuilder.setContentText("TAP HERE to stop the SOUND!");
		
		Intent resultIntent = new Intent(this, AndroidWhistlerNotificationActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(AndroidWhistlerAppActivity.class);

		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		mBuilder.setContentIntent(resultPendingIntent);
		
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Builds the notification and issues it.
		mNotificationManager.notify(12345678, mBuilder.build());

		//get Power Manager
		PowerManager pMgr = (PowerManager)getSystemService(Context.POWER_SERVICE);

		// `ACQUIRE_CAUSES_WAKEUP` turns the screen on when the lock is acquired, rather than only
		// keeping it on.
		SCREENWakeLock = pMgr.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK | 
				PowerManager.FULL_WAKE_LOCK | 
				PowerManager.ACQUIRE_CAUSES_WAKEUP, 
				"MainWorker - FULL WAKE LOCK"
				);

		
	}

	@Override
	public void onDestroy() {
		
		// Uses the same id as the notify call in onCreate.
		mNotificationManager.cancel(12345678);

		// The flag was read in onStartCommand and is false whenever audio alerts are off, so the
		// volume is restored only if it was raised.
		if (maxMediaVolumeFlag) {
	    	audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		    audio.setStreamVolume(AudioManager.STREAM_MUSIC, MediaVolume, AudioManager.FLAG_VIBRATE);
		}
		
		//Release MediaPlayer
	    try {if(mPlayer!=null){mPlayer.release();}} catch (Throwable ignore) {}
	    mPlayer = null;

		//Release SCREENWakeLock 
		if(SCREENWakeLock != null && SCREENWakeLock.isHeld()) try {SCREENWakeLock.release();} catch (Throwable ignore) {}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		try{
			
			//Acquire full SCREENWakeLock 
			if(SCREENWakeLock != null && !SCREENWakeLock.isHeld())
			    {SCREENWakeLock.acquire();}

			ReadPreferences();

			if (VibrateNotification) {
				Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vv.vibrate(1000);
			}

        	if (maxMediaVolumeFlag) {
        		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    			MediaVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        	    // Sets the volume to 97% of the maximum, truncated. For example, a maximum of 15
        	    // gives 14.55, which becomes 14.
        	    audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.97), AudioManager.FLAG_VIBRATE);
        	}

            if (AudioNotification) {

                // An unmatched string falls to the default case and plays audio21; a missing key
                // reads as "1" and plays audio1.
                switch (SelectedAudio) {

    		        case  "1":
    		        	mPlayer = MediaPlayer.create(this, R.raw.audio1);
    		        	break;
    		        	
    		        case  "2":
    		        	mPlayer = MediaPlayer.create(this, R.raw.audio2);
    		        	break;
    		        	
    		        case  "3":
    		        	mPlayer = MediaPlayer.create(this, R.raw.audio3);
						break;

					case "4":
						mPlayer = MediaPlayer.create(this, R.raw.audio4);
						break;

					case "5":
						mPlayer = MediaPlayer.create(this, R.raw.audio5);
						break;

					case "6":
						mPlayer = MediaPlayer.create(this, R.raw.audio6);
						break;

					case "7":
						mPlayer = MediaPlayer.create(this, R.raw.audio7);
						break;

					case "8":
						mPlayer = MediaPlayer.create(this, R.raw.audio8);
						break;

					case "9":
						mPlayer = MediaPlayer.create(this, R.raw.audio9);
						break;

					case "10":
						mPlayer = MediaPlayer.create(this, R.raw.audio10);
						break;

					case "11":
						mPlayer = MediaPlayer.create(this, R.raw.audio11);
						break;

					case "12":
						mPlayer = MediaPlayer.create(this, R.raw.audio12);
						break;

					case "13":
						mPlayer = MediaPlayer.create(this, R.raw.audio13);
						break;

					case "14":
						mPlayer = MediaPlayer.create(this, R.raw.audio14);
						break;

					case "15":
						mPlayer = MediaPlayer.create(this, R.raw.audio15);
						break;

					case "16":
						mPlayer = MediaPlayer.create(this, R.raw.audio16);
						break;

					case "17":
						mPlayer = MediaPlayer.create(this, R.raw.audio17);
						break;

					case "18":
						mPlayer = MediaPlayer.create(this, R.raw.audio18);
						break;

					case  "19":
						mPlayer = MediaPlayer.create(this, R.raw.audio19);
						break;

					case  "20":
						mPlayer = MediaPlayer.create(this, R.raw.audio20);
						break;

					case "21":
						mPlayer = MediaPlayer.create(this, R.raw.audio21);
						break;

					default: mPlayer = MediaPlayer.create(this, R.raw.audio21);
				            break;	        		        	        
                }

            } else {

        	    // With audio alerts off, the service plays audio0 instead of the selected sound.
        	    mPlayer = MediaPlayer.create(this, R.raw.audio0);
        	    
            }
	    
			// On completion, `stopSelf` triggers onDestroy, which restores the volume and removes
			// the notification.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mediaPlayer) {

					//Release MediaPlayer
				    if(mediaPlayer!=null){mediaPlayer.release();}
				    //Release SCREENWakeLock 
				    if(SCREENWakeLock != null && SCREENWakeLock.isHeld()) try {SCREENWakeLock.release();} catch (Throwable ignore) {}

					stopSelf();
				}
				
			});
			
			mPlayer.start();
			
		}catch (Throwable ignore) {
			// Nothing can play: stopping runs onDestroy, which undoes the wake lock, volume and
			// notification.
			stopSelf();
		}
	    
	    // START_STICKY lets the system restart the service, and each start replays the alert.
	    return(START_STICKY);
	    
	}

	void ReadPreferences() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidWhistlerServiceMusic.this);
        
        AudioNotification = prefs.getBoolean("audioNotification", true);
        maxMediaVolumeFlag = prefs.getBoolean("maxVolume", false);
        VibrateNotification = prefs.getBoolean("vibrateNotification", false);
        // The selection screen writes this key as row index plus one.
        SelectedAudio = prefs.getString("selectAudio", "1");
        SelectedAudioPath = prefs.getString("selectAudioPath", "none");
        
        // The volume boost applies only to the selected sound: with audio alerts off, it is never
        // raised and never restored.
        if (AudioNotification == false)
        	maxMediaVolumeFlag = false;
        
	}	

}
