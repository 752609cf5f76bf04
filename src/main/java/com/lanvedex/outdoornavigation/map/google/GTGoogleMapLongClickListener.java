/*
 * Opens the activity's routing dialog at the long-pressed map point, through the activity held by
 * SGTGoogleMapManager.
 */
package com.lanvedex.outdoornavigation.map.google;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class GTGoogleMapLongClickListener implements GoogleMap.OnMapLongClickListener
{
    public  void onMapLongClick (LatLng point) {
        
        SGTGoogleMapManager mapManager = SGTGoogleMapManager.getInstance();
        GTGoogleMapActivity activity = mapManager.getActivity();
        activity.routingDialog(point);
    }
}
