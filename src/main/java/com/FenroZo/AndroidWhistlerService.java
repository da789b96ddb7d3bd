/*
 * Runs whistle detection in a background service. The service holds a partial CPU wake lock, and
 * on each start it launches a worker thread. That thread clears the shared `GlobalIsRecording`
 * flag, stops `AndroidWhistlerServiceMusic`, pauses for 300 ms and then sets the flag again,
 * unless onDestroy has run in the meantime. `AudioProcessor` then reads the microphone in blocks
 * and passes each block to `WhistleDetectorEngine`. On a detection it starts the music service and
 * clears the flag, which ends the loop. onDestroy and the worker set the flag under the same lock
 * as `destroyed`, so the worker can never turn recording back on after teardown.
 */
package com.FenroZo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

public class AndroidWhistlerService extends Service {

	/**
	 * Overwritten by `ReadSensitivity` at the start of each `AudioProcessor` run, which passes it
	 * to `WhistleDetectorEngine` for each block.
	 */
	private short sensitivity = 3;
	private  PowerManager.WakeLock CPUWakeLock = null;
	// Set in onDestroy, so a start thread still in its pause does not turn recording back on.
	private boolean destroyed = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		
		/**
		 * This method get Power Manager "CPUWakeLock" and set it.
		 **/

		//get Power Manager "CPUWakeLock"
		PowerManager mgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
		//set it
		CPUWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MainWorker - PARTIAL WAKE LOCK");


	}

	@Override
	public void onDestroy() {
		
		// Takes the same lock as the worker's check at its end, so the worker either sees
		// `destroyed` or sets the flag before this clears it.
		synchronized (this) {
			destroyed = true;
			AndroidWhistlerAppActivity.GlobalIsRecording = false;
		}

		//Release CPUWakeLock 
		if(CPUWakeLock != null && CPUWakeLock.isHeld()) try {CPUWakeLock.release();} catch (Throwable ignore) {}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		//Acquire partial CPUWakeLock
		if(CPUWakeLock != null && !CPUWakeLock.isHeld())
		    {CPUWakeLock.acquire();}
				
		try{  
		     Thread mythread = new Thread(){  
		           @Override  
		           public void run() { 
		        		// Clearing the flag first makes any loop still running from an earlier
		        		// start leave its while loop.
		        		AndroidWhistlerAppActivity.GlobalIsRecording = false;

		        		Intent serviceLauncher = new Intent(AndroidWhistlerService.this, AndroidWhistlerServiceMusic.class);
		    		    stopService(serviceLauncher);

		    		    try {
							// A loop read of 1600 samples at 8000 Hz takes 0.2 s, so 300 ms lets
							// an earlier loop see the cleared flag.
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		    		    
		    		    synchronized (AndroidWhistlerService.this) {
		    		    	if (destroyed) return;
		    		    	AndroidWhistlerAppActivity.GlobalIsRecording = true;
		    		    }

						AudioProcessor();

		           }  
		      };  
		      mythread.start();  
		} catch (Throwable ignore) {}
	    	
		// START_STICKY lets the system restart the service, and onStartCommand then runs this
		// sequence again.
		return(START_STICKY);

	}

	public void AudioProcessor() {

		int FSampling = 8000;

		WhistleDetectorEngine WDE = new WhistleDetectorEngine();

		int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

		// The recorder buffer of 6400 bytes holds 3200 16-bit samples (0.4 s at 8000 Hz). Each
		// read fills only the first 1600 samples of this array.
		short[] buffer = new short[3200];
		int WDEresult = 0;

		AudioRecord audioRecord = null;
		try{
			
			ReadSensitivity();
			
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					FSampling,
					channelConfiguration,
					audioEncoding,
					6400);

			audioRecord.startRecording();

			while(AndroidWhistlerAppActivity.GlobalIsRecording)
			{
				audioRecord.read(buffer, 0, 1600);

				WDEresult = WDE.WhistleProcessAndDetect(buffer, sensitivity);
				
				// A result of 1 is the detection case. Any other value keeps listening.
				if (WDEresult == 1) 
				{
		    		AudioManager am =
		    		        (AudioManager) getSystemService(Context.AUDIO_SERVICE);

					// If other audio is already playing, the alert is not started and detection
					// continues.
					if (!am.isMusicActive())
					{
				        Intent serviceLauncher = new Intent(this, AndroidWhistlerServiceMusic.class);
				        startService(serviceLauncher);

						// Clearing the flag ends this loop after one alert. Recording starts again
						// only after another onStartCommand.
						AndroidWhistlerAppActivity.GlobalIsRecording = false;	


					}		

		        }


			}

			audioRecord.stop();
			audioRecord.release();

		}
		catch (IllegalStateException e) {
			e.printStackTrace();
			if (audioRecord != null) audioRecord.release();
		}



	}

	void ReadSensitivity() {
    	
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidWhistlerService.this);
        // A missing key reads as "3". The values "1" to "5" map to the same number, and any other
        // string gives 5.
        String SelectedSensitivity = prefs.getString("selectSensitivity", "3");
        
        switch (SelectedSensitivity) {
	        case  "1":
	        	sensitivity = 1;
	        	break;
	        
	        case  "2":
	        	sensitivity = 2;
	        	break;
	        	
	        case  "3":
	        	sensitivity = 3;
	        	break;
	        	
	        case  "4":
	        	sensitivity = 4;
	        	break;
	        	
	        case "5":
	        	sensitivity = 5;
	        	break;
	        	
	        default: sensitivity = 5;
	                break;	        		        	        
        }

	}	
	
}
