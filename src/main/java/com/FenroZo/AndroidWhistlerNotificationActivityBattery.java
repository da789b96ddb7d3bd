/*
 * Shows an empty layout, then on start opens the AndroidWhistlerApp activity, calls
 * AndroidWhistlerServiceAlarm.notifyMeCancel and closes itself, so it serves only as a
 * pass-through screen.
 */
package com.FenroZo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AndroidWhistlerNotificationActivityBattery extends Activity {

	
  @Override
    public void onCreate(Bundle aBundle) {
  		super.onCreate(aBundle);
        
       
        
        setContentView(R.layout.main_empty_activity);
        
    
     
        
    
    }

  
  
    
	@Override
	protected void onStart() {
		super.onStart();

		Intent settingsActivity = new Intent(this, AndroidWhistlerApp.class);
		startActivity(settingsActivity);
		
		// Any Throwable from the call is swallowed, so finish() below is still reached.
		try{
		
		AndroidWhistlerServiceAlarm.notifyMeCancel();	
		
		}catch(Throwable ex)
		{
			
		}
		
		finish();
	}

	
	@Override
	protected void onStop() {
		super.onStop();
	
		finish();
	}
    
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		
		finish();
		
		
		
	}

	

}
