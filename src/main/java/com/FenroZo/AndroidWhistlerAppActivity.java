/*
 * Hosts the settings screen. onCreate places a nested preference fragment over the whole content
 * area, and that fragment loads the preference XML and attaches a click handler to each entry. The
 * detection checkbox starts or stops the screen-off service according to its saved value. Other
 * entries open the sound picker, help or about screens, or the store listing with a web fallback.
 * The preview entry plays or stops a MediaPlayer held in the fragment, with a toggle flag that the
 * click handler, playMusic, the completion listener and onPause all set or clear.
 */
package com.FenroZo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class AndroidWhistlerAppActivity extends PreferenceActivity
{
	// MEMORY
	public static boolean GlobalCallInProgress = false;
	/**
	 * These public static flags, all starting false, are mutable state open to the whole process;
	 * no method in this file reads or writes them.
	 */
	public static boolean GlobalScreenOff = false;
	public static boolean GlobalIsRecording = false;

    /**
     * A fragment must be a public static class with a no-argument constructor so the framework can
     * recreate it. It therefore reaches its host only through getActivity().
     */
    @SuppressWarnings("deprecation")
	public static class AndroidWhistler_PrefFragment extends PreferenceFragment
    {
    	// MEMORY
    	private Boolean toggle = false;
    	/**
    	 * Holds the preview player while one exists, or null. Together with toggle, it decides
    	 * whether the next preview click starts or stops playback.
    	 */
    	private MediaPlayer localMediaPlayer = null;

    	@Override
        public void onDestroy() {

        	// Call the superclass implementation:
        	super.onDestroy();
        }

        @Override
        public void onPause()
        {
        	super.onPause();

        	// Releasing on pause stops a preview from playing after the screen is left. The field
        	// and toggle are then cleared so a later click starts a new preview.
        	if (localMediaPlayer!=null)
        	{
    			localMediaPlayer.release();
    		}
    		localMediaPlayer = null;
    		toggle = false;

        }

        @Override
        public void onResume()
        {
        	super.onResume();
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The preferences must be inflated before the findPreference calls below; otherwise
            // each lookup returns null and attaching its listener throws.
            addPreferencesFromResource(R.xml.preferences);

            // ENABLE
            CheckBoxPreference checkboxPref = (CheckBoxPreference) findPreference("detectionEnable");
            // Preference.performClick lets the checkbox flip and save its new value before this
            // listener runs, so the value read here is the state the user just chose.
            checkboxPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
				public boolean onPreferenceClick(Preference preference)
                {
                	// The fallback of true matters only when the key has never been stored, and
                	// then it starts the service.
                	SharedPreferences prefs = preference.getSharedPreferences();

                	// detectionEnable
                	boolean enable = prefs.getBoolean(preference.getKey(), true);

                    // Service's Intent
					Intent serviceLauncher = new Intent(getActivity(), AndroidWhistler_ScreenOff_Service.class);

					// If the service is already running, startService only sends another start
					// request to the existing instance. If it is not running, stopService does
					// nothing.
					if (enable == true)
					{
						getActivity().startService(serviceLauncher);
					}
					else
					{
						getActivity().stopService(serviceLauncher);
					}
                    return true;
                }
            });

            // AUDIO
			Preference selectAudio = findPreference("selectAudio");
			selectAudio.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					Intent musicSelection = new Intent(getActivity(), AndroidWhistlerMusicSelectionActivity.class);
					startActivity(musicSelection);

					return true;
				}
			});

			// PLAY
			Preference testPlayBack = findPreference("testPlayback");
			// Each click flips the preview. With toggle false it starts playMusic; with toggle
			// true it releases the current player.
			testPlayBack.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					try
					{
						if (toggle == false)
						{
							playMusic();
						}
						else
						{
							// The null check covers playMusic having left the field null when the
							// chosen clip could not be created.
							if (localMediaPlayer!=null)
							{
								localMediaPlayer.release();
							}
							// Clearing the field and the flag means the next click starts a fresh
							// preview, and onPause has nothing left to release.
							localMediaPlayer = null;
							toggle = false;
						}
					}
					catch (Throwable e)
					{
					}
					return true;
				}
			});

			// HELP
            Preference helpWindow = findPreference("helpWindow");
			helpWindow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
    				Intent helpActivity = new Intent(getActivity(), AndroidWhistlerHelpActivity.class);
                    startActivity(helpActivity);
                	return true;
                }
            });

			// RATE
            Preference rateWindow = findPreference("rateApp");
			rateWindow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
            	@Override
				public boolean onPreferenceClick(Preference preference)
            	{
            		// Tries the market URI scheme first; if no installed app handles it, it
            		// retries with the web store page. A toast appears only if both attempts fail.
            		Intent intent = new Intent(Intent.ACTION_VIEW);

            		intent.setData(Uri.parse("market://details?id=com.FenroZo"));
        			if (!MyStartActivity(intent))
        			{
        				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.FenroZo"));
        				if (!MyStartActivity(intent))
        				{
        					Toast.makeText(getActivity(), "Could not open Google Play, please install the market app.", Toast.LENGTH_SHORT).show();
        				}
        			}

            		return true;
            	}
            });

			// ABOUT
            Preference aboutWindow = findPreference("aboutWindow");
			aboutWindow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
    				Intent aboutActivity = new Intent(getActivity(), AndroidWhistlerAboutActivity.class);
                    startActivity(aboutActivity);
                	return true;
                }
            });
        }


		/**
		 * Creates a player for the stored sound choice and starts it, and sets toggle once it
		 * starts. Completion releases the player and resets toggle.
		 */
		private void playMusic()
        {
        	// Classic Android Preference
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

    		// The stored index string picks the bundled clip, and the stored display name is shown
    		// in the toast; every value has a fallback for when nothing has been saved yet.
    		String SelectedAudio = prefs.getString("selectAudio", "1");
    		String SelectedAudioPath = prefs.getString("selectAudioPath","none");
    		String SelectedAudioName = prefs.getString("selectAudioName","\"Classic Whistle Key Fob Beep\"");


        	Boolean FileFlag = true;

        	// A switch on a String compares with equals. For example, "7" selects audio7.
        	switch (SelectedAudio)
    		{
    			case "1":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio1);
    				break;
    			case "2":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio2);
    				break;
    			case "3":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio3);
    				break;
    			case "4":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio4);
    				break;
    			case "5":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio5);
    				break;
    			case "6":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio6);
    				break;
    			case "7":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio7);
    				break;
    			case "8":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio8);
    				break;
    			case "9":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio9);
    				break;
    			case "10":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio10);
    				break;
    			case "11":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio11);
    				break;
    			case "12":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio12);
    				break;
    			case "13":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio13);
    				break;
    			case "14":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio14);
    				break;
    			case "15":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio15);
    				break;
    			case "16":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio16);
    				break;
    			case "17":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio17);
    				break;
    			case "18":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio18);
    				break;
    			case "19":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio19);
    				break;
    			case "20":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio20);
    				break;

   				// The default case shares the body of "21", so any value outside "1" to "20",
   				// including unexpected text, plays audio21 rather than leaving the player
   				// unassigned.
   				default:
   				case "21":
    				localMediaPlayer = MediaPlayer.create(getActivity(),R.raw.audio21);
    				break;
    		}

        	// MediaPlayer.create returns null when the resource cannot be prepared. That case
        	// takes the else branch and reports the sound as missing.
        	if (FileFlag == true && localMediaPlayer != null)
        	{
				// When playback ends on its own, the player is released through the callback
				// argument and toggle is cleared, so the next click starts a new preview instead
				// of trying to stop one.
				localMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					public void onCompletion(MediaPlayer mp)
					{
						if (mp!=null)
						{
							mp.release();
						}
						toggle = false;
					}
				});

				// Print the selected audio names
				Toast.makeText(getActivity(), "Selected Notification Sound Preplay:\n" + SelectedAudioName, Toast.LENGTH_LONG).show();
				localMediaPlayer.start();
				// toggle is set only after start() returns; if start throws, the click handler's
				// catch leaves toggle false.
				toggle = true;
    		}
        	else
        	{
        		toggle = false;
        		Toast.makeText(getActivity(), "Oops.. Selected notification sound no longer exists!\n" + "Please select new sound!", Toast.LENGTH_LONG).show();
        	}


        }

		/**
		 * Turns a missing handler into a false result instead of an exception, which lets the rate
		 * handler move on to its web fallback.
		 */
		private boolean MyStartActivity(Intent aIntent)
        {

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

    @Override
    public void onPause()
    {
    	super.onPause();
    }

    @Override
    public void onResume()
    {
    	super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    /**
     * replace swaps out whatever occupies the activity's root content view, so the preference list
     * fills the window without any layout file.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Create Preferences Window
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new AndroidWhistler_PrefFragment())
                .commit();
    }
}
