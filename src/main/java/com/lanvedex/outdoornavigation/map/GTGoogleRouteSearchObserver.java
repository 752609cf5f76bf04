/*
 * Handles route search results for the Google map backend. A non-empty address list becomes a new
 * active route that is navigated and shown, with a success toast. A null or empty list goes to
 * routeNotFound, which maps the error code to a localized toast message.
 */
package com.lanvedex.outdoornavigation.map;

import android.widget.Toast;

import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.google.SGTGoogleMapManager;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

import java.util.Date;
import java.util.List;

public class GTGoogleRouteSearchObserver implements IGTRouteSearchObserver {

	@Override
	public void routeFound(List<GTAddress> aAddresses) {
		Logger.d("-> GTMapActivity.routeFound()");
		if (aAddresses != null && aAddresses.size() > 0) {
			SGTRouteManager routeMgr = SGTRouteManager.getInstance();
        	SGTGoogleMapManager mapManager = SGTGoogleMapManager.getInstance();
        	// Navigation and location following stop before the new route replaces the current
        	// one.
        	mapManager.stopNavigation();
        	mapManager.stopFollowMyLocation();
        	mapManager.getGoogleMap();
            GTRoute route = new GTRoute();
            route.setFileName(routeMgr.generateRouteFileName());
            route.setData(aAddresses);
            route.setName(routeMgr.generateRouteName());
            route.setDate(new Date().getTime());
            // The route is added and navigation and the route layer are enabled before
            // restoreRoute, so the redraw includes it.
            routeMgr.addActiveRoute(route);
            routeMgr.setNavigation(true);
            SGTSettings settings = SGTSettings.getInstance();
            settings.setLayersRoute(true);
            mapManager.restoreRoute();
            Toast.makeText(mapManager.getContext(), 
            		mapManager.getContext().getString(R.string.route_found),
            		Toast.LENGTH_LONG).show();
		} else {
			Logger.d("   aAddresses == null");
			// Code 0 with empty text selects the generic message with no suffix.
			routeNotFound(0, "");
		}
		Logger.d("<- GTMapActivity.routeFound()");
	}	
		
    @Override
	public void routeNotFound(int aErrorCode, String aErrorText) {
		SGTGoogleMapManager mapManager = SGTGoogleMapManager.getInstance();
		mapManager.stopFollowMyLocation();
    	String errorText;
    	// Code 1 is the distance limit and 2 is missing map data; any other code gives the generic
    	// message, plus ". " and the text when it is non-empty, e.g. code 5 with "timeout" becomes
    	// the generic text followed by ". timeout".
    	switch (aErrorCode) {
    		case 1:
    			// Route exceeds the distance limit
    			errorText = mapManager.getContext().getString(R.string.route_not_found_exceed_10km);
    			break;
    		case 2:
    			// No map data for the route
    			errorText = mapManager.getContext().getString(R.string.route_not_found_no_map_data);
    			break;
    		default:
    			errorText = mapManager.getContext().getString(R.string.route_not_found);
    			if (aErrorText != null && aErrorText.length() > 0) {
    				errorText += ". " + aErrorText;
    			}
    			break;
    	}
    	Toast.makeText(mapManager.getContext(), errorText, Toast.LENGTH_LONG).show();
    }

}
