/*
 * Shows an action dialog for a tapped map position and turns the choice into route flags, a new
 * personal POI, or a route search. `show` binds three rows: set end point, set start point, and
 * add POI; each one cancels the dialog first. Start and end flags are shared through the
 * `SGTRouteManager` singleton. `startRouteSearch` reads both flags from it, so the row handlers
 * launch a search only once both are set. Search results are delivered to a new
 * `GTGoogleRouteSearchObserver`.
 */
package com.lanvedex.outdoornavigation.map.google;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTRouteType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTGoogleRouteSearchObserver;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.SGTGoogleRouteSearch;
import com.lanvedex.outdoornavigation.map.SGTGroundGuidanceRouteSearch;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

import java.util.List;

public class GTRoutingDialogPresenter {
	/**
	 * `click` is the tapped position, captured by all three row handlers.
	 */
	public static void show(final LatLng click) {
		final SGTGoogleMapManager instance = SGTGoogleMapManager.getInstance();
		LayoutInflater factory = LayoutInflater.from(instance.getActivity());
		final View dialogView = factory.inflate(R.layout.routingdialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(instance.getActivity());
		builder.setView(dialogView);  	
		final AlertDialog d = builder.create();
		d.show();    
		
		TextView mTextViewSetAsEndPoint   = (TextView) d.findViewById(R.id.textsetasendpoint);
		TextView mTextViewSetAsStartPoint = (TextView) d.findViewById(R.id.textsetasstartpoint);
		TextView mTextViewAddPoi          = (TextView) d.findViewById(R.id.textaddpoi);

		mTextViewSetAsEndPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close options dialog
	       		d.cancel();
	       		
	       		GTLocation mLocation;
	       		// The last known location is read up front and may be null.
	       		mLocation = SGTSettings.getInstance().getLastLocation();
		    
	            // Set end flag 
	        	final GTLatLon geopoint  = new GTLatLon (click.latitude, click.longitude);

	        	// Only the end-point path switches the rescue POI layer off.
	        	SGTSettings.getInstance().setLayersRescuePois(false);
	        	SGTRouteManager.getInstance().setEndFlag(geopoint);
	   		    
	        	// If we already have start flag - start route search
	        	GTLatLon startPoint = SGTRouteManager.getInstance().getStartFlag();
	        	if (startPoint != null) {
	        		startRouteSearch();
	        	}
	        	// Else use the last known location as start point
	        	else {
	        		// With no start flag and no last location, the end flag stays set but no
	        		// search starts.
	        		if(mLocation != null) {
	        			final GTLatLon startPoint1  = new GTLatLon (mLocation.getLatitudeD(), mLocation.getLongitudeD());
	        			SGTRouteManager.getInstance().setStartFlag(startPoint1);
	        			startRouteSearch();
	        		}
	        	}
			}       
		});    
		
		mTextViewSetAsStartPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close options dialog
	       		d.cancel();
		    
	            // Set start flag
	        	final GTLatLon startPoint  = new GTLatLon (click.latitude, click.longitude);

	        	SGTRouteManager.getInstance().setStartFlag(startPoint);
	   		    
	        	// If we already have end flag - start search
	        	GTLatLon endPoint = SGTRouteManager.getInstance().getEndFlag();
	        	
	        	SGTGoogleMapManager.getInstance().addStartEndFlag(null);
	        	
	        	// A search starts only if an end flag already exists; otherwise the start flag
	        	// waits for one.
	        	if (endPoint != null) {
	        		startRouteSearch();
	        	}
			}        
		});    
		
		mTextViewAddPoi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close options dialog
	       		d.cancel();
	       		
	       		// Add Poi to MY_POI list
	            final GTLatLon latLon = new GTLatLon (click.latitude, click.longitude);
	       		// Only the position and the MY_POI type are given; the other fields are passed as
	       		// null.
	       		SGTPoiManager.getInstance().addPoi(instance.getContext(), null, latLon, null, null, null, GTPoi.EGTPoiType.MY_POI); 
	       		// Create a Google Map marker
	       		List<GTPoi> pois = SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.MY_POI);
		       	// Takes the last MY_POI entry as the one just added, so this relies on `addPoi`
		       	// appending to the end of that list.
		       	GTGooglePOIManager.addPoi(GTPoi.EGTPoiType.MY_POI, pois.get(pois.size() - 1));
	       	}       
		});    		

	}
	
	
	
	/**
	 * Starts search of route from start point to the end point
	 */
	public static void startRouteSearch() {
        Logger.d("-> GTMapActivity.startRouteSearch()");
        SGTSettings settings = SGTSettings.getInstance();
        // terrain routing is replaced by pedestrian routing
        EGTRouteType routeType = settings.getRouteType();
        // Terrain is replaced by pedestrian and the change is written back to settings, so later
        // reads also return pedestrian.
        if (routeType == EGTRouteType.ROUTE_TYPE_TERRAIN) {
        	routeType = EGTRouteType.ROUTE_TYPE_PEDESTRIAN;
        	settings.setRouteType(routeType);
        }
        
        if (routeType == EGTRouteType.ROUTE_TYPE_TERRAIN) 
        {
	        SGTGroundGuidanceRouteSearch.getInstance().searchRoute(
	        		SGTRouteManager.getInstance().getStartFlag(), 
	                SGTRouteManager.getInstance().getEndFlag(), 
	        		new GTGoogleRouteSearchObserver()); 
        }
        else {
        	// Searches between the start and end flags currently held by the route manager, with a
        	// fresh observer for each search.
        	SGTGoogleRouteSearch.getInstance().searchRoute(
	        		SGTRouteManager.getInstance().getStartFlag(), 
	                SGTRouteManager.getInstance().getEndFlag(), 
	        		new GTGoogleRouteSearchObserver());         	
        }
        Logger.d("<- GTMapActivity.startRouteSearch()");
	}
}
