/*
 * Any drag of the map stops follow mode, so the camera no longer jumps back to the user's position
 * while they move the map.
 */
package com.lanvedex.outdoornavigation.map.google;

import android.view.MotionEvent;

import com.lanvedex.outdoornavigation.common.SGTSettings;

public class GTGoogleMapOnDragListener implements GTGoogleMapWrapperLayout.OnDragListener
{
    public void onDrag(MotionEvent ev)
    {
        SGTGoogleMapManager mapManager = SGTGoogleMapManager.getInstance();
        SGTSettings settings = SGTSettings.getInstance();

        if(settings.isFollowMyLocation()) 
            mapManager.stopFollowMyLocation();
    }
}
