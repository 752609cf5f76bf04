package com.lanvedex.outdoornavigation.tripmanager;

import android.os.Bundle;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.GTBaseTabActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;

/**
 * The activity for the Trip Manager. It does not have an own list, it is
 * using 5 single child activities: tracks, routes, POIs, GPS share and share.
 */
public class GTTripManagerActivity extends GTBaseTabActivity
{

    /**
     * Sets up the tabs with all child activities.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The base tab activity is initialised before any tab is added.
        super.onCreate(savedInstanceState);

        // Setup the tab host
        float tabTextSize;
        // Set the text size to bigger values for larger displays
        switch (SGTSettings.getInstance().getScreenType()) {
            // Known screen types use fixed text sizes. Any other type scales from the 800-pixel
            // height.
            case SCREEN_TYPE_320x480:
                tabTextSize = 10;
                break;
            case SCREEN_TYPE_480x854:
            case SCREEN_TYPE_480x800:
                tabTextSize = 14;
                break;
            // Scaled by height and truncated. A 1280-pixel height gives 1280 / 800 × 14 = 22.4, so
            // 22; a 600-pixel height gives 10.5, so 10.
            default:
                // Scale the text size
                tabTextSize =
                    (int)(SGTSettings.getInstance().getScreenHeight()
                          / 800.0 * 14);
                break;
        }

        super.setupTab("tab_track", R.string.tripmanager_tab_track, tabTextSize,
                       R.drawable.tripmanager_tab_tracks,
                       GTTripManagerTrackActivity.class);
        super.setupTab("tab_route", R.string.tripmanager_tab_route, tabTextSize,
                       R.drawable.tripmanager_tab_route,
                       GTTripManagerRouteActivity.class);
        super.setupTab("tab_poi", R.string.tripmanager_tab_poi, tabTextSize,
                       R.drawable.tripmanager_tab_poi,
                       GTTripManagerPoiActivity.class);
        super.setupTab("tab_gpsshare", R.string.tripmanager_tab_gpsshare,
                       tabTextSize, R.drawable.tripmanager_tab_gpsshare,
                       GTTripManagerGpsShareActivity.class);
        super.setupTab("tab_share",    R.string.tripmanager_tab_share,
                   tabTextSize, R.drawable.tripmanager_tab_share,
                   GTTripManagerShareActivity.class);
    }
}
