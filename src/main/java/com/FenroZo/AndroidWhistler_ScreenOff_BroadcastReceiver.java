/*
 * Forwards boot, screen and call broadcasts to `AndroidWhistler_ScreenOff_Service`, but only while
 * the "detectionEnable" preference is true. A boot starts the service with no extra. Screen on or
 * off, outgoing or ringing calls, and calls returning to idle each start it with an int
 * "screen_state" code. The screen checks and the call checks are separate if-chains, so every
 * received intent is tested against both.
 */
package com.FenroZo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class AndroidWhistler_ScreenOff_BroadcastReceiver extends BroadcastReceiver {
	/**
	 * Each start that carries the extra sets this field just before using it, so the initial value
	 * is never sent.
	 */
	int istatus = 197620150;
	Bundle bundle;

	@Override
    public void onReceive(final Context context, final Intent intent) {
		
        // With the preference missing or false, every broadcast is ignored.
        if (ReadDetectorState(context)) {
            
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
             // The boot start carries no "screen_state" extra.
             Intent serviceLauncher = new Intent(context, AndroidWhistler_ScreenOff_Service.class);
             context.startService(serviceLauncher);  
             
         }
        			
            // Screen off and screen on each send their own code.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
    			
    			//Screen Off
    			istatus = 197620151;
    			
        		Intent i = new Intent(context, AndroidWhistler_ScreenOff_Service.class);
        		i.putExtra("screen_state", istatus);
        		context.startService(i);    			
    			
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
    			
    			//Screen On
    			istatus = 197620152;
    			
        		Intent i = new Intent(context, AndroidWhistler_ScreenOff_Service.class);
        		i.putExtra("screen_state", istatus);
        		context.startService(i);    			
    			
            }
			
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {

                bundle = intent.getExtras();
                
                // An outgoing call without extras does not start the service.
                if (bundle != null) {

    				//Outgoing call
    				istatus = 197620153;
    				
            		Intent i = new Intent(context, AndroidWhistler_ScreenOff_Service.class);
            		i.putExtra("screen_state", istatus);
            		context.startService(i);    				

                }

            } 

			else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {

            	//The bundle contains the caller state
                bundle = intent.getExtras();
                
                if (bundle != null) {
                    
                    String state = bundle.getString(TelephonyManager.EXTRA_STATE);
    			
                    // A ringing call sends the same code as an outgoing call.
                    if (state != null && state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {

        				//Incoming Call
        				istatus = 197620153;
        				
                		Intent i = new Intent(context, AndroidWhistler_ScreenOff_Service.class);
                		i.putExtra("screen_state", istatus);
                		context.startService(i);    				
                    	
                	} 
                    // The idle state sends the code marked as the end of a call. Other states,
                    // such as off-hook, send nothing.
                    if (state != null && state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {

        				//Phone call is over
        				istatus = 197620154;
        				
                		Intent i = new Intent(context, AndroidWhistler_ScreenOff_Service.class);
                		i.putExtra("screen_state", istatus);
                		context.startService(i);    				
                    	
                	} 
                	
                }
    			
            }
	          
        }
        
    }
    
    private boolean ReadDetectorState(final Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so detection stays off until the preference is set to true.
        return prefs.getBoolean("detectionEnable", false);
        
    }

}
