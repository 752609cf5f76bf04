/*
 * Keeps the my-location marker in line with location updates and redraws the current track. Each
 * fix moves the marker, sets its normal cursor icon, saves the location in settings, rotates the
 * marker by the fix direction unless compass rotation is on, and pans the camera when follow mode
 * is set. A lost or expired location swaps in the disabled cursor until the next fix.
 */
package com.lanvedex.outdoornavigation.map.google;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

public class GTGoogleMapLMObserver implements IGTLocationObserver
{

    /**
     * Both singletons are captured when the observer is built, so they must already exist by then.
     */
    protected SGTGoogleMapManager mapManager = SGTGoogleMapManager.getInstance();
    protected SGTSettings settings = SGTSettings.getInstance();
    
    
    public void onLocationChanged(GTLocation aLocation)
    {
        
        Marker myLocationMarker = mapManager.getMyLocationMarker();
        LatLng newLatLng = new LatLng(aLocation.getLatitudeD(), aLocation.getLongitudeD());
        myLocationMarker.setPosition(newLatLng);
        
        // The normal icon is set again on every fix, which undoes the disabled cursor set by
        // onLocationLost or onLocationExpired.
        myLocationMarker.setIcon(BitmapDescriptorFactory
	           .fromResource(R.drawable.cursor));
        
        settings.setLastLocation(aLocation);
        
        // With compass rotation on, the fix direction is ignored so the two sources do not fight
        // over the marker's rotation.
        if(!mapManager.isRotateMyLocationPointerByCompass())
            myLocationMarker.setRotation((float) aLocation.getDirection());

        if (settings.isFollowMyLocation())
        {
            mapManager.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(newLatLng));
        }        
        
        // track
        SGTTrackManager trackManager = SGTTrackManager.getInstance();
        // The current track is redrawn on every fix, but only while a track exists.
        if (trackManager != null)
        {
            GTTrack track = trackManager.getCurrentTrack();
            if(track != null)
                SGTGoogleMapManager.getInstance().drawCurrentTrack(track);
        }
    }

    
    public void onLocationLost()
    {
        Marker myLocationMarker = mapManager.getMyLocationMarker();
        myLocationMarker.setIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.cursor_disabled));
    }

    
    public void onLocationExpired()
    {
        Marker myLocationMarker = mapManager.getMyLocationMarker();
        myLocationMarker.setIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.cursor_disabled));
    }
    
}
