/*
 * Handles the address search panel of the Google map screen: hiding the panel and keyboard,
 * clearing the placeholder text, and running a search whose observer turns each found address into
 * a black search marker. onClickOk reads the typed text and hands it to SGTGoogleAddressSearch
 * with an anonymous observer. That observer replaces all earlier ADDRESS_SEARCH_POI entries, both
 * in SGTPoiManager and on the map, and moves the camera to the results. Every method reaches its
 * views through the activity held by SGTGoogleMapManager, so that activity must already be set.
 */
package com.lanvedex.outdoornavigation.map.google;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTAddress;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.IGTAddressSearchObserver;
import com.lanvedex.outdoornavigation.map.SGTGoogleAddressSearch;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GTGoogleAddressSearch
{

    /**
     * Runs from the panel's OK button and closes the panel before searching, so the results are
     * shown on a clear map.
     */
    static public void onClickOk()
    {
        final SGTGoogleMapManager mapManager = SGTGoogleMapManager.getInstance();
        final GTGoogleMapActivity activity = mapManager.getActivity();
        SGTSettings settings = SGTSettings.getInstance();
        final GTLocation lastLocation = settings.getLastLocation();

        LinearLayout mAddressSearchPanel = (LinearLayout) activity.findViewById(R.id.addressSearchPanel);
        EditText mEditTextAddressSearch = (EditText) activity.findViewById(R.id.editTextAddressSearch);
        
        Logger.d("-> GTMapActivity.onAddressSearchOkClicked()");
        mAddressSearchPanel.setVisibility(View.INVISIBLE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditTextAddressSearch.getWindowToken(), 0);
        // The text is read after the keyboard is hidden; what was typed is searched as it stands,
        // with no trimming or empty check here.
        final String searchStr = mEditTextAddressSearch.getText().toString();

        SGTGoogleAddressSearch.getInstance().searchAddress(searchStr, mapManager.getActivity(),
                new IGTAddressSearchObserver()
                {

                    public void addressNotFound()
                    {
                        Toast.makeText(activity, activity.getString(R.string.address_not_found),
                                Toast.LENGTH_LONG).show();
                    }


                    @SuppressWarnings("deprecation")
                    public void addressFound(List<GTAddress> aAddresses)
                    {

                        // A null or empty result list is handled the same way as a failed search,
                        // with the "not found" toast.
                        if(aAddresses == null || aAddresses.size() <= 0) {
                            Logger.d("   aAddresses == null");
                            addressNotFound();
                        } else {
                            GTPoi poi;
                            // stepLat and stepLon collect the smallest latitude and longitude of
                            // all results, and northEastLat and northEastLon the largest, which
                            // gives the south-west and north-east corners of the box.
                            Double stepLat = null;            // For setMapCenter()
                            Double stepLon = null;            // For setMapCenter()
                            Double northEastLat = null;
                            Double northEastLon = null;

                            // Remove old search address markers and poi
                            GTGooglePOIManager.removeMarkersByType(GTPoi.EGTPoiType.ADDRESS_SEARCH_POI);
                            // Both the stored list and the map markers are cleared first, so a new
                            // search replaces the old results instead of adding to them.
                            SGTPoiManager.getInstance().setPoiList(GTPoi.EGTPoiType.ADDRESS_SEARCH_POI, new ArrayList<GTPoi>());

                            // Stop following my location
                            mapManager.stopFollowMyLocation();

                            for(GTAddress address: aAddresses) {
                                // Example: results at (48.1, 17.0) and (48.3, 16.8) give stepLat
                                // 48.1, stepLon 16.8, northEastLat 48.3 and northEastLon 17.0.
                                if (stepLat == null || address.getLatitudeD() < stepLat) stepLat = address.getLatitudeD();
                                if (stepLon == null || address.getLongitudeD() < stepLon) stepLon = address.getLongitudeD();
                                if (northEastLat == null || address.getLatitudeD() > northEastLat) northEastLat = address.getLatitudeD();
                                if (northEastLon == null || address.getLongitudeD() > northEastLon) northEastLon = address.getLongitudeD();

                                    
                                poi = new GTPoi();
                                GTLocation loc = new GTLocation(address);
                                // The POI gets the current time as its timestamp, because the
                                // address itself has none.
                                loc.setTimeStamp(new Date().getTime());
                                poi.setLocation(loc);
                                poi.setName(address.getDescription());
                                poi.setType(GTPoi.EGTPoiType.ADDRESS_SEARCH_POI);
                                poi.setColor(Color.BLACK);

                                // Each POI is added both to the POI manager's list and, further
                                // down, as a marker on the map, so the two stay in step.
                                SGTPoiManager.getInstance().addPoi(GTPoi.EGTPoiType.ADDRESS_SEARCH_POI, poi);
                                LatLng poiLatLng = new LatLng(loc.getLatitudeD(), loc.getLongitudeD());
                                if (lastLocation != null) {
                                    LatLng myPosition = new LatLng(lastLocation.getLatitudeD(), lastLocation.getLongitudeD());
                                    SphericalUtil.computeDistanceBetween(myPosition, poiLatLng);
                                }
                                GTGooglePOIManager.addPoi(GTPoi.EGTPoiType.ADDRESS_SEARCH_POI, poi);
                            }

                            // Move and center google map 
                            // ZOOM
                            if (aAddresses.size() == 1)
                            {
                                // With one result, the min and max values are that address itself,
                                // so the map centres on it at the fixed zoom level 16.
                                SGTSettings.getInstance().setMapCenter(new GTLocation(new GTLatLon(stepLat,stepLon)));
                                mapManager.getGoogleMap().animateCamera(
                                        CameraUpdateFactory.newLatLngZoom(new LatLng(stepLat, stepLon), 16));
                            } else if (aAddresses.size() > 1)
                            {
                                // Min and max values always keep the south-west corner at or below
                                // the north-east one, as LatLngBounds needs. With the example
                                // above, the bounds run from (48.1, 16.8) to (48.3, 17.0), with
                                // 200 pixels of padding.
                                LatLngBounds latLngBound = new LatLngBounds(
                                        new LatLng(stepLat, stepLon),
                                        new LatLng(northEastLat, northEastLon));
                                mapManager.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngBounds(
                                        latLngBound, 200));
                                // The saved map centre is the middle of the box, (48.2, 16.9) for
                                // the example, rather than any single result.
                                LatLng center = latLngBound.getCenter();
                                SGTSettings.getInstance().setMapCenter(new GTLocation(new GTLatLon(center.latitude, center.longitude)));
                            }
                            
                            // Enable address search layer
                            SGTSettings.getInstance().setLayersAddressSearchResult(true);

                            Toast.makeText(activity, activity.getString(R.string.address_found),
                                    Toast.LENGTH_LONG).show();
                        }
                        Logger.d("<- GTMapActivity.addressFound()");
                    }
                });
        Logger.d("<- GTMapActivity.onAddressSearchOkClicked()");
    }

    static public void onClickCancel()
    {
        final SGTGoogleMapManager mapManager = SGTGoogleMapManager.getInstance();
        final GTGoogleMapActivity activity = mapManager.getActivity();
        LinearLayout mAddressSearchPanel = (LinearLayout) activity.findViewById(R.id.addressSearchPanel);
        EditText mEditTextAddressSearch = (EditText) activity.findViewById(R.id.editTextAddressSearch);

        Logger.d("-> GTMapActivity.onAddressSearchCancelClicked()");
        mAddressSearchPanel.setVisibility(View.INVISIBLE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditTextAddressSearch.getWindowToken(), 0);
        Logger.d("<- GTMapActivity.onAddressSearchCancelClicked()");
    }

    
    static public void onEditTextClick()
    {
        final SGTGoogleMapManager mapManager = SGTGoogleMapManager.getInstance();
        final GTGoogleMapActivity activity = mapManager.getActivity();

        EditText mEditTextAddressSearch = (EditText) activity.findViewById(R.id.editTextAddressSearch);
        String name = mEditTextAddressSearch.getText().toString();
        String origVal = activity.getResources().getText(R.string.type_your_search_here).toString();
        // Clears the field only while it still holds the placeholder text, so anything the user
        // has typed is kept.
        if (name.equals(origVal))
            mEditTextAddressSearch.setText("");
    }


    
    
}
