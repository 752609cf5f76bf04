/*
 * Reacts to each camera change: it reloads wiki POIs when that layer is on, and redraws the route
 * when the route layer is on and the camera zoom differs from the zoom stored in settings.
 */
package com.lanvedex.outdoornavigation.map.google;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.lanvedex.outdoornavigation.common.SGTSettings;

public class GTGoogleMapOnCameraChangeListener implements GoogleMap.OnCameraChangeListener
{
    public void onCameraChange(CameraPosition camPosition)
    {
        SGTSettings settings = SGTSettings.getInstance();
        
        if(settings.isLayersWikiPois())
        {
            // The wiki POI task is run synchronously on the calling thread, not started on a new
            // one.
            GTGooglePOIManager.GTGoogleWikiPois wikiPoi = new GTGooglePOIManager.GTGoogleWikiPois();
            wikiPoi.run();
        }

        // -----------------------------------------------------
        // redraw the route if the zoom level changed
        // -----------------------------------------------------
        if (settings.isLayersRoute() && 
                settings.getMapZoom() != camPosition.zoom) {
            // The stored zoom is not updated here, so a redraw repeats on every camera change
            // until settings are updated elsewhere.
            SGTGoogleMapManager.getInstance().redrawRoute();
        }
        
    }
}
