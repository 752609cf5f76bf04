/*
 * Hosts the Google map screen and wires its buttons, menu, back key and activity results to the
 * shared SGTGoogleMapManager and helper presenters. init binds the manager to this activity before
 * anything else uses it, and onDestroy releases it again. Address search is handed to
 * GTGoogleAddressSearch. Route drawing is entered with onDrawRouteEditClicked and left either with
 * OK, which builds a new active route from the drawn points, or with cancel, which restores the
 * route and navigation state saved before drawing. Photo results come back through
 * onActivityResult as MY_POI points.
 */
package com.lanvedex.outdoornavigation.map.google;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTAddress;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTMapActivity;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GTGoogleMapActivity extends FragmentActivity
{

    protected SGTGoogleMapManager mapManager;


    @Override
    /**
     * Called when the activity is first created.
     */
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        // All setup is in init; nothing from the Bundle is restored here.
        init();
    }


    private void init()
    {
        setContentView(R.layout.mapview_google);
        // getInstance(this) ties the singleton manager to this activity, which later lets the
        // address search and map listeners find their views through it.
        mapManager = SGTGoogleMapManager.getInstance(this);

        // maps and layers and...
        mapManager.init();
        
        // When no GoogleMap was created, the follow and zoom buttons are removed from the layout,
        // because they all act on the map.
        if (mapManager.getGoogleMap() == null)
        {
            // hide buttons ;)
            Button follow = ((Button) findViewById(R.id.btnFollowGPS));
            Button zoomIn = ((Button) findViewById(R.id.btnZoomIn));
            Button zoomOut = ((Button) findViewById(R.id.btnZoomOut));
            follow.setVisibility(View.GONE);
            zoomIn.setVisibility(View.GONE);
            zoomOut.setVisibility(View.GONE);
        }
    }


    @SuppressWarnings("unused")
    public void onFollowGpsButtonClicked(View view)
    {

        mapManager.startFollowMyLocation();
    }


    @SuppressWarnings("unused")
    public void onZoomInButtonClicked(View view)
    {

        mapManager.zoom(SGTGoogleMapManager.Zoom.ZOOM_IN);
    }


    @SuppressWarnings("unused")
    public void onZoomOutButtonClicked(View view)
    {

        mapManager.zoom(SGTGoogleMapManager.Zoom.ZOOM_OUT);
    }
    
    
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The null check keeps onDestroy from failing when init never set the manager, while the
        // POI manager is always released.
        if (mapManager != null)
        {
            mapManager.destroy();
            mapManager = null;
        }
        GTGooglePOIManager.destroy();
    }

    
    /**
     * Entry point for a map long click, which opens the routing dialog at the pressed point.
     */
    public void routingDialog(LatLng click) {
        GTRoutingDialogPresenter.show(click);
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu)
    {
        return GTOptionMenuPresenter.create(aMenu);
    }


    /**
     * Handles item selections
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem aItem)
    {
        return GTOptionMenuPresenter.itemSelect(aItem);
    }
    
    
    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent)
    {
        // The back key first closes an open panel and consumes the event. The search panel is
        // checked before the draw route panel, and only when neither is visible does the default
        // back handling run.
        boolean result = true;
        if (aKeyCode == KeyEvent.KEYCODE_BACK)
        {
            LinearLayout mAddressSearchPanel = (LinearLayout) findViewById(R.id.addressSearchPanel);
            LinearLayout mDrawRoutePanel = (LinearLayout) findViewById(R.id.drawRoutePanel);
            if(mAddressSearchPanel.getVisibility() == View.VISIBLE) {
                mAddressSearchPanel.setVisibility(View.INVISIBLE);
                return result;
            } else if(mDrawRoutePanel.getVisibility() == View.VISIBLE) {
                onDrawRouteCancelClicked(null);
                return result;
            }
        }
        
        result = super.onKeyDown(aKeyCode, aEvent);
        return result;
    }

    
    /**
     * Cancel route draw
     * 
     * @param atView
     *            view
     */
    public void onDrawRouteCancelClicked(View atView)
    {
        Logger.d("-> GTMapActivity.onDrawRouteCancelClicked()");
        SGTRouteManager routeMgr = SGTRouteManager.getInstance();
        // Leaving drawing turns navigation off and clears the map's route, so it comes first.
        mapManager.exitDrawRouteHideRoute();
        // Restores the route that was active before drawing began (saved in the map manager by
        // the options dialog), or removes the active route when there was none. The saved route
        // is then cleared so a later cancel cannot restore it again.
        if (mapManager.getPreviousRoute() != null)
            routeMgr.setActiveRoute(mapManager.getPreviousRoute());
        else
            routeMgr.removeActiveRoute();
        mapManager.setPreviousRoute(null);

        // Navigation is switched back to the state recorded in the map manager, and restoreRoute
        // is called only after the active route is settled.
        routeMgr.setNavigation(mapManager.isPreviousNavigationState());
        mapManager.restoreRoute();
        Logger.d("<- GTMapActivity.onDrawRouteCancelClicked()");
    }


    
    
    /**
     * Switches to GTMapActivity without animation, leaving no history entry for the new activity
     * and finishing this one.
     */
    public void changeMapActivity() {

        // No animation 
        Intent intent = new Intent(this, GTMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Keep the started activity out of the history stack
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);

        // on exit
        finish();
        // Must follow finish() so that the closing transition is also suppressed.
        overridePendingTransition(0, 0);
    }

    
    /********************************************************************************/
    /*                        ADDRESS SEARCH                                                                        */
    /********************************************************************************/
    /**
     * Handle address search on text click
     * 
     * @param atView
     *            view clicked
     */
    public void onAddressSearchEditTextClicked(View atView)
    {
        GTGoogleAddressSearch.onEditTextClick();
    }


    /**
     * Handle address search Ok button
     * 
     * @param atView
     *            view clicked
     */
    public void onAddressSearchOkClicked(View atView)
    {
        GTGoogleAddressSearch.onClickOk();
    }


    /**
     * Handle address search cancel button
     * 
     * @param atView
     *            view clicked
     */
    public void onAddressSearchCancelClicked(View atView)
    {
        GTGoogleAddressSearch.onClickCancel();
    }
    
    
    
    // ///////////////////////////////////////////////////////////////////////////
    // EVENTY
    // ///////////////////////////////////////////////////////////////////////////
    @SuppressWarnings("unused")
    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData)
    {
        super.onActivityResult(aRequestCode, aResultCode, aData);

        // Only request code 0 with RESULT_OK is handled. Cancelled or other results leave the
        // stored image URI untouched.
        if ((aRequestCode == 0)
                && (aResultCode == RESULT_OK))
        {
            GTLocation lastLocation = SGTSettings.getInstance().getLastLocation();
            GoogleMap map = SGTGoogleMapManager.getInstance().getGoogleMap();
            // The map centre is only computed when no last GPS location exists; the POI goes to
            // the last location when there is one, otherwise to the camera target.
            GTLocation mapCenter = lastLocation != null ? null
                    : new GTLocation(new GTLatLon(map.getCameraPosition().target.latitude,
                    map.getCameraPosition().target.longitude));
            
            
            Uri mImageUri = SGTGoogleMapManager.getInstance().getImageUri();

            SGTPoiManager.getInstance().addPoi(this, 
                    null, lastLocation != null ? lastLocation : mapCenter, 
                    null, mImageUri, null, GTPoi.EGTPoiType.MY_POI);
            
            // The URI is cleared once used, so a later result cannot attach the same image again.
            SGTGoogleMapManager.getInstance().setImageUri(null);
            
            List<GTPoi> pois = SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.MY_POI);
            // The newest MY_POI is taken as the last list entry and drawn as a marker only when a
            // map exists.
            GTPoi lastPoi = pois.get(pois.size()-1);
            if (map != null)
                GTGooglePOIManager.addPoi(GTPoi.EGTPoiType.MY_POI, lastPoi);
        }
    }

    
    
    public void onDrawRouteEditClicked(View atView) {
        // Switches the map manager into route drawing; onDrawRouteOkClicked or
        // onDrawRouteCancelClicked leaves it again.
        mapManager.enterDrawRoute();
    }
    
    
    /**
     * Handle draw route ok
     * 
     * @param atView
     *            view clicked
     */
    public void onDrawRouteOkClicked(View atView)
    {
        SGTRouteManager routeMgr = SGTRouteManager.getInstance();

        // Collect the drawn points as route addresses
        List<LatLng> points = mapManager.getPoints();
        List<GTAddress> mHistory = new ArrayList<GTAddress>();
        for (LatLng latLng : points) {
            mHistory.add(new GTAddress(new GTLatLon(latLng.latitude, latLng.longitude)));
        }
        
        
        // Reset active route
        if (mHistory != null && mHistory.size() > 1)
        {
            // A route needs at least two drawn points. With fewer, the active route is left as it
            // was, but the header and map events are still restored below. The mode is always
            // "WALKING" and the route gets generated names.
            GTRoute route = new GTRoute(routeMgr.generateRouteName(), "WALKING", routeMgr.generateRouteFileName());
            route.setData(mHistory);
            
            // Prepare route
            routeMgr.setActiveRoute(route);
            routeMgr.setNavigation(true);
            GTRoute activeRoute = routeMgr.getActiveRoute();
            // A generated name is put in when the active route's name is empty.
            if ("".equals(activeRoute.getName()))
                activeRoute.setName(routeMgr.generateRouteName());
            activeRoute.setDate(new Date().getTime());

            // Set start and end flags
            GTLatLon startPoint = mHistory.get(0);
            routeMgr.setStartFlag(startPoint);

            GTLatLon endPoint = mHistory.get(mHistory.size() - 1);
            routeMgr.setEndFlag(endPoint);

            // Add flags on map
            mapManager.addStartEndFlag(mHistory);
        }

        // header label
        GTHeaderManager.getInstance().switchTo(GTHeaderManager.HeaderTypes.DEFAULT);

        // Restore event
        mapManager.restoreMapEvents();
    }
        
    
}
