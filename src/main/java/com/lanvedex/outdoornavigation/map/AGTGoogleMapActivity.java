/*
 * Base activity that ties a map screen to the shared map manager across the Android lifecycle.
 * onCreate fetches the manager singleton and its map, onStart registers the activity as a manager
 * observer and onStop removes it, so updates reach it only while it is started. onDestroy runs
 * destroyMap, which tears down the map and then the manager and leaves both references null.
 */
package com.lanvedex.outdoornavigation.map;

import android.os.Bundle;
import android.view.View;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.common.AGTActivity;

import org.osmdroid.views.MapView;

public abstract class AGTGoogleMapActivity extends AGTActivity implements
        IGTMapManagerObserver
{
    protected SGTMapManager mMapMgr;
    protected IGTMap mMap = null;
    
    protected boolean isRouteDisplayed()
    {
    	return false;
    }

    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        mMapMgr = SGTMapManager.getInstance(this);
        mMap = mMapMgr.getMap();
    }

    protected void onStart()
    {
        Logger.d("-> AGTGoogleMapActivity.onStart()");
        super.onStart();
        mMapMgr.addObserver(this);
        Logger.d("<- AGTGoogleMapActivity.onStart()");
    }

    protected void onResume()
    {
        Logger.d("-> AGTGoogleMapActivity.onResume()");
        super.onResume();
        Logger.d("<- AGTGoogleMapActivity.onResume()");
    }

    protected void onPause()
    {
        Logger.d("-> AGTGoogleMapActivity.onPause()");
        super.onPause();
        Logger.d("<- AGTGoogleMapActivity.onPause()");
    }

    protected void onStop()
    {
        Logger.d("-> AGTGoogleMapActivity.onStop()");
        super.onStop();
        mMapMgr.removeObserver(this);
        Logger.d("<- AGTGoogleMapActivity.onStop()");
    }

    protected void onDestroy()
    {
        Logger.d("-> AGTGoogleMapActivity.onDestroy()");
        super.onDestroy();
        destroyMap();
        Logger.d("<- AGTGoogleMapActivity.onDestroy()");
    }
    
    /**
     * Two separate try blocks keep the steps apart: if clearing the overlays throws, the error is
     * only logged and the manager is still destroyed.
     */
    protected void destroyMap()
    {  
        try
        {
            View view = mMap.getMapView();
            // The map's view is cast to the osmdroid MapView, so it must be one; a failed cast
            // lands in the catch and mMap is left set.
            MapView mapView = (MapView) view;
            mapView.getOverlays().clear();
            mMap = null;
            System.gc();
        } catch (Exception e)
        {
            Logger.d(e.toString());
        }

        try
        {
        	mMapMgr.destroy();
            mMapMgr = null;
        } catch (Exception e)
        {
            Logger.d(e.toString());
        }   
    }

    public void changeMapActivity()
    {
    }
  
}
