package com.lanvedex.outdoornavigation.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.addons.SGTAddOnManager;
import com.lanvedex.outdoornavigation.common.EGTLatLonFormat;
import com.lanvedex.outdoornavigation.common.EGTRouteType;
import com.lanvedex.outdoornavigation.common.EGTScreenType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;
import com.lanvedex.outdoornavigation.poi.geonames.IGTGeonameObserver;
import com.lanvedex.outdoornavigation.poi.geonames.SGTGeonameParser;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.IGTRouteManagerObserver;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.IGTTrackObserver;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Main map view of the navigation application.
 */
public class GTMapActivity extends AGTGoogleMapActivity
    implements IGTMapObserver, IGTMapManagerObserver, IGTLocationObserver,
               IGTAddressSearchObserver, IGTRouteSearchObserver, 
               IGTOnLongTouchObserver, IGTDrawRouteObserver,
               IGTRouteManagerObserver, IGTPoiViewObserver,
               IGTTrackObserver, IGTSensorObserver,
               IGTGeonameObserver {

    /** Rescue POIs on map action. */
	public static final String ACTION_POI_BEELINE = "poi_beeline";
	
	/** Route search to the selected POI action. */
	public static final String ACTION_POI_ROUTE_SEARCH = "poi_route";
	
    /** Latitude text view. */
    private TextView mTextViewLatitude;
    
    /** Longitude text view. */
    private TextView mTextViewLongitude;
    
    /** Speed text view. */
    private TextView mTextViewSpeed;
    
    /** Altitude text view. */
    private TextView mTextViewAltitude;

    /** ETE text view. */
    private TextView mTextViewEte;

    /** Distance to target point text view. */
    private TextView mTextViewDistance;
    
    /** Default Zoom level when the user follows GPS. */
    private static final int FOLLOW_GPS_ZOOMLEVEL = 16;
    
    /** True if we are in follow GPS mode. */
    private boolean mFollowGps;

	/** Layer of the user's own POIs. */
	private GTPoiView mMyPoiView;

	/** Layer of the imported POIs. */
	private GTPoiView mImportedPoiView;

	/** Layer of the photo POIs. */
	private GTPoiView mPhotoPoiView;

	/** Layer of the address search results. */
	private GTPoiView mAddressSearchPoiView;

	/** Layer of the wiki POIs. */
	private GTPoiView mWikiPoiView;

	/** Layer of the rescue POIs. */
	private GTPoiView mRescuePoiView;

	/** Layer of the active route. */
	private GTRouteView mRouteView;
	
	/** Layer of the tracks. */
	private GTTrackView mTrackView;

	/** Layer of the downloaded maps. */
	private GTDownloadedMapView mDownloadedMapView;

	/** Drawable use the current position indicator. */
	private GTLocationView mLocationView;

	/** MapInfoView use for the current horizontal navigation. */
	private GTMapInfoView mInfoView;
	
	/** Background CompassView use for the current navigation layers. */
	private GTMapCompassView mCompassBackgroundView;
	
	/** CompassView use for the current navigation layers. */
	private GTMapCompassView mCompassView;
	
	/** Panel for drawing route. */
	private GTDrawRouteView mDrawRouteView;

    /** Address search panel. */
    private LinearLayout mAddressSearchPanel;
    
    /** Address search edit text. */
    private EditText mEditTextAddressSearch;
    
    /** Counter for Point of Interests. */
    private int mPoiCounter = 1;
    
    /** Main relative layout. */
    private RelativeLayout mRelativeLayoutMain;

    /** Info panel. */
    private LinearLayout mLinearLayoutInfoPanel;
    
    /** Draw route panel. */
    private LinearLayout mDrawRoutePanel;

    /** Draw route length text view. */
    private TextView mTextViewDrawRouteLength;

    /** Draw route OK button. */
    private Button mButtonDrawRouteOk;

    /** FollowGps button. */
    private Button mButtonFollowGps;

    /** RelativeLayout for the compass. */
    private RelativeLayout mRLCompass;

    /** ImageView for the cross image. */
    private ImageView mImageMapCross;
    
    /** x coordinate of long press event. */
    private float mLongPressEventX;
    
    /** y coordinate of long press event. */
    private float mLongPressEventY;
    
    /** Current location. */
    private GTLocation mLocation;

    /** Current heading of the device. */
    private float mHeading;

    /** Current target direction. */
    private float mTargetDirection;

    /** True if the map has advanced terrain rendering. */
    private boolean mHasAdvancedTerrain;

    /** Previously selected route. */
    private GTRoute mPreviousRoute = null;

    /** Previous navigation state. */
    private boolean mPreviousNavigationState;

    /** True if route measuring is executed from the menu. */
    private boolean mMeasureFirstRoute;

    /** Previous progress state. */
    private int mProgress = 0;

    /** True if the photos have been already imported to the list of POIs. */
    private boolean mPhotosImported = false;

    /** Content URI of the selected photo. */
    private Uri mImageUri;

    /**
     * Called when the activity is first created.
     * @param aSavedInstanceState If the activity is being re-initialized after previously
     *        being shut down then this Bundle contains the data it most recently supplied
     *        in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        Logger.d("-> GTMapActivity.onCreate()");
        
        super.onCreate(aSavedInstanceState);

        GTDBaseHandler handler = new GTDBaseHandler(this);
        // Read once at creation; startRouteSearch uses it to allow terrain routing.
        mHasAdvancedTerrain = handler.checkAdvancedTerrain(this);

        // Update language.
        SGTSettings settings = SGTSettings.getInstance();
        GTMain.updateLanguage(this, settings.getLanguageCode(),
                settings.getCountryCode(this));

        initViews();
        
        Logger.d("<- GTMapActivity.onCreate()");
    }

    /**
     * Called after onRestoreInstanceState(Bundle), onRestart(), or onPause()). This is
     * usually a hint for your activity to start interacting with the user, 
     * which is a good indicator that the activity became active and ready to receive input.
     */
    @Override
    protected void onResume() {
        Logger.d("-> GTMapActivity.onResume()");
        
        super.onResume();

        SGTSettings settings = SGTSettings.getInstance();
        
        // Update language.
        GTMain.updateLanguage(this, settings.getLanguageCode(),
                settings.getCountryCode(this));
        
        GTLocation lastLocation = settings.getLastLocation();
        if (lastLocation != null) {
            // false draws the stored position as inactive until a real fix arrives through
            // onLocationChanged.
            changeLocation(lastLocation, false);
        }
        
        // The rescue layer setting must be turned on before switchPoiLayers below, which reads it
        // to hide the other POI layers.
        if (ACTION_POI_BEELINE.equals(getIntent().getAction())) {
            settings.setLayersRescuePois(true);
        }

        // Layers.
        boolean layerRoute = settings.isLayersRoute();
        boolean layerTracks = settings.isLayersTracks();
        boolean layerTraffic = settings.isLayersTraffic();
        boolean layerWeather = settings.isLayersWeather();
        boolean layerClouds = settings.isLayersClouds();
        boolean layerDownloadedMaps = settings.isLayersDownloadedMaps();
        
        // Update route visibility according to the settings.
        mRouteView.setVisibility((layerRoute) ? View.VISIBLE : View.INVISIBLE);
        mTrackView.setVisibility((layerTracks) ? View.VISIBLE : View.INVISIBLE);
        
        // Update POI visibility according to the settings.
        switchPoiLayers();
        
        // Check if the offline maps add-on is activated.
        GTDBaseHandler handler = new GTDBaseHandler(this);
        boolean advancedOfflineMaps = handler.checkAdvancedOfflineMaps(this);
        // mDownloadedMapView exists only when initViews found the offline maps add-on, so its
        // visibility is set only under the same check.
        if (advancedOfflineMaps) {
            mDownloadedMapView.setVisibility((layerDownloadedMaps) ? View.VISIBLE : View.INVISIBLE);
        }
        
        // Set map layers.
        mMap.setLayer(IGTMap.EGTMapLayer.TRAFFIC, layerTraffic);
        mMap.setLayer(IGTMap.EGTMapLayer.WEATHER, layerWeather);
        mMap.setLayer(IGTMap.EGTMapLayer.CLOUDS, layerClouds);

        // Set selected map.
        String mapId = settings.getMapId();
        mMapMgr.setMapId(mapId);
        
        // Read default map center.
        GTLatLon center = settings.getMapCenter();
        if (center != null) {
            mMap.setMapCenter(center);
            mMap.setMapCenterDelayed(center);
            mMap.setZoom(settings.getMapZoom());
        }
        
        // Disable street view.
        mMap.setStreetView(false);
        
        // We have to refresh the map in case something changed on the layer
        // and it was not visible on the previous map.
        mMap.refresh();
        
        // Refresh map on resume.
        mMap.onResumeRefresh();

        // Update information panel.
        updateInfoPanel();
        
        // Ask the user to replan the route in case the mode has been changed.
        replanRoute();
        
        // Check the intent action.
        if (ACTION_POI_ROUTE_SEARCH.equals(getIntent().getAction())) {
        	startRouteSearch();
        } else if (ACTION_POI_BEELINE.equals(getIntent().getAction())) {
        	startPoiBeeline();
        }
        getIntent().setAction(null);
        
        // Update wiki POIs.
        updateWikiPois();

        Logger.d("<- GTMapActivity.onResume()");
    }
    
    /**
     * Called when the activity becomes visible to the user. Registers the observers.
     */
    @Override
    protected void onStart() {
        Logger.d("-> GTMapActivity.onStart()");
        
        super.onStart();

        // Observers are registered here and removed in onStop, so every registration added to
        // startServices needs a matching removal in stopServices.
        startServices();
        
        Logger.d("<- GTMapActivity.onStart()");
    }

    /**
     * Called as part of the activity lifecycle when an activity is going into the background,
     * but has not (yet) been killed. The counterpart to onResume().
     */
    @Override
    protected void onPause() {
        Logger.d("-> GTMapActivity.onPause()");
        
        super.onPause();
        
        // Centre and zoom are stored on every pause, so another activity that reads the settings
        // sees the current view.
        SGTSettings settings = SGTSettings.getInstance();

        // Read the center of the map.
        GTLatLon center = mMap.getMapCenter();
        Logger.d("   center: " + center);
        settings.setMapCenter(center);
        
        // Save the map zoom level.
        settings.setMapZoom(mMap.getZoom());

        settings.storeData();

        Logger.d("<- GTMapActivity.onPause()");
    }
    
    /**
     * Called when you are no longer visible to the user.
     */
    @Override
    protected void onStop() {
        Logger.d("-> GTMapActivity.onStop()");
        
        // The view is stored again before the observers are removed, so the last update before
        // stopping is kept.
        SGTSettings settings = SGTSettings.getInstance();

        // Read the center of the map.
        GTLatLon center = mMap.getMapCenter();
        Logger.d("   center: " + center);
        settings.setMapCenter(center);
        
        // Save the map zoom level.
        settings.setMapZoom(mMap.getZoom());

        settings.storeData();

        // Unregistering before super.onStop matches the registration order in onStart.
        stopServices();
        
        super.onStop();

        Logger.d("<- GTMapActivity.onStop()");
    }

    /**
     * Called before the activity is destroyed. 
     * This is the final call that the activity will receive.
     */
    @Override
    protected void onDestroy() {
        // The map view's listeners are detached while the layout still exists; the layer fields
        // are then cleared.
        removePreviousMapView();
        
        super.onDestroy();

        mDrawRouteView = null;
        mTrackView = null;
        mRouteView = null;
        mMyPoiView = null;
        mImportedPoiView = null;
        mPhotoPoiView = null;
        mWikiPoiView = null;
        mRescuePoiView = null;
    	mAddressSearchPoiView = null;
        mCompassBackgroundView = null;
        mCompassView = null;
        
        System.gc();
    }
    
    /**
     * Check if a route path has to be displayed by the base class.
     * 
     * @return True if the route path is displayed.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return true;
    }
    
    /**
     * Called when the center of the map is changed.
     * 
     * @param aScreenCenter The new map center.
     */
    public void onMapCenterChanged(GTLatLon aScreenCenter) {
        updateLatLon();
    }
    
    /**
     * Called when the zoom level of the map has changed.
     * 
     * @param aZoomLevel New zoom level.
     */
    public void onZoomChanged(float aZoomLevel) {
        // Empty method.
    }
    
    /**
     * Called when the accuracy of the registered sensor has changed. 
     * Unlike onSensorChanged(), this is only called when this accuracy value changes.
     * 
     * @param aSensor Registered sensor.
     * @param aAccuracy New accuracy of this sensor.
     */
    public void onAccuracyChanged(Sensor aSensor, int aAccuracy) {
        // Empty method.
    }
    
    /**
     * Called when sensor values have changed.
     * 
     * @param aEvent Sensor event.
     */
    public void onSensorChanged(SensorEvent aEvent) {
        // values[0] is the azimuth in degrees, negated so the drawing turns against the device
        // rotation. While navigating, the target bearing is added. Example: azimuth 30 and target
        // 90 give an arrow at -30 + 90 = 60.
        mHeading = -aEvent.values[0];
        if (SGTRouteManager.getInstance().isNavigation()) {
            mCompassView.setOrientation(mHeading + mTargetDirection);
        } else {
            mCompassView.setOrientation(mHeading);
        }
        // The background ring follows only the heading. Only the arrow includes the target
        // direction.
        mCompassBackgroundView.setOrientation(mHeading);
    }
    
    // ========================================================================
    // IGTLocationObserver, begin
    // ========================================================================
    
    /**
     * Notifies the activity that the location of the device has changed.
     * 
     * @param aLocation The new location.
     */
    public void onLocationChanged(GTLocation aLocation) {
        changeLocation(aLocation, true);
    }

    /**
     * aActive is false for the stored position from onResume and true for real fixes, so the
     * cursor shows whether the position is live.
     */
    private void changeLocation(GTLocation aLocation, boolean aActive) {
        mLocation = aLocation;
        if (mLocation != null) {
            mLocationView.setVisibility(View.VISIBLE);
        }
        mLocationView.setPosition(aLocation, aActive);
        mLocationView.setOrientation((float)aLocation.getDirection());
        
        mMap.refresh();

        // In follow GPS mode we have to constantly update the map center
        // with the current position.
        if (mFollowGps) {
            mMap.setMapCenter(aLocation);
            SGTSettings.getInstance().setMapCenter(aLocation);
        }
        
        mMyPoiView.setLocation(aLocation);
        mImportedPoiView.setLocation(aLocation);
        mAddressSearchPoiView.setLocation(aLocation);
        mWikiPoiView.setLocation(aLocation);
        mRescuePoiView.setLocation(aLocation);
        mRouteView.setLocation(aLocation);
        updateInfoPanel();        
    }
    
    /**
     * Notifies the activity that the location of the device became lost.
     */
    public void onLocationLost() {
        // The last known position stays on the map but is drawn as inactive.
        if (mLocation != null) {
            mLocationView.setPosition(mLocation, false);            
        }
    }
    
    /**
     * Notifies the activity that the location of the device is expired.
     */
    public void onLocationExpired() {
        SGTUtils.applicationExpired(this);
    }
    
    // ========================================================================
    // IGTLocationObserver, end
    // ========================================================================


    // ========================================================================
    // IGTRouteManagerObserver, begin
    // ========================================================================

    /**
     * Notifies the activity that the target direction has changed.
     * 
     * @param aDirection The new target direction.
     */
    public void targetDirectionChanged(float aDirection) {
        // The direction is stored even when not navigating, so onSensorChanged can use it once
        // navigation starts.
        mTargetDirection = aDirection;
        if (SGTRouteManager.getInstance().isNavigation()) {
            mCompassView.setOrientation(mTargetDirection + mHeading);                    
        }
    }

    /**
     * Notifies the activity that the target direction became lost.
     */
    public void targetDirectionLost() {
    }
    
    // ========================================================================
    // IGTRouteManagerObserver, end
    // ========================================================================

    // ========================================================================
    // IGTAddressSearchObserver, begin
    // ========================================================================

    /**
     * Notifies the activity that the addresses have been found.
     *  
     * @param aAddresses Addresses found. The list contains only one
     *                   element if only one address corresponds to the 
     *                   given query but more than one if more addresses 
     *                   correspond to the query.
     */
    public void addressFound(List<GTAddress> aAddresses) {
        Logger.d("-> GTMapActivity.addressFound()");
        
        // A null or empty list is handled as address not found.
        if (aAddresses != null && aAddresses.size() > 0) {
            // Cancel follow GPS mode.
            setFollowGpsMode(false);

            // If there was only one address found, set the center of the
            // map to it.
            if (aAddresses.size() == 1) {
                GTLocation location = new GTLocation();
                GTAddress address = aAddresses.get(0);
                location.setLatitude(address.getLatitude());
                location.setLongitude(address.getLongitude());
                mMap.setMapCenter(location);
                SGTSettings.getInstance().setMapCenter(location);
            }
            // In case we found more than one address, then we have to zoom out.
            else if (aAddresses.size() > 1) {
                mMap.zoomInBounds(aAddresses);
                SGTSettings.getInstance().setMapCenter(mMap.getMapCenter());
                SGTSettings.getInstance().setMapZoom(mMap.getZoom());
            }
            
            // Update POI with the selected address.
            // Delete previously found addresses first.
            SGTPoiManager.getInstance().setPoiList(GTPoi.EGTPoiType.ADDRESS_SEARCH_POI, new ArrayList<GTPoi>());
            for (GTAddress address : aAddresses) {
                GTPoi poi = new GTPoi();
                GTLocation loc = new GTLocation(address);
                loc.setTimeStamp((new java.util.Date()).getTime());
                poi.setLocation(loc);
                poi.setName(address.getDescription());
                poi.setType(GTPoi.EGTPoiType.ADDRESS_SEARCH_POI);
                poi.setColor(Color.BLACK);
                SGTPoiManager.getInstance().addPoi(GTPoi.EGTPoiType.ADDRESS_SEARCH_POI, poi);
            }
            mAddressSearchPoiView.setVisibility(View.VISIBLE);
            // The layer setting is stored as well, so the results stay visible after
            // switchPoiLayers runs on the next resume.
            SGTSettings.getInstance().setLayersAddressSearchResult(true);
            mMap.refresh();

	        Toast.makeText(this, 
	                getString(R.string.address_found),
	                Toast.LENGTH_LONG).show();
        } else {
            Logger.d("   aAddresses == null");
            addressNotFound();
        }

        Logger.d("<- GTMapActivity.addressFound()");
    }
    
    /**
     * Notifies the activity that the address has been not found.
     */
    public void addressNotFound() {
        Toast.makeText(this, 
                getString(R.string.address_not_found),
                Toast.LENGTH_LONG).show();
    }
    
    // ========================================================================
    // IGTAddressSearchObserver, end
    // ========================================================================
    

    // ========================================================================
    // IGTRouteSearchObserver, begin
    // ========================================================================

    /**
     * Notifies the activity that the route has been found.
     *  
     * @param aAddresses Address points along the route.
     */
    public void routeFound(List<GTAddress> aAddresses) {
        Logger.d("-> GTMapActivity.routeFound()");
        
        // An empty route is reported as code 0, which routeNotFound shows as the generic message.
        if (aAddresses != null && aAddresses.size() > 0) {
            SGTRouteManager routeMgr = SGTRouteManager.getInstance();
            
            // Cancel follow GPS mode.
            setFollowGpsMode(false);

            // Zoom the map to the bounds of the route.
            if (mMap != null) {
                mMap.zoomInBounds(aAddresses);
                SGTSettings.getInstance().setMapCenter(mMap.getMapCenter());
                SGTSettings.getInstance().setMapZoom(mMap.getZoom());
            }
            
            GTRoute route = new GTRoute();
            // Each found route gets a new generated file name and name, and is stamped with the
            // current time in milliseconds.
            route.setFileName(routeMgr.generateRouteFileName());
            route.setData(aAddresses);
            route.setName(routeMgr.generateRouteName());
            route.setDate((new java.util.Date()).getTime());
            routeMgr.addActiveRoute(route);
            // Turning navigation on makes the compass arrow include the target direction and lets
            // the info panel show distance and ETE.
            routeMgr.setNavigation(true);
            switchOnRouteSearchLayer();

	        Toast.makeText(this, 
	                getString(R.string.route_found),
	                Toast.LENGTH_LONG).show();
        } else {
            Logger.d("   aAddresses == null");
            routeNotFound(0, "");
        }
        
        Logger.d("<- GTMapActivity.routeFound()");
    }

	/**
	 * Notifies the activity that the route has been not found.
	 */
    public void routeNotFound(int aErrorCode, String aErrorText) {
        String errorText = null;
        // Codes 1 and 2 have their own messages. Any other code, including the 0 routeFound uses
        // for an empty result, gets the generic text plus ". " and the detail when present.
        // Example: generic text + ". timeout".
        switch (aErrorCode) {
            case 1:
                errorText = getString(R.string.route_not_found_exceed_10km);
                break;
            case 2:
                errorText = getString(R.string.route_not_found_no_map_data);
                break;
            default:
                errorText = getString(R.string.route_not_found);
                if (aErrorText != null && aErrorText.length() > 0) {
                    errorText += ". " + aErrorText;
                }
                break;
        }
        
        Toast.makeText(this, 
                errorText, 
                Toast.LENGTH_LONG).show();
    }
    
    // ========================================================================
    // IGTRouteSearchObserver, end
    // ========================================================================


    // ========================================================================
    // IGTOnLongTouchObserver, begin
    // ========================================================================
    
    /**
     * Notifies the activity that a long press event occurred.
     * 
     * @param aX Coordinate of the event.
     * @param aY Coordinate of the event.
     */
    public void onLongPress(final float aX, final float aY) {
        // The long press coordinates and the dialog are set up on the UI thread. runOnUiThread
        // runs the block immediately when already on it.
        runOnUiThread(new Runnable() { 
            public void run() {
                // These coordinates are read later by setEndPoint, setStartPoint and addPoi, after
                // the user picks an option.
                mLongPressEventX = aX;
                mLongPressEventY = aY;
                routingDialog(GTMapActivity.this);
            }
        });
    }
    
    // ========================================================================
    // IGTOnLongTouchObserver, end
    // ========================================================================


    // ========================================================================
    // IGTDrawRouteObserver, begin
    // ========================================================================

    /**
     * Notifies the activity that the length of the drawn route has changed.
     * 
     * @param aLength The new length in meters.
     */
    public void onLengthChanged(double aLength) {
        updateDrawRoutePanel(aLength);
    }
    
    /**
     * Notifies the activity that the drawing of the route has been finished.
     * 
     * @param aContinued True if the user selected to continue active navigation.
     */
    public void onDrawingFinished(boolean aContinued) {
            switchOffDrawRouteOverlay(aContinued);
    }
    
    // ========================================================================
    // IGTDrawRouteObserver, end
    // ========================================================================


    // ========================================================================
    // IGTPoiViewObserver, begin
    // ========================================================================

    /**
     * Notifies the activity that the selected POI has been found on the 
     * address search POI view.
     *
     * @param aPoi The selected POI.
     */
    public void onAddressSearchPoiSelected(GTPoi aPoi) {
        setEndPoint(aPoi.getLocation());
        
    }

    /**
     * Notifies the activity that the selected POI has been found on the 
     * my POI view.
     *
     * @param aPoi The selected POI.
     */
	public void onMyPoiSelected(GTPoi aPoi) {
        SGTPoiManager.sTempList = SGTPoiManager.getInstance().getPoiList(aPoi.getType());
        startPoiSettings(this);
        
    }

    // ========================================================================
    // IGTPoiViewObserver, end
    // ========================================================================
    

    // ========================================================================
    // IGTTrackObserver, begin
    // ========================================================================

	public void newTrackPointHasArrived() {
		mTrackView.newTrackPointHasArrived();
	}
	
	public void currentTrackIsChanged() {
		mTrackView.currentTrackIsChanged();
	}

    // ========================================================================
    // IGTTrackObserver, end
    // ========================================================================


	//========================================================================
	// Widget action handlers
	//========================================================================

    /**
     * Called when the user presses the "zoom in" button.
     * 
     * @param aButton Button view.
     */
    public void onZoomInButtonClicked(View aButton) {
        // The new zoom is saved at once and wiki POIs reload for the changed area.
        mMap.zoomIn();
        SGTSettings.getInstance().setMapZoom(mMap.getZoom());
        updateWikiPois();
    }
        
    /**
     * Called when the user presses the "zoom out" button.
     * 
     * @param aButton Button view.
     */
    public void onZoomOutButtonClicked(View aButton) {
        mMap.zoomOut();
        SGTSettings.getInstance().setMapZoom(mMap.getZoom());
        updateWikiPois();
    }
    
	/**
     * Called when the user presses the "follow GPS" button.
     * 
     * @param aButton Button view.
     */
    public void onFollowGpsButtonClicked(View aButton) {
        // Nothing happens without a fix, because there is no position to follow.
        if (mLocation != null) {
            setFollowGpsMode(true);
            
            mMap.setMapCenter(mLocation);
            
            // Follow mode always uses FOLLOW_GPS_ZOOMLEVEL, and that zoom is saved together with
            // the centre.
            mMap.setZoom(FOLLOW_GPS_ZOOMLEVEL);
            
            SGTSettings.getInstance().setMapCenter(mLocation);
            SGTSettings.getInstance().setMapZoom(FOLLOW_GPS_ZOOMLEVEL);

            // Update center position.
            mMap.setMapCenter(mLocation);
            // To immediately make sure that the center of the map 
            // is at the current position the following line is necessary.
            mMap.setMapCenterDelayed(mLocation);
            updateInfoPanel();        
        }
    }
    
    /**
     * Called when the user presses the "ok" button for address search.
     * 
     * @param aButton Button view.
     */
    public void onAddressSearchOkClicked(View aButton) {
        Logger.d("-> GTMapActivity.onAddressSearchOkClicked()");

        mAddressSearchPanel.setVisibility(View.INVISIBLE);

        // Hide virtual keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the search starts, so the result message and the map are
        // not covered.
        imm.hideSoftInputFromWindow(mEditTextAddressSearch.getWindowToken(), 0);

        // Starts the address search.
        String searchStr = mEditTextAddressSearch.getText().toString();
        SGTGoogleAddressSearch.getInstance().searchAddress(searchStr, this, this);
        
        Logger.d("<- GTMapActivity.onAddressSearchOkClicked()");
    }
    
    /**
     * Called when the user presses the "cancel" button for address search.
     * 
     * @param aButton Button view.
     */
    public void onAddressSearchCancelClicked(View aButton) {
        Logger.d("-> GTMapActivity.onAddressSearchCancelClicked()");

        mAddressSearchPanel.setVisibility(View.INVISIBLE);

        // Hide virtual keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditTextAddressSearch.getWindowToken(), 0);
        
        Logger.d("<- GTMapActivity.onAddressSearchCancelClicked()");
    }
    
    /**
     * Called when the user presses the "ok" button for draw route.
     * 
     * @param aButton Button view.
     */
    public void onDrawRouteOkClicked(View aButton) {
        Logger.d("-> GTMapActivity.onDrawRouteOkClicked()");
        
        SGTRouteManager routeMgr = SGTRouteManager.getInstance();
        
        List<GTAddress> routePoints = mDrawRouteView.getRoute();
        
        // If the route does not at least have two points, then everything is 
        // rolled back.
        if (routePoints != null && routePoints.size() > 1) {
            routeMgr.setNavigation(true);

            GTRoute activeRoute = routeMgr.getActiveRoute();
            // A route with an empty name gets a generated one; an existing name is kept.
            if ("".equals(activeRoute.getName())) {
                activeRoute.setName(routeMgr.generateRouteName());
            }
            
            activeRoute.setDate((new java.util.Date()).getTime());
            
            // Set the first point as the start point.
            GTLatLon startPoint = (GTLatLon) routePoints.get(0);
            routeMgr.setStartFlag(startPoint);
            
            // Set the last point as the end point.
            GTLatLon endPoint = (GTLatLon) routePoints.get(routePoints.size() - 1);
            routeMgr.setEndFlag(endPoint);
            
            mRouteView.invalidate();
        }
        
        exitDrawRoute();
        
        Logger.d("<- GTMapActivity.onDrawRouteOkClicked()");
    }

    /**
     * Called when the user presses the "edit" button for draw route.
     * 
     * @param aButton Button view.
     */
    public void onDrawRouteEditClicked(View aButton) {
        Logger.d("-> GTMapActivity.onDrawRouteEditClicked()");

        enterDrawRoute();

        Logger.d("<- GTMapActivity.onDrawRouteEditClicked()");
    }
        
    /**
     * Called when the user presses the "cancel" button for draw route.
     * 
     * @param aButton Button view.
     */
    public void onDrawRouteCancelClicked(View aButton) {
        Logger.d("-> GTMapActivity.onDrawRouteCancelClicked()");

        SGTRouteManager routeMgr = SGTRouteManager.getInstance();
        // Restores the route and navigation state saved in optionsDialog. With no previous route,
        // the active route is removed, so the cancelled drawing does not remain; the unsaved
        // routes behind a measurement stay.
        if (mPreviousRoute != null) {
            routeMgr.setActiveRoute(mPreviousRoute);
        } else if (routeMgr.getActiveRoute() != null && !routeMgr.getActiveRoute().isSaved()) {
            routeMgr.getRouteList().remove(0);
        }
        mMap.refresh();
        mPreviousRoute = null;
        routeMgr.setNavigation(mPreviousNavigationState);
        exitDrawRoute();
        
        Logger.d("<- GTMapActivity.onDrawRouteCancelClicked()");
    }
    
	/**
     * Called when the user clicks on the address search edit text.
     * 
     * @param aButton Button view.
     */
    public void onAddressSearchEditTextClicked(View aButton) {
        Logger.d("-> GTMapActivity.onAddressSearchEditTextClicked()");
        
        // The text is cleared only while it still equals the placeholder, so text the user typed
        // is kept.
        String name = mEditTextAddressSearch.getText().toString();
        String origVal = getResources().getText(R.string.type_your_search_here).toString();
        if (name.equals(origVal)) {
            mEditTextAddressSearch.setText("");
        }

        Logger.d("<- GTMapActivity.onAddressSearchEditTextClicked()");
    }
    
    //========================================================================
    // Widget action handlers, end
    //========================================================================
    

    /**
     * Initialize views.
     */
    private void initViews() {
        Logger.d("-> GTMapActivity.initViews()");

        SGTSettings settings = SGTSettings.getInstance();
        
        // Set correct screen layout.
        setContentView(R.layout.mapview);

        mTextViewLatitude = (TextView) findViewById(R.id.textViewLatitude);
        mTextViewLongitude = (TextView) findViewById(R.id.textViewLongitude);
        mTextViewSpeed = (TextView) findViewById(R.id.textViewSpeed);
        mTextViewAltitude = (TextView) findViewById(R.id.textViewAltitude);
        mTextViewEte = (TextView) findViewById(R.id.textViewEte);
        mTextViewDistance = (TextView) findViewById(R.id.textViewDistance);
        
        mButtonFollowGps = (Button) findViewById(R.id.btnFollowGPS);
        
        mAddressSearchPanel = (LinearLayout) findViewById(R.id.addressSearchPanel);
        mEditTextAddressSearch = (EditText) findViewById(R.id.editTextAddressSearch);
        mRelativeLayoutMain = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
        mLinearLayoutInfoPanel = (LinearLayout) findViewById(R.id.linearLayout1);
        mDrawRoutePanel = (LinearLayout) findViewById(R.id.drawRoutePanel);
        mTextViewDrawRouteLength = (TextView) findViewById(R.id.textViewDrawRouteLength);
        mButtonDrawRouteOk = (Button) findViewById(R.id.btnDrawRouteOk);
        mRLCompass = (RelativeLayout) findViewById(R.id.rlCompass);
        mImageMapCross = (ImageView) findViewById(R.id.imageMapcross);
        
        // Set search listener
        mEditTextAddressSearch.setOnKeyListener( new View.OnKeyListener() {
            public boolean onKey( View aView, int aKeyCode, KeyEvent aEevent ) {
                boolean handled = false;
                // Enter starts the same search as the OK button.
                if( aKeyCode == KeyEvent.KEYCODE_ENTER ) {
                    if (aEevent.getAction() == KeyEvent.ACTION_DOWN) {
                        onAddressSearchOkClicked(aView);
                    }
                    handled = true;
                }
                return handled;
            }
        } );

        // Add map view.
        addNewMapView(mMap);
        
		// Initialize layer views above the map view.
        int layerViewIndex = 1;
        
        // Downloaded map.
        GTDBaseHandler handler = new GTDBaseHandler(this);
        boolean advancedOfflineMaps = handler.checkAdvancedOfflineMaps(this);
        if (advancedOfflineMaps) {
        	mDownloadedMapView = new GTDownloadedMapView(this);
            mRelativeLayoutMain.addView(mDownloadedMapView, layerViewIndex++);
        }

        mRouteView = new GTRouteView(this, R.drawable.startpoint_flag, R.drawable.endpoint_flag);
        mRelativeLayoutMain.addView(mRouteView, layerViewIndex++);

        mDrawRouteView = new GTDrawRouteView(this);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.BELOW, R.id.drawRoutePanel);        
        mDrawRouteView.setLayoutParams(relativeParams);
        // The draw route view starts hidden and is shown only by enterDrawRoute.
        mDrawRouteView.setVisibility(View.INVISIBLE);
        mRelativeLayoutMain.addView(mDrawRouteView, layerViewIndex++);

        // Tracks.
        mTrackView = new GTTrackView(this, true);
        List<GTTrack> tracks = SGTTrackManager.getInstance().getTrackList();

        mTrackView.setTracks(tracks);
        mRelativeLayoutMain.addView(mTrackView, layerViewIndex++);

        mMyPoiView = new GTPoiView(this, GTPoi.EGTPoiType.MY_POI);
        mImportedPoiView = new GTPoiView(this, GTPoi.EGTPoiType.IMPORTED_POI);
        mPhotoPoiView = new GTPoiView(this, GTPoi.EGTPoiType.PHOTO_POI);
        mAddressSearchPoiView = new GTPoiView(this, GTPoi.EGTPoiType.ADDRESS_SEARCH_POI);
        mWikiPoiView = new GTPoiView(this, GTPoi.EGTPoiType.GEONAME_POI);
        mRescuePoiView = new GTPoiView(this, GTPoi.EGTPoiType.RESCUE_POI);
        mRelativeLayoutMain.addView(mMyPoiView, layerViewIndex++);
        mRelativeLayoutMain.addView(mImportedPoiView, layerViewIndex++);
        mRelativeLayoutMain.addView(mPhotoPoiView, layerViewIndex++);
        mRelativeLayoutMain.addView(mAddressSearchPoiView, layerViewIndex++);
        mRelativeLayoutMain.addView(mWikiPoiView, layerViewIndex++);
        mRelativeLayoutMain.addView(mRescuePoiView, layerViewIndex++);
        

        mLocationView = new GTLocationView(this, R.drawable.cursor, R.drawable.cursor_disabled);
        mLocationView.setVisibility(View.INVISIBLE);
        mRelativeLayoutMain.addView(mLocationView, layerViewIndex++);

        mInfoView = new GTMapInfoView(this);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.BELOW, R.id.linearLayout1);        
        mInfoView.setLayoutParams(relativeParams);
        mRelativeLayoutMain.addView(mInfoView, layerViewIndex++);
        
        // Create background compass view.
        Bitmap backgroundImgBmp = BitmapFactory.decodeResource(getResources(), R.drawable.infobox_compass_circle);
        mCompassBackgroundView = new GTMapCompassView(this, backgroundImgBmp);
        
        // Each compass view is sized to its bitmap, and the arrow is added after the ring so it is
        // drawn on top.
        mCompassBackgroundView.setLayoutParams(new RelativeLayout.LayoutParams(backgroundImgBmp.getWidth(), backgroundImgBmp.getHeight()));
        
        // Add background compass view to the compass layout.
        mRLCompass.addView(mCompassBackgroundView);
        
        // Create foreground compass view.
        Bitmap foregroundImgBmp = BitmapFactory.decodeResource(getResources(), R.drawable.infobox_compass_arrow);
        mCompassView = new GTMapCompassView(this, foregroundImgBmp);
        
        mCompassView.setLayoutParams(new RelativeLayout.LayoutParams(foregroundImgBmp.getWidth(), foregroundImgBmp.getHeight()));

        // Add foreground compass view above the background compass view.
        mRLCompass.addView(mCompassView);

		initAd();

        // Set follow GPS mode.
        setFollowGpsMode(settings.isFollowMyLocation());
        
        Logger.d("<- GTMapActivity.initViews()");
    }

	/**
	 * Randomly selects a not yet activated add-on and initializes its banner and the advertisement.
	 */
	private void initAd() {
		List<Integer> lList = new ArrayList<Integer>();
		GTDBaseHandler handler = new GTDBaseHandler(this);
        // Each id is a candidate only while its check returns false. The mapping must stay in line
        // with the ids passed to startAddonPage, such as 7 in the map download menu, which follows
        // checkAdvancedOfflineMaps.
        boolean compass = handler.checkCompass(this);
        if (!compass) {
            lList.add(1);
        }
        boolean advancedCharts = handler.checkAdvancedCharts(this);
        if (!advancedCharts) {
            lList.add(3);
        }
        boolean advancedShare = handler.checkAdvancedShare(this);
        if (!advancedShare) {
            lList.add(5);
        }
        boolean advancedSOS = handler.checkAdvancedSOS(this);
        if (!advancedSOS) {
            lList.add(4);
        }
        boolean speedoMeter = handler.checkSpeedoMeter(this);
        if (!speedoMeter) {
            lList.add(2);
        }
        boolean terrain = handler.checkAdvancedTerrain(this);
        if (!terrain) {
            lList.add(6);
        }
        boolean advancedOfflineMaps = handler.checkAdvancedOfflineMaps(this);
        if (!advancedOfflineMaps) {
            lList.add(7);
        }
        // Select randomly a banner.
        if (lList.size() > 0) {
	        // Math.random() is in [0,1), so the cast floors it to an index from 0 to size-1.
	        // Example: 3 candidates and random 0.7 give 2.1, which is index 2.
	        int index = (int) (Math.random() * lList.size());
	        final int addonId = (int) lList.get(index);
	        
	        String key = SGTUtils.generateKeyForAdvertise(this);
	        boolean hidden = SGTUtils.checkRegForAdvertise(key, SGTSettings.getInstance().getRegKeyForAdvertise());
	        // When checkRegForAdvertise returns true, neither the banner nor the ad view is added.
	        // The main container then keeps its layout unchanged.
	        if (!hidden) {
		        FrameLayout fLayout = new FrameLayout(this);
		        LinearLayout mainContainer = (LinearLayout) findViewById(R.id.main);
		        // Add this new view to position 0 of the containing LinearLayout.
		        mainContainer.addView(fLayout, 0);
		        
		        ImageView banner = new ImageView(this);
		        banner.setImageResource(GTDBaseHandler.getBannerResId(addonId));
		        banner.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View aView) {
		        		SGTAddOnManager.getInstance(GTMapActivity.this).startAddonPage(addonId, GTMapActivity.this);
		        	}
		        });
		        fLayout.addView(banner);
		
		        EGTScreenType screenType = SGTSettings.getInstance().getScreenType();
		        // Larger screens get the IAB banner size.
		        AdSize size = null;
				// The three larger screen types get AdSize.IAB_BANNER; every other screen type,
				// including an unknown one, gets AdSize.BANNER.
				if (screenType == EGTScreenType.SCREEN_TYPE_540x960 || screenType == EGTScreenType.SCREEN_TYPE_600x976 || screenType == EGTScreenType.SCREEN_TYPE_600x1024) {
					size = AdSize.IAB_BANNER;
				} else {
					size = AdSize.BANNER;
				}
				AdView adBannerView = new AdView(this, size, "YOUR_ADMOB_PUBLISHER_ID");
		        fLayout.addView(adBannerView);
		
		        // Add ad.
		        AdRequest adRequest = new AdRequest();
		        adBannerView.loadAd(adRequest);
		        FrameLayout.LayoutParams layoutParams;
		        // adBannerView has just been added to a FrameLayout, so its layout params are
		        // FrameLayout.LayoutParams and the cast holds.
		        layoutParams = (FrameLayout.LayoutParams) adBannerView.getLayoutParams();
		        layoutParams.gravity = Gravity.CENTER;
		        adBannerView.setLayoutParams(layoutParams);
	        }
		}
	}

    /**
     * Starts the services that allow the application to get data.
     */
    private void startServices() {
        // Registers for both sensor and location updates, which drive the compass and the location
        // callbacks.
        GTMain.getInstance().addObserverToSMList(this);
        GTMain.getInstance().addObserverToLMList(this);
        SGTRouteManager.getInstance().addObserver(this);
        mMapMgr.addObserver(this);
        mMapMgr.setMapControllerObserver(this);
        mMapMgr.setLongClickObserver(this);
        mDrawRouteView.setObserver(this);
        
        mAddressSearchPoiView.setObserver(this);
        mMyPoiView.setObserver(this);
        SGTTrackManager.getInstance().addTrackObserver(this);

        SGTGeonameParser.getInstance().addObserver(this);
        mWikiPoiView.setObserver(this);
    }
    
    /**
     * Stops the services that allow the application to get data.
     */
    private void stopServices() {
        GTMain.getInstance().removeObserverFromSMList(this);
        GTMain.getInstance().removeObserverFromLMList(this);
        SGTRouteManager.getInstance().removeObserver(this);
        mMapMgr.removeObserver(this);
        mMapMgr.setMapControllerObserver(null);
        mMapMgr.setLongClickObserver(null);
        mDrawRouteView.setObserver(null);

        mAddressSearchPoiView.setObserver(null);
        mMyPoiView.setObserver(null);
        SGTTrackManager.getInstance().removeTrackObserver(this);

        SGTGeonameParser.getInstance().removeObserver(this);
        mWikiPoiView.setObserver(null);
    }

    /**
     * Updates the latitude and longitude fields on the user interface.
     */
    private void updateLatLon() {
    	// The coordinate fields show the map centre, not the device position, so they follow
    	// panning.
    	GTLatLon mapCenter = mMap.getMapCenter();
    	EGTLatLonFormat format = SGTSettings.getInstance().getUnitCoordType();
    	
        String strLatitude = GTLocation.toFormattedString(this, format, true, mapCenter.getLatitude());
        mTextViewLatitude.setText(strLatitude);
        
        String strLongitude = GTLocation.toFormattedString(this, format, false, mapCenter.getLongitude());
        mTextViewLongitude.setText(strLongitude);
        
    }

    /**
     * Updates the output on the user interface.
     */
    private void updateInfoPanel() {
        updateLatLon();
        
        // Without a fix, only the coordinates are updated. Distance and ETE change only while
        // navigating with an active route; otherwise they keep their last text.
        if (mLocation != null) {
            double speedInMps = mLocation.getSpeed();
            double speedInKmph = mLocation.getSpeedInKmph();
            SGTSettings settings = SGTSettings.getInstance();
            
            // The speed formatter gets km/h while the ETE uses m/s. Example: 5 m/s is 18 km/h.
            mTextViewSpeed.setText(SGTUtils.getFormattedSpeed(this, settings, speedInKmph));

            double altitude = mLocation.getAltitude();
            
            mTextViewAltitude.setText(SGTUtils.getFormattedAltitude(this, settings, altitude));
            
            // Calculate the distance from the current position to the 
            // endpoint of the route in case a navigation is going.
            if (SGTRouteManager.getInstance().isNavigation()) {
            
	            GTRoute actualRoute = SGTRouteManager.getInstance().getActiveRoute();
	            if (actualRoute != null) {
		            double distance = actualRoute.calculateDistance(mLocation);
		            mTextViewDistance.setText(SGTUtils.getFormattedLength(this, settings, distance));
		            mTextViewEte.setText(SGTUtils.getFormattedETE(speedInMps, distance));
	            }
            }
        }
    }

    /**
     * Updates the draw route panel.
     * 
     * @param aLength The current length of the drawn route.
     */
    private void updateDrawRoutePanel(double aLength) {
        Logger.d("-> GTMapActivity.updateDrawRoutePanel()");

        String text = String.format(getString(R.string.length_format), 
                                    getString(R.string.length),
                                    SGTUtils.getFormattedLength(this, SGTSettings.getInstance(), aLength));
        mTextViewDrawRouteLength.setText(text);

        Logger.d("<- GTMapActivity.updateDrawRoutePanel()");
    }

    /**
     * Construct and show the dialog for the menu.
     * @param aContext Context for constructing dialog.
     */
    private void optionsDialog(final Context aContext) {
    	Logger.d("-> GTMapActivity.optionsDialog()");
    	
    	final LayoutInflater factory = LayoutInflater.from(aContext);
    	Logger.d(factory == null, "   factory == null");

    	final View settingsView = factory.inflate(R.layout.optionsdialog, null);
    	final AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
    	builder.setView(settingsView);

    	// The dialog is shown before findViewById because an AlertDialog installs its content view
    	// only when first shown. Looking the views up earlier would return null.
    	final AlertDialog d = builder.create();
    	d.show();

    	final TextView textDrawRoute = (TextView) d.findViewById(R.id.textdrawroute);
    	textDrawRoute.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View aView) {
    			d.cancel();
    			setFollowGpsMode(false);
    			SGTRouteManager routeMgr = SGTRouteManager.getInstance();
    			// The active route and navigation state are saved before the mode changes, so
    			// onDrawRouteCancelClicked can restore them.
    			mPreviousRoute = routeMgr.getActiveRoute();
    			mPreviousNavigationState = routeMgr.isNavigation();
    			routeMgr.setMode(SGTRouteManager.EGTRouteMode.ROUTE_MODE_DRAW_ROUTE);
    			mDrawRouteView.setDrawRouteMode(true);
    			enterDrawRoute();
    		}
    	});

    	final TextView textMeasure = (TextView) d.findViewById(R.id.textmeasure);
    	textMeasure.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View aView) {
    			d.cancel();
    			setFollowGpsMode(false);
    			SGTRouteManager routeMgr = SGTRouteManager.getInstance();
    			mPreviousRoute = routeMgr.getActiveRoute();
    			mPreviousNavigationState = routeMgr.isNavigation();
    			routeMgr.setMode(SGTRouteManager.EGTRouteMode.ROUTE_MODE_MEASURE);
    			mDrawRouteView.setDrawRouteMode(false);
    			// This makes enterDrawRoute start measuring with an empty route once, instead of
    			// loading the active route. enterDrawRoute clears the flag again.
    			mMeasureFirstRoute = true;
    			enterDrawRoute();
    		}
    	});

    	final TextView textMapLayers = (TextView) d.findViewById(R.id.textlayers);
    	textMapLayers.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View aView) {
    			d.cancel();
    			startLayers(aContext);
    		}
    	});

    	final TextView textPhotoPoi = (TextView) d.findViewById(R.id.textphotopoi);
    	textPhotoPoi.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View aView) {
    			d.cancel();
    			startCamera();
    		}
    	});

    	final TextView textRouteSettings = (TextView) d.findViewById(R.id.textroutesettings);
    	textRouteSettings.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View aView) {
    			d.cancel();
    			startRouteSettings(aContext);
    		}
    	});
    	
    	final TextView textSaveRoute = (TextView) d.findViewById(R.id.textsaveroute);
    	// Saving is offered only for an active route that is not yet saved. The listener checks
    	// again for null when clicked.
    	boolean enabledSaveRoute = false;
    	GTRoute activeRoute = SGTRouteManager.getInstance().getActiveRoute();
    	if ((activeRoute != null) && !activeRoute.isSaved()) {
    		enabledSaveRoute = true;
    	}
    	if (!enabledSaveRoute) {
    		textSaveRoute.setEnabled(enabledSaveRoute);
        	textSaveRoute.setTextColor(Color.GRAY);

        	final ImageView imageSaveRoute = (ImageView) d.findViewById(R.id.imagesaveroute);
        	imageSaveRoute.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    	}
    	textSaveRoute.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View aView) {
    			d.cancel();

    			GTRoute activeRoute = SGTRouteManager.getInstance().getActiveRoute();
            	if (activeRoute != null) {
            		activeRoute.save();
            		Toast.makeText(GTMapActivity.this, R.string.route_saved, Toast.LENGTH_SHORT).show();
            	}
    		}
    	});
    	
    	final TextView textStopNavigation = (TextView) d.findViewById(R.id.textstopnavigation);
    	if (!SGTRouteManager.getInstance().isNavigation()) {
    		textStopNavigation.setEnabled(false);
    		textStopNavigation.setTextColor(Color.GRAY);

        	final ImageView imageStopNavigation = (ImageView) d.findViewById(R.id.imagestopnavigation);
        	imageStopNavigation.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    	}
    	textStopNavigation.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View aView) {
    			d.cancel();
    			stopNavigationDialog(aContext);
    		}
    	});
    	
    	final TextView textImportPhotos = (TextView) d.findViewById(R.id.textimportphotos);
    	// Import is offered only until one import has completed. A cancelled import leaves it
    	// enabled.
    	boolean enabled = !mPhotosImported;
    	if (!enabled) {
    		textImportPhotos.setEnabled(enabled);
        	textImportPhotos.setTextColor(Color.GRAY);

        	final ImageView imageImportPhotos = (ImageView) d.findViewById(R.id.imageimportphotos);
        	imageImportPhotos.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    	}
    	textImportPhotos.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View aView) {
    			d.cancel();
    			importPhotosDialog(aContext);
    		}
    	});
    	
    	
    	Logger.d("<- GTMapActivity.optionsDialog()");
    }
    
    /**
     * Checks availability of offline maps feature.
     * 
     * @return True if it is available.
     */
    private boolean offlineMapsAvailable() {
        boolean result = false;
        
    	GTDBaseHandler handler = new GTDBaseHandler(this);
        result = handler.checkAdvancedOfflineMaps(this);
        return result;
    }
    
    /**
     * Starts the map download activity.
     */
    private void startMapDownloadActivity() {
        Intent i = new Intent();
        i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.map.download.GTMapDownloadActivity");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // The map activity is closed; the download screen starts in a new task.
        finish();
    }

    /**
     * Creates and launches the confirmation dialog for stop navigation.
     * @param aContext Context for the dialog to be created.
     */
    private void stopNavigationDialog(final Context aContext) {
        //on-screen buttons action listener
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			switch (which){
	    			case DialogInterface.BUTTON_POSITIVE:
	        			// Stopping navigation also leaves the rescue view and hides the route
	        			// layer. The layer settings are stored so the next resume keeps them off.
	        			switchOffRescuePoiLayer();
	        			SGTSettings.getInstance().setLayersRescuePois(false);
	        			SGTRouteManager.getInstance().setNavigation(false);
	        	        mRouteView.setVisibility(View.INVISIBLE);
	        	        SGTSettings.getInstance().setLayersRoute(false);
	                
	        	        Toast.makeText(aContext, 
	        	           	R.string.navigation_stopped, 
	        	           	Toast.LENGTH_SHORT).show();
	   	              
	        	        // The active route is removed last, after navigation is off.
	        	        SGTRouteManager.getInstance().removeActiveRoute();
	        	        break;
	    			
	    			case DialogInterface.BUTTON_NEGATIVE:
	            
	    			//Do nothing here
	    			break;
    			}
    		}
    	};
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Resources res = aContext.getResources();
        builder.setMessage(res.getText(R.string.stop_navigation_confirm))
       		.setPositiveButton(res.getText(R.string.deletion_confirm_yes), dialogClickListener)
       		.setNegativeButton(res.getText(R.string.deletion_confirm_no), dialogClickListener).show();
    }

    /**
     * Asks the user to replan the route if requested by the settings and
     * both route flags are set.
     */
    private void replanRoute() {
        SGTSettings settings = SGTSettings.getInstance(); 
        // The replan flag is cleared whether or not the dialog was shown, so the question comes up
        // at most once per settings change. It is shown only when both flags exist.
        if (settings.getReplanRoute()) {
	        SGTRouteManager routeMgr = SGTRouteManager.getInstance();
	        if (routeMgr.getStartFlag() != null && routeMgr.getEndFlag() != null) {
	            replanRouteDialog(this);
	        };
            settings.setReplanRoute(false);
        }
    }

    /**
     * Creates and launches the confirmation for replanning a route.
     * @param aContext Context for the dialog to be created.
     */
    private void replanRouteDialog(Context aContext) {
		//on-screen buttons action listener
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
				        startRouteSearch();
						break;
				
					case DialogInterface.BUTTON_NEGATIVE:
						//Do nothing here
						break;
				}
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Resources res = aContext.getResources();
		builder.setMessage(res.getText(R.string.settings_routingType_Confirm))
			.setPositiveButton(res.getText(R.string.settings_routingType_Yes), dialogClickListener)
			.setNegativeButton(res.getText(R.string.settings_routingType_No), dialogClickListener).show();
    }

    /**
     * Creates and launches the dialog for photo importing.
     * @param aContext Context for the dialog to be created.
     */
    private void importPhotosDialog(Context aContext) {
    	final View settingsView = LayoutInflater.from(aContext).inflate(R.layout.import_photos, null);
    	AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
    	builder.setView(settingsView);
    	
    	final AlertDialog d = builder.create();
    	d.setTitle(R.string.import_photos);
    	d.setCancelable(true);
    	d.show();
    	
    	final ProgressBar progressBar = (ProgressBar) d.findViewById(R.id.progressbar_Horizontal);
    	progressBar.setProgress(0);
    	
    	// The previous photo POI list is replaced with an empty one before the worker starts, so a
    	// repeated import does not add duplicates.
    	SGTPoiManager.getInstance().setPoiList(GTPoi.EGTPoiType.PHOTO_POI, new ArrayList<GTPoi>());
    	final Thread thread = collectImages(d, progressBar);

    	d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface aDialog) {
				thread.interrupt();
				Toast.makeText(GTMapActivity.this, R.string.import_photos_canceled, Toast.LENGTH_SHORT).show();
			}
		});
	}

    /**
     * Starts the routing options settings activity.
     * @param aContext Context for starting activity.
     */
    private void startRouteSettings(Context aContext) {
    	Logger.d("-> GTMapActivity.startRouteSettings()");
    	// This flag tells the routing settings screen it was opened from the map.
    	SGTSettings.getInstance().setTempRoutingSettingsFromMap(true);
    	Intent i = new Intent();
    	i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.settings.GTSettingsRoutingActivity");
    	aContext.startActivity(i);
    	finish();
    	Logger.d("<- GTMapActivity.startRouteSettings()");
    }

    /**
     * Starts the POI settings activity.
     * @param aContext Context for starting activity.
     */
    private void startPoiSettings(Context aContext) {
    	Logger.d("-> GTMapActivity.startPoiSettings()");
    	// This flag tells the POI settings screen it was opened from the map.
    	SGTSettings.getInstance().setPoiDetailsFromMap(true);
    	Intent i = new Intent();
    	i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.poi.GTPoiSettingsActivity");
    	aContext.startActivity(i);
    	finish();
    	Logger.d("<- GTMapActivity.startPoiSettings()");
    }
    
    /**
     * Start layers activity.
     * @param aCurrentContext Context of the current activity.
     */
    private void startLayers(Context aCurrentContext) {
        Intent i = new Intent();
        i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.map.GTLayersActivity");
        aCurrentContext.startActivity(i);
        finish();
    }

    /**
     * Start default camera application of the platform.
     */
    private void startCamera() {
    	// The photo file name is built from the format string and mPoiCounter.
    	String filename = String.format(getText(R.string.photo_filename).toString(), mPoiCounter++);
        mImageUri = GTImageUtils.startCamera(filename, this, 0);
    }

    // ----------------------------------------------------------------------------------------

    /**
     * Starts up a thread that collects photos and details.
     * @param aDialog Dialog to close if collection is finished.
     * @param aProgressBar Progress bar to show progress of collection.
     * @return The thread object to be able to stop collection.
     */
    private Thread collectImages(final Dialog aDialog, final ProgressBar aProgressBar) {
    	// The Handler is created on the calling UI thread, so every message from the worker thread
    	// is handled there. The worker never touches views directly. Codes: 0 sets the maximum, 1
    	// advances one step, 2 adds one photo POI, 3 means the import finished, 4 means it was
    	// cancelled or failed.
    	final Handler handler = new Handler() {
    		public void handleMessage(Message aMsg) {
    			switch (aMsg.what){
    				case 0:
    					// Set maximum value.
    					Bundle bundle = aMsg.getData();
    					int max = bundle.getInt("max");
    					aProgressBar.setMax(max);
    					aProgressBar.setProgress(0);
    					// mProgress is shared across imports, so it must be reset together with
    					// the bar's maximum before any code-1 step arrives.
    					mProgress = 0;
    					break;
    					
    				case 1:
    					// Set next value in progress bar.
    					aProgressBar.setProgress(++mProgress);
    					aProgressBar.invalidate();
    					break;

    				case 2:
    					// Add new POI.
    					bundle = aMsg.getData();
    					double latitude = bundle.getDouble("latitude");
    					double longitude = bundle.getDouble("longitude");
    					String filename = bundle.getString("filename");
    					String thumbnailUriStr = bundle.getString("thumbnailuri");

    					GTLatLon latLon = new GTLocation(); 
                        latLon.setLatitude(latitude);
                        latLon.setLongitude(longitude);
    					SGTPoiManager.getInstance().addPoi(GTMapActivity.this, null, latLon, Uri.parse(thumbnailUriStr), null, filename, GTPoi.EGTPoiType.PHOTO_POI);
		    			mPhotoPoiView.invalidate();
    					break;

    				case 3:
    					// Set flag that we have imported the photos.
    					mPhotosImported = true;
    					
    				// Case 3 has no break. After setting mPhotosImported it falls through, so the
    				// dialog is dismissed on both normal completion and cancellation. Only
    				// completion disables the menu entry.
    				case 4:
    					// Import stopped. Dismiss dialog.
    					aDialog.dismiss();
    					break;
    			}
    		}
    	};
    	
    	Thread imagesThread = new Thread() {
    		public void run() {
    			boolean interrupted = false;
    			boolean failed = false;
    			try {
    				String[] projection = {
    					    Thumbnails._ID, Thumbnails.IMAGE_ID};
    				Cursor imagecursor = managedQuery(Thumbnails.EXTERNAL_CONTENT_URI,
    				        projection,
    				        null, null, Thumbnails.IMAGE_ID);

    				int numofImages = imagecursor.getCount();
    				int imageIDcol = imagecursor.getColumnIndexOrThrow(Thumbnails._ID);
    				int imageRefCol = imagecursor.getColumnIndexOrThrow(Thumbnails.IMAGE_ID);

    				projection = new String[] {
    						Media._ID,
    						Media.DATA,
    						Media.LATITUDE,
    						Media.LONGITUDE};
    				Cursor actualimagecursor = managedQuery(
    						Media.EXTERNAL_CONTENT_URI, projection,
    						null, null, Media._ID);
    				actualimagecursor.moveToFirst();

    				int mediaIdCol = actualimagecursor.getColumnIndex(Media._ID);
    				int fileColumn = actualimagecursor.getColumnIndex(Media.DATA);
    				int latitudeCol = actualimagecursor.getColumnIndex(Media.LATITUDE);
    				int longitudeCol = actualimagecursor.getColumnIndex(Media.LONGITUDE);

    				// Set maximum value for progress bar.
    				Message msg = Message.obtain();
    				msg.setTarget(handler);
    				msg.what = 0;
    				Bundle bundle = new Bundle();
    				bundle.putInt("max", numofImages);
    				msg.setData(bundle);
    				msg.sendToTarget();

    				// Both cursors are sorted by image id, and the media cursor is advanced to the
    				// row whose id matches the thumbnail's image id. The progress
    				// step (code 1) is sent for every row, even rows that are skipped or throw, so
    				// the bar always reaches numofImages.
    				for (int i = 0; i < numofImages; i++) {
    					try {
    						imagecursor.moveToPosition(i);
    						int imageID = imagecursor.getInt(imageIDcol);
    						Uri thumbnailUri = Uri.withAppendedPath(Thumbnails.EXTERNAL_CONTENT_URI, "" + imageID);
    						boolean found = moveToImage(actualimagecursor, mediaIdCol, imagecursor.getLong(imageRefCol));

    						// Check if photo contains exact latitude and longitude data.
    						boolean hasLatitude =
    							found && !actualimagecursor.isNull(latitudeCol);
    						boolean hasLongitude =
    							found && !actualimagecursor.isNull(longitudeCol);

    						// Only store those photos that have exact latitude and longitude data.
    						if (hasLatitude && hasLongitude) {
    							double latitude = actualimagecursor.getDouble(latitudeCol);
    							double longitude = actualimagecursor.getDouble(longitudeCol);

    							// A photo at exactly 0,0 is treated as having no position and is
    							// skipped, even when both columns are non-null.
    							if ((latitude != 0) || (longitude != 0)) {
    								GTLatLon location = new GTLocation(); 
    		                        location.setLatitude(latitude);
    		                        location.setLongitude(longitude);

    								String filename = actualimagecursor.getString(fileColumn);
    								String thumbnailUriStr = thumbnailUri.toString();

    								msg = Message.obtain();
    				    			msg.setTarget(handler);
    				    			msg.what = 2;
    		    					bundle = new Bundle();
    		    					try {
	    		    					bundle.putDouble("latitude", latitude);
	    		    					bundle.putDouble("longitude", longitude);
	    		    					bundle.putString("filename", filename);
	    		    					bundle.putString("thumbnailuri", thumbnailUriStr);
	    		    					msg.setData(bundle);
	    		    					msg.sendToTarget();
    		    					} catch (Exception e) {}
    							}
    						}
    					} catch (Exception e) {}
    					
    	    			msg = Message.obtain();
    	    			msg.setTarget(handler);
    	    			msg.what = 1;
    	    			msg.sendToTarget();
    	    			// The 1 ms sleep is the loop's only interruption point. The cancel
    	    			// listener's thread.interrupt() makes sleep throw, which ends the loop and
    	    			// reports code 4 instead of 3.
    	    			try {
    	    				Thread.sleep(1);
    	    			} catch (InterruptedException exc) {
    	    				interrupted = true;
    	    				break;
    	    			}
    				}
    			} catch (Exception e) {
    				failed = true;
    			}
    			
    			Message msg = Message.obtain();
    			msg.setTarget(handler);
    			// This final message is always sent, even after an exception, so the dialog is
    			// always dismissed.
    			msg.what = (interrupted || failed) ? 4 : 3;
    			msg.sendToTarget();
    		}
    	};
    	
    	imagesThread.start();
    	return imagesThread;
    }

    private static boolean moveToImage(Cursor aCursor, int aIdCol, long aImageId) {
    	while (!aCursor.isAfterLast() && aCursor.getLong(aIdCol) < aImageId) {
    		aCursor.moveToNext();
    	}
    	return !aCursor.isAfterLast() && aCursor.getLong(aIdCol) == aImageId;
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);

        // Request code 0 matches the 0 given to GTImageUtils.startCamera. With no fix, the photo
        // POI is placed at the map centre.
        if (aRequestCode == 0 && aResultCode == Activity.RESULT_OK) {
        	SGTPoiManager.getInstance().addPoi(this, null, (mLocation != null) ? mLocation : mMap.getMapCenter(), null, mImageUri, null, GTPoi.EGTPoiType.MY_POI);
			mMyPoiView.invalidate();
			// The URI is cleared so a later result cannot reuse the previous photo.
			mImageUri  = null;
        }
    }

    /**
     * Construct and show the dialog for a long press on the map.
     * @param aContext Context for constructing dialog.
     */
    private void routingDialog(final Context aContext) {
    	Logger.d("-> GTMapActivity.routingDialog()");
    	
    	final LayoutInflater factory = LayoutInflater.from(aContext);
    	Logger.d(factory == null, "   factory == null");

    	final View settingsView = factory.inflate(R.layout.routingdialog, null);
    	final AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
    	builder.setView(settingsView);

    	final AlertDialog d = builder.create();
    	d.show();

    	TextView textViewSetAsEndPoint = (TextView) d.findViewById(R.id.textsetasendpoint);
    	TextView textViewSetAsStartPoint = (TextView) d.findViewById(R.id.textsetasstartpoint);
    	TextView textViewAddPoi = (TextView) d.findViewById(R.id.textaddpoi);
        
        textViewSetAsEndPoint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View aView) {
                d.cancel();
                setEndPoint();
            }
        });

        textViewSetAsStartPoint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View aView) {
                d.cancel();
                setStartPoint();
            }
        });
        
        textViewAddPoi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View aView) {
                 d.cancel();
                 addPoi();
            }
        });
        Logger.d("<- GTMapActivity.routingDialog()");
    }

    /**
     * Sets the long pressed point as end point and starts the search for the route.
     */
    private void setEndPoint() {
        GTLatLon geopoint = mMap.screenToGeo(new Point((int) mLongPressEventX, (int) mLongPressEventY));
        
        setEndPoint(geopoint);
    }

    /**
     * Switches off rescue POI layer.
     */
    private void switchOffRescuePoiLayer() {
		mRescuePoiView.setVisibility(View.INVISIBLE);
        SGTSettings.getInstance().setLayersRescuePois(false);
        switchPoiLayers();
    }
    
    /**
     * Updates POI layer visibilities.
     */
    private void switchPoiLayers() {
        SGTSettings settings = SGTSettings.getInstance();

        // POI drawing.
        boolean poiMyPois = settings.isLayersMyPois();
        boolean poiMyPhotos = settings.isLayersMyPhotos();
        boolean poiImportedPois = settings.isLayersImportedPois();
        boolean poiAddressSearchResult = settings.isLayersAddressSearchResult();
        boolean poiWikiPois = settings.isLayersWikiPois();
        boolean poiRescuePoi = settings.isLayersRescuePois();
        
        // Rescue POIs hide every other POI layer.
        if (poiRescuePoi) {
			poiMyPois = false;
			poiMyPhotos = false;
			poiImportedPois = false;
			poiAddressSearchResult = false;
			poiWikiPois = false;
        }
        
		mMyPoiView.setVisibility((poiMyPois) ? View.VISIBLE : View.INVISIBLE);
		mPhotoPoiView.setVisibility((poiMyPhotos) ? View.VISIBLE : View.INVISIBLE);
		mImportedPoiView.setVisibility((poiImportedPois) ? View.VISIBLE : View.INVISIBLE);
		mAddressSearchPoiView.setVisibility((poiAddressSearchResult) ? View.VISIBLE : View.INVISIBLE);
		mWikiPoiView.setVisibility((poiWikiPois) ? View.VISIBLE : View.INVISIBLE);
		mRescuePoiView.setVisibility((poiRescuePoi) ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * Sets the given point as end point and starts the search for the route.
     * @param aEndPoint The end point of the route.
     */
    private void setEndPoint(GTLatLon aEndPoint) {
    	// Setting a route point leaves the rescue view, so the normal POI layers return.
    	switchOffRescuePoiLayer();
    	
        GTLatLon geopoint = aEndPoint;

        SGTRouteManager.getInstance().setEndFlag(geopoint);
        switchOnRouteSearchLayer();

        mMap.refresh();
        
        // Start route search if a start point is present.
        geopoint = SGTRouteManager.getInstance().getStartFlag();
        // If the start point has not been set yet then we consider the 
        // actual location as the start point.
        if (geopoint != null) {
        	startRouteSearch();
        } else if (mLocation != null) {
            geopoint = new GTLatLon((mLocation.getLatitudeD()), mLocation.getLongitudeD());
            SGTRouteManager.getInstance().setStartFlag(geopoint);
        	startRouteSearch();
        }
    }
    
    /**
     * Sets the long pressed point as start point of the route. If end point has
     * already been set, then starts the search for the route.
     */
    private void setStartPoint() {
        Logger.d("-> GTMapActivity.setStartPoint()");

        switchOffRescuePoiLayer();
    	
        GTLatLon geopoint = mMap.screenToGeo(new Point((int) mLongPressEventX, (int) mLongPressEventY));
        
        SGTRouteManager.getInstance().setStartFlag(geopoint);
        switchOnRouteSearchLayer();

        mMap.refresh();
        
        // Start route search if an endpoint is present.
        geopoint = SGTRouteManager.getInstance().getEndFlag();
        // The search runs only when both flags exist. Otherwise the start flag waits for a later
        // end point.
        if (geopoint != null) {
        	startRouteSearch();
        }
        Logger.d("<- GTMapActivity.setStartPoint()");
    } 
    
    /**
     * Adds a new POI.
     */
    private void addPoi() {
        Logger.d("-> GTMapActivity.addPoi()");

        GTLatLon latLon = mMap.screenToGeo(new Point((int) mLongPressEventX, (int) mLongPressEventY));
		SGTPoiManager.getInstance().addPoi(this, null, latLon, null, null, null, GTPoi.EGTPoiType.MY_POI);
		mMyPoiView.invalidate();
        
        Logger.d("<- GTMapActivity.addPoi()");
    }
    
    /**
     * Starts the route search.
     */
    private void startRouteSearch() {
        Logger.d("-> GTMapActivity.startRouteSearch()");
        
        SGTSettings settings = SGTSettings.getInstance();
        EGTRouteType routeType = SGTSettings.getInstance().getRouteType(); 
        // Terrain routing needs the advanced terrain add-on.
        if (routeType == EGTRouteType.ROUTE_TYPE_TERRAIN && !mHasAdvancedTerrain) {
            routeType = EGTRouteType.ROUTE_TYPE_PEDESTRIAN;
            settings.setRouteType(routeType);
        }
    
        // Terrain routes use the ground guidance search; all other route types go to the Google
        // route search. Both report back through routeFound or routeNotFound.
        if (routeType == EGTRouteType.ROUTE_TYPE_TERRAIN) {
            SGTGroundGuidanceRouteSearch.getInstance().searchRoute(SGTRouteManager.getInstance().getStartFlag(), SGTRouteManager.getInstance().getEndFlag(), this);
        } else {
            SGTGoogleRouteSearch.getInstance().searchRoute(
            		SGTRouteManager.getInstance().getStartFlag(), 
            		SGTRouteManager.getInstance().getEndFlag(), this);
        }

        Logger.d("<- GTMapActivity.startRouteSearch()");
    }

    /**
     * Starts the POI beeline.
     */
    private void startPoiBeeline() {
        Logger.d("-> GTMapActivity.startPoiBeeline()");
        
    	GTLocation lastLocation = SGTSettings.getInstance().getLastLocation();
    	// Without a stored last location nothing happens. Otherwise a two-point straight line from
    	// there to the selected POI is passed to routeFound, as if a search had returned it.
    	if (lastLocation != null) {
    		GTLatLon from = lastLocation; 
    		GTLatLon to = SGTPoiManager.getInstance().getSelectedPoi().getLocation(); 
							SGTRouteManager.getInstance().setStartFlag(from);
							SGTRouteManager.getInstance().setEndFlag(to);

							List<GTAddress> addresses = new ArrayList<GTAddress>();
    		GTAddress address = new GTAddress(from);
    		addresses.add(address);
    		address = new GTAddress(to);
    		addresses.add(address);
    		
     		routeFound(addresses);
    	}
        Logger.d("<- GTMapActivity.startPoiBeeline()");
    }

    /**
     * Switch on the route search layer.
     */
    private void switchOnRouteSearchLayer() {
        if (mRouteView != null) {
            mRouteView.setVisibility(View.VISIBLE);
        }

        // Update settings.
        SGTSettings.getInstance().setLayersRoute(true);
    }

    /**
     * Switch off the route search layer.
     */
    private void switchOffRouteSearchLayer() {
        if (mRouteView != null) {
            mRouteView.setVisibility(View.INVISIBLE);
        }

        // Update settings.
        SGTSettings.getInstance().setLayersRoute(false);
    }

    /**
     * Set the follow GPS mode to the given state.
     * @param aOn True if follow GPS mode is on.
     */
    private void setFollowGpsMode(boolean aOn) {
        mFollowGps = aOn;
        // The follow button and the centre cross are shown only while follow mode is off; the mode
        // is saved in the settings.
        mButtonFollowGps.setVisibility( (aOn) ? View.INVISIBLE : View.VISIBLE );
        mImageMapCross.setVisibility( (!aOn) ? View.VISIBLE : View.INVISIBLE );
        SGTSettings.getInstance().setFollowMyLocation(aOn);
    }

    /**
     * Enters the draw route state of the application.
     */
    private void enterDrawRoute() {
        mLinearLayoutInfoPanel.setVisibility(View.INVISIBLE);
        mDrawRoutePanel.setVisibility(View.VISIBLE);
        mButtonDrawRouteOk.setVisibility(
            (mDrawRouteView.isDrawRouteMode()) ? View.VISIBLE : View.INVISIBLE);
        mDrawRouteView.setVisibility(View.VISIBLE);
        // The route layer is hidden while drawing so the route being edited is not drawn twice.
        // exitDrawRoute switches it back on.
        switchOffRouteSearchLayer();

        // Get the offset relative to the map view.
        int[] mapViewLocation = new int[2];
        int[] drawRouteViewLocation = new int[2];
        mMap.getMapView().getLocationOnScreen(mapViewLocation);
        mDrawRouteView.getLocationOnScreen(drawRouteViewLocation);
        // The draw route view lies below the draw route panel, so its screen position differs from
        // the map's. Example: map at y 50 and draw view at y 120 give offsetY 70.
        int offsetX = drawRouteViewLocation[0] - mapViewLocation[0];
        int offsetY = drawRouteViewLocation[1] - mapViewLocation[1];
        mDrawRouteView.setOffset(offsetX, offsetY);

        // Load the active route into the draw route view unless a new
        // measurement has just been started.
        if (mDrawRouteView.isDrawRouteMode() || !mMeasureFirstRoute) {
            SGTRouteManager routeMgr = SGTRouteManager.getInstance();
            
            // Load active route.
            GTRoute route = routeMgr.getActiveRoute();
            if (route != null) {
                List<GTAddress> routeData = route.getData();
                mDrawRouteView.setRoute(routeData);
            }
            // If no active route exists, then we have to clear the 
            // draw route view.
            else {
                mDrawRouteView.setRoute(null);
            }
        }
        // A new measurement starts with an empty route.
        else {
            mMeasureFirstRoute = false;
            mDrawRouteView.setRoute(null);
        }
    }

    /**
     * Exits the draw route state of the application.
     */
    private void exitDrawRoute() {
        mLinearLayoutInfoPanel.setVisibility(View.VISIBLE);
        mDrawRoutePanel.setVisibility(View.INVISIBLE);
        mDrawRouteView.setVisibility(View.INVISIBLE);
        switchOnRouteSearchLayer();
    }
    
    /**
     * Turns off the draw route overlay and save the drawn route.
     * 
     * @param aContinued True if the user wants to continue the navigation 
     * with the saved values.
     */
    private void switchOffDrawRouteOverlay(boolean aContinued) {
        
        // Hide the draw route overlay.
        mDrawRouteView.setVisibility(View.INVISIBLE);
        
        List<GTAddress> addresses = mDrawRouteView.getRoute();
        // An empty or null drawing leaves the active route unchanged. Only the overlay is hidden.
        if (addresses != null && addresses.size() > 0) {
            SGTRouteManager routeMgr = SGTRouteManager.getInstance();
            GTRoute route = new GTRoute();
            route.setFileName(routeMgr.generateRouteFileName());
            route.setData(addresses);
            
            // If previous route existed, then switch back to that route, 
            // otherwise set the newly created route as the active route.
            if (mPreviousRoute != null && aContinued == false) {
	            routeMgr.setActiveRoute(mPreviousRoute);
	            mPreviousRoute = null;
	            
	            routeMgr.addActiveRoute(route);
            } else {
            	routeMgr.setActiveRoute(route);
            }
            
            switchOnRouteSearchLayer();
        }
    }
    

	//========================================================================
	// Options menu handlers
	//========================================================================

    /**
     * Called when the option menu key is pressed.
     * 
     * @param aMenu Menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        getMenuInflater().inflate(R.menu.map, aMenu);
        return true;
    }
    
    /**
     * Called when the user presses on of the options.
     * 
     * @param aMenuItem Menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem aMenuItem) {
        // Default return value of this method.
        boolean result = false;

        // Handle class-specific actions.
        switch (aMenuItem.getItemId()) {
            
        	case R.id.Menu_Search_Address:
                setFollowGpsMode(false);
                int visibility = mAddressSearchPanel.getVisibility();
                mAddressSearchPanel.setVisibility( 
                    (visibility != View.INVISIBLE) ? View.INVISIBLE : View.VISIBLE);
                result = true;
                break;
                
            case R.id.Menu_Map_Type:
                GTMapDialogs.mapTypeDialog(this);
                result = true;
                break;
                
            case R.id.Menu_Map_Options:
                optionsDialog(this);
                result = true;
                break;

            case R.id.Menu_Map_Download:
            	SGTSettings settings = SGTSettings.getInstance();
            	settings.setMapId(mMapMgr.getMapId());
            	settings.setMapCenter(mMap.getMapCenter());
            	settings.setMapBound(mMap.getBound());
            	// Centre, bound and map id are stored first, so the download screen knows which
            	// area to offer. Without the add-on, its page is opened instead.
            	if (offlineMapsAvailable()) {
            		startMapDownloadActivity();
            	} else {
            		SGTAddOnManager.getInstance(this).startAddonPage(7, this);
            	}
            	result = true;
            	break;
            	
            case R.id.Menu_Map_Poi_list:
            	Intent poiListIntent = new Intent();
            	poiListIntent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.dropbox.GTRescuePoiActivity");
            	poiListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	startActivity(poiListIntent);
            	// The map activity finishes after starting another screen, so that screen is not
            	// stacked on top of it.
            	finish();
            	result = true;
            	break;
            	
            default:
                result = super.onOptionsItemSelected(aMenuItem);
                break;
        }
        
        return result;
    }

    /**
     * Called on pressing the phone's hard keys.
     * 
     * @param aKeyCode The value in event.getKeyCode().
     * @param aEvent Description of the key event.
     */
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        // Default return value of this method.
        boolean result = false;
        
        // Check if the event was related to the search address panel.
        boolean handled = false;
        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the address panel, then cancels drawing. Only when neither panel
            // is visible does the key reach the parent, which may close the activity.
            if (mAddressSearchPanel.getVisibility() == View.VISIBLE) {
                mAddressSearchPanel.setVisibility(View.INVISIBLE);
                handled = true;
                result = true;
            } else if (mDrawRoutePanel.getVisibility() == View.VISIBLE) {
                onDrawRouteCancelClicked(null);
                handled = true;
                result = true;
            }
        }

        // Pass the event to the parent if it was not yet handled.
        if (!handled) {
            result = super.onKeyDown(aKeyCode, aEvent);
        }

        return result;
    }

    private void removePreviousMapView() {
        // Release resources of the old view.
        if (mRelativeLayoutMain != null) {
            // Child 0 is always the map view, because addNewMapView inserts it at index 0 and all
            // overlays use higher indices.
            View view = mRelativeLayoutMain.getChildAt(0);
            view.setOnTouchListener(null);
            view.setOnClickListener(null);
            mRelativeLayoutMain.removeViewAt(0);
        }
    }
    
    private void addNewMapView(IGTMap aNewMap) {
        mMap = aNewMap;
        
        // Initialize map view.
        View mapView = mMap.getMapView();
        // The map fills the main layout so the overlays, added above it, cover the same area.
        mapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

        // Add the map view as the lowest layer.
        mRelativeLayoutMain = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
        mRelativeLayoutMain.addView(mapView, 0);

		// Implement touches and clicks.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View aView, MotionEvent aEvent) {
                Logger.d("-> GTMapActivity.initView(): onTouch()");
                Logger.d("   aEvent.getAction(): " + aEvent.getAction());
                setFollowGpsMode(false);
                updateLatLon();
                SGTSettings.getInstance().setMapCenter(mMap.getMapCenter());
                SGTSettings.getInstance().setMapZoom(mMap.getZoom());
                Logger.d("<- GTMapActivity.initView(): onTouch()");
                updateWikiPois();
                // Returning false leaves the event unconsumed, so the map view still gets the
                // gesture for panning and zooming. Any touch on the map leaves follow GPS mode.
                return false;
            }
        });
        mapView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // Default map center.
        SGTSettings settings = SGTSettings.getInstance();
        GTLatLon center = settings.getMapCenter();
        // Without a stored centre, the map keeps its own default position and zoom.
        if (center != null) {
            mMap.setMapCenter(center);
            // To immediately make sure that the center of the map 
            // is at the current position the following line is necessary.
            mMap.setMapCenterDelayed(center);
            mMap.setZoom(settings.getMapZoom());
        }
    }

    /**
     * Notifies the activity when the map controller has been changed.
     * 
     * @param aNewMap New map controller.
     */
    public void onMapControllerChanged(IGTMap aNewMap) {
        // The old map view is removed before the new one is added. Both use index 0, so reversing
        // the order would remove the new map instead of the old one.
        removePreviousMapView();
        addNewMapView(aNewMap);
    }

	/**
	 * Notifies the Geoname parser has failed to finish parsing.
	 */
	public void errorWhileDownload() {
	}

	/**
	 * New items have arrived.
	 */
	public void newItemsHaveArrived() {
		// The field is null after onDestroy, and the layer may be switched off, so the view is
		// only redrawn when it still exists and is visible.
		if (mWikiPoiView != null && SGTSettings.getInstance().isLayersWikiPois()) {
			Logger.d("-> GTMapActivity -- Invalidate Wiki POIS --");
			mWikiPoiView.invalidate();
		}
	}

	/**
	 * Updates Wiki POIs.
	 */
	private void updateWikiPois() {
		Logger.d("-> GTMapActivity -- updateWikiPois --");
		// Geoname data is fetched only while the wiki layer is enabled. Zoom and touch call this
		// to load the visible area.
		if (SGTSettings.getInstance().isLayersWikiPois()) {
			SGTGeonameParser.getInstance().run();
		}
	}


    /**
     * Notifies the base class when the map type has to be changed.
     */
	public void changeMapActivity() {
		// Make sure the transition between activities does not use animation.
		overridePendingTransition(0, 0);

        Intent i = new Intent(this, GTGoogleMapActivity.class);
        // NO_HISTORY keeps the new map activity out of the back stack once the user leaves it.
        // This one finishes so only one map activity remains.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
        finish();
	}
	
}
