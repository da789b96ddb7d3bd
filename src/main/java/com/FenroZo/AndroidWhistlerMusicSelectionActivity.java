/*
 * Shows the built-in alert sounds as a list: tapping a row previews its sound, and long-pressing
 * it saves the choice to the default shared preferences. onCreate fills `albumsList` through
 * `updateSongList`, which also binds the list adapter. The row index is the shared key: a click on
 * row n plays raw resource audio(n+1), and a long press stores the string n+1 under "selectAudio".
 * The single `mp` field is shared by the click handler, both listeners and onDestroy, so each
 * replaces or resets whatever player the last action left there.
 */
package com.FenroZo;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class AndroidWhistlerMusicSelectionActivity extends ListActivity {

	/**
	 * One map per row, in display order; a row's position in this list is also the index used for
	 * playback and for the stored selection number.
	 */
	ArrayList<HashMap<String, String>> albumsList;
	/**
	 * Scratch row that `updateSongList` fills and then swaps for a new map after each add. Without
	 * the swap, every list entry would be the same map and show the last row's values 21 times.
	 */
	private HashMap<String, String> map;
	
	/**
	 * Keys shared by each row map and the adapter's "from" array; `TAG_PATH` is not displayed but
	 * is copied into preferences on a long press.
	 */
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "name";
	private static final String TAG_SONGS_COUNT = "songs_count";
	private static final String TAG_PATH = "path";

    /**
     * Starts as an empty player, so reset() in the listeners and release() in onListItemClick and
     * onDestroy work before any preview has played.
     */
    private MediaPlayer mp = new MediaPlayer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// `albumsList` and `map` must exist before `updateSongList` runs, because it puts into
		// `map`, adds to the list and installs the adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_list);
		albumsList = new ArrayList<HashMap<String, String>>();
		map = new HashMap<String, String>();

		updateSongList();

		
		// A long press saves the row as the alert sound instead of previewing it.
		getListView().setLongClickable(true);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

			// Stops any preview still playing before the selection is saved.
			mp.reset();
	    	
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidWhistlerMusicSelectionActivity.this);
	    	
			// Stores a 1-based number as text because the alert service matches the strings "1" to
			// "21". For example, a long press on row 0 stores "1", which plays audio1. Each line
			// opens its own editor, and `apply()` writes each key asynchronously.
			prefs.edit().putString("selectAudio", Integer.toString(position+1)).apply();
			prefs.edit().putString("selectAudioPath", albumsList.get(position).get(TAG_PATH)).apply();
			prefs.edit().putString("selectAudioName", albumsList.get(position).get(TAG_NAME)).apply();
	    	Toast.makeText(AndroidWhistlerMusicSelectionActivity.this, 
	    			"Selected Notification Sound:" + "\n" + albumsList.get(position).get(TAG_NAME), Toast.LENGTH_LONG).show();


			// Returning true reports the long press as handled.
			return true;
	        }
		}); 		

		// Exit stops the preview with `reset()` and closes the screen; onDestroy then releases the
		// player.
		Button exitButton = (Button) findViewById(R.id.exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mp.reset();

				finish();	   

			}

		});

	}    
	
	/**
	 * Appends 21 fixed rows, labelled "Sound 1:" to "Sound 21:" by the counter `i`, and then
	 * installs a new adapter. The list is not cleared first, so calling this again would append a
	 * second set of 21 rows. Each row's `TAG_PATH` is "none", and its `TAG_SONGS_COUNT` shows
	 * "PRELOADED".
	 */
	public void updateSongList(){

		int i = 1;

		// The first row goes into the map created in onCreate; each later row gets a fresh map
		// just before it.
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Classic Whistle Key Fob Beep\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Nice Human Whistling\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"The Bridge on the River Kwai\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"The Good, the Bad, and the Ugly\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Don't Worry be Happy\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Whistle!\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;

		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Tarzan Boy\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Walk Like an Egyptian\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Axel Foley Theme\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;

		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Bitter Sweet Symphony\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Africa\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Drifting Away\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;

		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"All Around the World\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Ecuador\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Call on Me\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;

		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Levels\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Better off Alone\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Short Whistle Key Fob Beeps\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"And We Danced\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Whistleblowers\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		map = new HashMap<String, String>();
		i++;
		
		map.put(TAG_ID, "Sound " + i + ":");
		map.put(TAG_NAME, "\"Lovers On The Sun\"");
		map.put(TAG_PATH, "none");
		map.put(TAG_SONGS_COUNT, "PRELOADED");
		albumsList.add(map);

		i++;

		// The "from" keys and "to" view ids are parallel arrays: `TAG_ID` goes to album_id,
		// `TAG_NAME` to album_name and `TAG_SONGS_COUNT` to songs_count.
		ListAdapter adapter = new SimpleAdapter(AndroidWhistlerMusicSelectionActivity.this, albumsList,
				R.layout.music_list_item,
				new String[] { TAG_ID, TAG_NAME, TAG_SONGS_COUNT }, new int[] {
						R.id.album_id, R.id.album_name, R.id.songs_count });

		setListAdapter(adapter);
	}
	
    /**
     * This method handle user events.
     * @param l ListView view
     * @param v View
     * @param position Integer
     * @param id Long
     **/
    @Override
    protected void onListItemClick(ListView l, 
							       View v, 
							       int position, 
							       long id) 
    {

    	// Matches the 21 rows built by `updateSongList` (positions 0 to 20). Any higher position
    	// falls through to the message below.
    	if (position < 21)
    	{
    	
	        // The toast shows the row's quoted name before playback starts.
	        Toast.makeText(this, "Play:" + "\n" + albumsList.get(position).get(TAG_NAME), Toast.LENGTH_LONG).show();

    		// Stops and frees any running preview before mp is assigned a new player.
    		mp.release();
	    		
			// Row n uses raw resource audio(n+1); for example, position 4 creates audio5. This is
			// the same 1-based numbering that the long press stores.
			if (position == 0)
		    	mp = MediaPlayer.create(this, R.raw.audio1);
			else if (position == 1)
		    	mp = MediaPlayer.create(this, R.raw.audio2);
			else if (position == 2)
		    	mp = MediaPlayer.create(this, R.raw.audio3);
			else if (position == 3)
				mp = MediaPlayer.create(this, R.raw.audio4);
			else if (position == 4)
		    	mp = MediaPlayer.create(this, R.raw.audio5);
			else if (position == 5)
		    	mp = MediaPlayer.create(this, R.raw.audio6);
			else if (position == 6)
		    	mp = MediaPlayer.create(this, R.raw.audio7);
			else if (position == 7)
		    	mp = MediaPlayer.create(this, R.raw.audio8);
			else if (position == 8)
		    	mp = MediaPlayer.create(this, R.raw.audio9);
			else if (position == 9)
		    	mp = MediaPlayer.create(this, R.raw.audio10);
			else if (position == 10)
		    	mp = MediaPlayer.create(this, R.raw.audio11);
			else if (position == 11)
		    	mp = MediaPlayer.create(this, R.raw.audio12);
			else if (position == 12)
		    	mp = MediaPlayer.create(this, R.raw.audio13);
			else if (position == 13)
		    	mp = MediaPlayer.create(this, R.raw.audio14);
			else if (position == 14)
		    	mp = MediaPlayer.create(this, R.raw.audio15);
			else if (position == 15)
		    	mp = MediaPlayer.create(this, R.raw.audio16);
			else if (position == 16)
		    	mp = MediaPlayer.create(this, R.raw.audio17);
			else if (position == 17)
		    	mp = MediaPlayer.create(this, R.raw.audio18);
			else if (position == 18)
				mp = MediaPlayer.create(this, R.raw.audio19);
			else if (position == 19)
		    	mp = MediaPlayer.create(this, R.raw.audio20);
			else if (position == 20)
		    	mp = MediaPlayer.create(this, R.raw.audio21);

	    	// Starts the preview on the player just created. A later tap releases it, and so do
	    	// exit and onDestroy.
	    	mp.start();

		}
    	else
    	{
	        // Reached only for a position of 21 or more. Nothing is released or played in this
	        // case, so `mp` keeps its current player.
	        Toast.makeText(this, 
	        		"Oops.. Selected notification sound no longer exists!" + "\n" + "Please select new sound!", Toast.LENGTH_LONG).show();    		
    	}
    	
    	
    }
        
    @Override
	    public void onDestroy() {

		// Stops a running preview and frees the player when the screen closes.
		mp.release();
	    
	    // The player is released before the superclass teardown, so no preview outlives the
	    // screen.
	    super.onDestroy();
    }
    /**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

    /**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

}
