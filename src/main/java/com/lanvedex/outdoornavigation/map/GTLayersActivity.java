/*
 * Builds a two-tab layers screen, one tab for map layers and one for tracks, with a tab text size
 * picked from the device's screen type.
 */
package com.lanvedex.outdoornavigation.map;

import android.os.Bundle;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.GTBaseTabActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;

public class GTLayersActivity extends GTBaseTabActivity {

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        float tabTextSize;
        switch (SGTSettings.getInstance().getScreenType()) {
        case SCREEN_TYPE_320x480:
            tabTextSize = 12.0f;
            break;
        case SCREEN_TYPE_480x800:
        case SCREEN_TYPE_480x854:
        	tabTextSize = 18.0f;
            break;
        default:
        	// Other screens scale 18 by height over 800 and truncate: a 1280-pixel-high screen
        	// gets 28.8, stored as 28.
        	tabTextSize = (int)(18.0 * (SGTSettings.getInstance().getScreenHeight()/800.0));
        }
        
        // Map Tab
        setupTab("tab_map_layers", R.string.map_layers_layers, tabTextSize, R.drawable.layers_tab_map, GTLayersMapActivity.class);
        
        // Track Tab
        setupTab("tab_track", R.string.map_layers_tracks, tabTextSize, R.drawable.layers_tab_tracks, GTLayersTrackActivity.class);
    }
	
}
