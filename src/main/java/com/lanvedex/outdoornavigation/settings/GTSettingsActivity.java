/*
 * Builds the settings tab host. It picks one label text size from the screen type, then adds the
 * system, units, tracks, SOS and routing tabs, each backed by its own activity.
 */
package com.lanvedex.outdoornavigation.settings;

import android.os.Bundle;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.GTBaseTabActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;

public class GTSettingsActivity extends GTBaseTabActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
		float textSize = 15.0f;
		switch( SGTSettings.getInstance().getScreenType() )
		{
		case SCREEN_TYPE_320x480:
			textSize = 10.0f;
			break;
		case SCREEN_TYPE_480x800:
		case SCREEN_TYPE_480x854:
			textSize = 15.0f;
			break;		
		// Other screens scale 15 by height over 800 and truncate it, so a 1280-pixel-high screen
		// gets 24.0 and a 1024-pixel-high one gets 19.0.
		default:
			// Scale relative to the 480x800 reference height
			double scale = (double)(SGTSettings.getInstance().getScreenHeight())/(double)(800);
			textSize = (int) (scale*15.0f);
		break;
		}
        
		setupTab("tab_system", R.string.settings_tab_system, textSize, R.drawable.settings_tab_system, GTSettingsSystemActivity.class);
        setupTab("tab_units", R.string.settings_tab_units, textSize, R.drawable.settings_tab_units, GTSettingsUnitsActivity.class);
        setupTab("tab_tracks", R.string.settings_tab_tracks, textSize, R.drawable.settings_tab_tracks, GTSettingsTracksActivity.class);
        setupTab("tab_sos", R.string.settings_tab_sos, textSize, R.drawable.settings_tab_sos, GTSettingsSosActivity.class);
        
		// Clearing this flag marks the routing tab as opened from the settings tabs rather than
		// the map. Its initViews and onKeyDown both check it.
		SGTSettings.getInstance().setTempRoutingSettingsFromMap(false);
        setupTab("tab_route", R.string.settings_tab_route, textSize, R.drawable.settings_tab_routing, GTSettingsRoutingActivity.class);
        
	}	    
	
	
}
