/*
 * Builds a tab screen with three export tabs for tracks, routes and POIs, each hosted by its own
 * activity class. The tab label size comes from the screen type reported by the shared settings
 * singleton.
 */
package com.lanvedex.outdoornavigation.tripmanager.dropbox;

import android.os.Bundle;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.GTBaseTabActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;

public class GTDropboxExportActivity extends GTBaseTabActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        float tabTextSize;
        switch (SGTSettings.getInstance().getScreenType())
        {
            case SCREEN_TYPE_320x480:
                tabTextSize = 12.0f;
                break;
            case SCREEN_TYPE_480x800:
            case SCREEN_TYPE_480x854:
                tabTextSize = 18.0f;
                break;
            default:
                // Scale the tab text relative to an 800 pixel high screen
                double ratio = SGTSettings.getInstance().getScreenHeight() / 800.0;
                // For any other screen the size scales linearly from 18 at an 800 pixel height and
                // is cut to a whole number. A 600 pixel high screen gives 0.75 × 18 = 13.5, stored
                // as 13.0.
                tabTextSize = (int) (18.0 * ratio);
        }

        setupTab("tab_track", R.string.tripmanager_tab_track, tabTextSize, R.drawable.tripmanager_tab_tracks, GTDropboxExportTrackActivity.class);
        setupTab("tab_route", R.string.tripmanager_tab_route, tabTextSize, R.drawable.tripmanager_tab_route, GTDropboxExportRouteActivity.class);
        setupTab("tab_poi", R.string.tripmanager_tab_poi, tabTextSize, R.drawable.tripmanager_tab_poi, GTDropboxExportPoiActivity.class);
    }
}
