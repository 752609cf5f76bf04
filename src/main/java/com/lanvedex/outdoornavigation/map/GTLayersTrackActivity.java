/*
 * Lists the tracks for the map's layer screen, lets a row tap toggle that row's checkbox, and
 * sends the back key to a map activity. The adapter is rebuilt from the track manager on every
 * resume, so the list shows changes made while the screen was away.
 */
package com.lanvedex.outdoornavigation.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.track.GTCheckBox;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.GTTracksListAdapter;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.util.List;

public class GTLayersTrackActivity extends AGTActivity {
	
    ListView mListViewTracks;    
    SGTTrackManager mTrackMgr;

    public GTLayersTrackActivity() {
    	mTrackMgr = SGTTrackManager.getInstance();
    }


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layers_track_tab);
        
        initViews();
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
	    initAdapter();
    	super.onResume();
    }

	private void initViews() {
    	mListViewTracks = (ListView)findViewById(R.id.ListView01);
    }
	
    private void initAdapter() {
    	// load actual view
    	List<GTTrack> tracks = mTrackMgr.getTrackList();
    	// A fresh map-mode adapter over the manager's current list replaces the previous one.
    	GTTracksListAdapter adapter = new GTTracksListAdapter(this, tracks, mListViewTracks, GTTracksListAdapter.EGTTracksListAdapterMode.MAP, true);
        mListViewTracks.setAdapter(adapter);
        // With item focus off, taps reach the row's click listener instead of its child views.
        mListViewTracks.setItemsCanFocus(false);
        mListViewTracks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View aActual, int position, long id) {
				 if (aActual instanceof LinearLayout) {
					 Logger.d("-> Track Selection - onItemClick/ INSTANCE OK");
					 // The checkbox is taken to be the row's fifth child, index 4; a change to the
					 // row layout must keep it there.
					 GTCheckBox cb = (GTCheckBox)((LinearLayout)aActual).getChildAt(4);
	                 cb.switchCheck();
				 }
	        }
        });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
    		Intent map = new Intent();
    		// The saved map id picks which map activity opens: ids with this prefix get the first,
    		// all others the generic one.
    		if (SGTSettings.getInstance().getMapId().startsWith("Google")) {
    			map.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity");
    		} else {
    			map.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.map.GTMapActivity");
    		}
    		startActivity(map);
            finish();
            // Finishing drops this screen after starting the map, and returning true consumes the
            // key so default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event); 
    }
}
