/*
 * Shows the selected route on a map, with editable name and description, a compass arrow pointing
 * to the route's next target and the distance to it. onCreate reads the route manager's selected
 * route once and builds the views. Edits in both text fields pass through one TextWatcher straight
 * into that route object. Sensor events supply the heading and location events supply bearing and
 * distance; the arrow is turned only once both have arrived. onStart swaps the stored map id and
 * registers for callbacks, and onStop undoes both; the menu can reverse the route, start
 * navigation on it or delete it.
 */
package com.lanvedex.outdoornavigation.route;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.AGTGoogleMapActivity;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.map.GTMapDialogs;
import com.lanvedex.outdoornavigation.map.GTRouteView;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;
import com.lanvedex.outdoornavigation.map.IGTMap;
import com.lanvedex.outdoornavigation.map.IGTSensorObserver;

/**
 * Acts as the TextWatcher for both edit fields and as the sensor and location observer registered
 * with GTMain in onStart.
 */
public class GTRouteDetailsActivity extends AGTGoogleMapActivity implements TextWatcher, IGTSensorObserver, IGTLocationObserver {

    // Settings and route manager objects
    private SGTSettings mSettings;
    
    /**
     * Taken from getSelectedRoute in onCreate and kept for the activity's life; name and
     * description edits are written into this object through its setters.
     */
    private GTRoute mRoute;
    private SGTRouteManager mRouteMgr;    

    // UI objects
    private GTRouteView mRouteView;
    private EditText mEditTextName;
    private EditText mEditTextDescription;
    private FrameLayout mRLCompass;
    private GTMapCompassView mMapCompassView;
    private RelativeLayout mRLCenterPanel;
    private Button mButtonMapType;

    /**
     * Negated first sensor value, set by onSensorChanged.
     */
    private float mHeading;
    /**
     * Bearing from the current position to the route's target location, as returned by
     * SGTUtils.bearing.
     */
    private float mDirection;
    private double mDistance;
    private TextView mTextViewDistance;
    /**
     * Map id held in settings before onStart replaced it; written back in onStop and in
     * startMapActivity.
     */
    private String tmpMapName;
    
    /**
     * Both flags start false and only ever become true; the arrow is oriented only after both a
     * sensor event and a usable location have been seen, so it never mixes a real value with the
     * other's 0 default.
     */
    private boolean mIsHeadingInitialized = false;
    private boolean mIsDirectionInitialized = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = SGTSettings.getInstance();
        mRouteMgr = SGTRouteManager.getInstance();
        // Null when the selection index is -1; initViews dereferences the route, so a route must
        // be selected before this screen is launched.
        mRoute = mRouteMgr.getSelectedRoute();
        
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // onStart has already run and set the settings map id to "MapquestOSM", so that is the id
        // handed to the map manager unless settings changed it since.
        mMapMgr.setMapId(SGTSettings.getInstance().getMapId());
		// Traffic and street view are switched off on every resume, so only the plain map shows
		// under the route.
		mMap.setLayer(IGTMap.EGTMapLayer.TRAFFIC, false);
		mMap.setStreetView(false);

    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The current id is saved before being replaced; onStop and startMapActivity restore it,
        // so the override lasts only while this screen is started.
        tmpMapName = mSettings.getMapId();
        mSettings.setMapId("MapquestOSM");        
        
        // Each registration here has a matching removal in onStop, so a stopped screen gets no
        // location, sensor or map-manager callbacks.
        GTMain.getInstance().addObserverToLMList(this);
        GTMain.getInstance().addObserverToSMList(this);
        
        mMapMgr.addObserver(this);        
    }
    
    @Override
    protected void onStop() {
        // Restores the map id saved in onStart before unregistering.
        mSettings.setMapId(tmpMapName);
        GTMain.getInstance().removeObserverFromLMList(this);
        GTMain.getInstance().removeObserverFromSMList(this);
        
        mMapMgr.removeObserver(this);        
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRouteView = null;
        mMapCompassView = null;
        System.gc();
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    private void initViews() {        
        setContentView(R.layout.route_details);
        
        mRLCompass = (FrameLayout)findViewById(R.id.rlCompass);
        mRLCenterPanel = (RelativeLayout)findViewById(R.id.rlCenterPanel);       
           
        // The map view is added first so it sits at child index 0 of the center panel;
        // removePreviousMapView relies on that index when the map controller changes.
        addNewMapView(mMap);
        mMap.zoomInBounds(mRouteMgr.getSelectedRoute().getData());

        mTextViewDistance = (TextView) findViewById(R.id.textViewDistance);
        
        initButtons();

        mEditTextName = (EditText)findViewById(R.id.editName);
        
        mEditTextName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditTextName.setFocusable(true);
            }
        });
        
        mEditTextDescription = (EditText)findViewById(R.id.editDescription);
        
        // Clear the placeholder description when the field is tapped
        mEditTextDescription.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        String name = mEditTextDescription.getText().toString();        
		        String origVal = getResources().getText(R.string.route_details_empty_description).toString();        
		        if (name.equals(origVal)) {
		            mEditTextDescription.setText("");
		        }
				
			}
		});
        
        // The same placeholder check runs on touch, so the placeholder also goes when the field is
        // touched rather than clicked; returning false lets the EditText still handle the touch
        // for focus and cursor placement.
        mEditTextDescription.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
		        String name = mEditTextDescription.getText().toString();        
		        String origVal = getResources().getText(R.string.route_details_empty_description).toString();
		        // Clearing fires afterTextChanged, so the route's description becomes an empty
		        // string.
		        if (name.equals(origVal)) {
		            mEditTextDescription.setText("");
		        }
		        return false;
			}
		});
        
        // Text is set before the watcher is attached, so filling in the stored values does not
        // write back into the route.
        mEditTextName.setText(mRoute.getName());        
        mEditTextName.addTextChangedListener(this);
        
        String description = mRoute.getDescription();
        
        if (description != null && description.length() > 0) {
        	mEditTextDescription.setText(description);
        } else {
        	// The placeholder is shown for a null or empty description; the watcher is attached
        	// only afterwards, so this call never stores it as the route's description.
        	mEditTextDescription.setText(getText(R.string.route_details_empty_description));
        }  
        
        mEditTextDescription.addTextChangedListener(this);
        
        mRouteView = new GTRouteView(this, R.drawable.startpoint_flag, R.drawable.endpoint_flag);
        mRouteView.setRouteDetails(true);
        
        // Index 1 puts the route overlay above the map view at index 0, so the route draws over
        // the map.
        mRLCenterPanel.addView(mRouteView, 1);
        
        // The arrow bitmap's own width and height set the compass view's size.
        Bitmap compassArrowBmp = BitmapFactory.decodeResource(getResources(), R.drawable.infobox_compass_arrow_white);
        mMapCompassView = new GTMapCompassView(this, compassArrowBmp);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(compassArrowBmp.getWidth(),
        		compassArrowBmp.getHeight());
        mMapCompassView.setLayoutParams(p);
        
        mRLCompass.addView(mMapCompassView, 0);
    }

    private void initButtons() {
        mButtonMapType = (Button)findViewById(R.id.btnMapType);        
        mButtonMapType.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                GTMapDialogs.mapTypeDialog(GTRouteDetailsActivity.this);                
            }
        });                
    }

    @Override
    public void afterTextChanged(Editable aEditable) {
        // Both fields share this watcher, so the Editable is compared by identity with each
        // field's current buffer to tell which one changed; every keystroke is written to the
        // route.
        if (aEditable == mEditTextName.getText()) {
            String newValue = mEditTextName.getText().toString();
            mRoute.setName(newValue);
        } else if (aEditable == mEditTextDescription.getText()) {
            String newValue = mEditTextDescription.getText().toString();
            mRoute.setDescription(newValue);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence aS, int aStart, int aCount, int aAfter) {
    }

    @Override
    public void onTextChanged(CharSequence aS, int aStart, int aBefore, int aCount) {
    }
       
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {        
    }

    @Override
    public void onSensorChanged(SensorEvent aEvent) {
        // The first value is negated so that adding the target bearing gives the arrow angle: e.g.
        // a value of 90 and a bearing of 90 give -90 + 90 = 0.
        mHeading = -aEvent.values[0];  

        mIsHeadingInitialized = true;
        
        // Until a location has supplied a bearing, only the heading is stored.
        if (mIsDirectionInitialized) {
        	mMapCompassView.setOrientation(mHeading + mDirection);
        }
    }
    
    @Override
    public void onLocationChanged(GTLocation aLocation) {    	
    	    	
        // When getTargetLocation yields null, nothing is updated and the arrow keeps its last
        // orientation.
        GTLatLon loc = mRoute.getTargetLocation(aLocation);
        if (loc != null) {
            mDirection = (float) SGTUtils.bearing(aLocation.getLatitudeD(), aLocation.getLongitudeD(), loc.getLatitudeD(), loc.getLongitudeD());
            mDistance = SGTUtils.distance(aLocation.getLatitudeD(), aLocation.getLongitudeD(), loc.getLatitudeD(), loc.getLongitudeD());
                        
            mIsDirectionInitialized = true;
            
			// The distance text is refreshed only here and only once a heading exists, so it stays
			// unchanged until the first sensor event even though mDistance is already set.
			if (mIsHeadingInitialized) {
				mMapCompassView.setOrientation(mHeading + mDirection);
				mTextViewDistance.setText(SGTUtils.getFormattedLength(this, mSettings, mDistance));
			}                    
        }        
    }
    
    @Override
    public void onLocationLost() {
    }

	@Override
	public void onLocationExpired() {
		SGTUtils.applicationExpired(this);		
	}

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        getMenuInflater().inflate(R.menu.route_details, aMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        // Only the three route items are handled here; anything else goes to the superclass, whose
        // result is returned.
        boolean handled = true;
        switch (aItem.getItemId()) {
            case R.id.Menu_ToReverseRoute:
            	mRouteMgr.getSelectedRoute().reverse();
            	// falls through: start navigation on the reversed route
            case R.id.Menu_Go:
                // setNavigation takes its flag positions from the active route (list index 0), so the
                // selected route is made active first.
                mRouteMgr.setActive(mRouteMgr.getSelectedRouteIndex());
                // Copies the active route's first and last points into the start and end flags
                // when it has at least two points.
                mRouteMgr.setNavigation(true);
                // startMapActivity restores the saved map id first; this screen is then finished
                // so back does not return to it.
                startMapActivity();
                finish();
                break;
                
            case R.id.Menu_Delete:
            	
            	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            // Yes button clicked
                            mRouteMgr.deleteSelectedRoute();
                            // The route view draws the selected route until this screen is gone,
                            // so the selection no longer names a deleted (or missing) row.
                            mRouteMgr.setSelectedRouteIndex(-1);
                            GTRouteDetailsActivity.this.finish();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            // No button clicked
                            break;
                        }
                    }
                };

                // Deletion happens only from the positive button; the negative button leaves the
                // route untouched.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                Resources res = getResources();
                builder
                    .setMessage(res.getText(R.string.delroute_confirm))
                    .setPositiveButton(res.getText(R.string.deletion_confirm_yes), dialogClickListener)
                    .setNegativeButton(res.getText(R.string.deletion_confirm_no), dialogClickListener)
                    .show();            	
                break;
                
            default:
                handled = super.onOptionsItemSelected(aItem);
                break;
        }
        return handled;
    }

    private void startMapActivity() {
        // onStart replaced the settings map id; restoring it before the next activity starts lets
        // that activity and the choice below see the user's map id rather than "MapquestOSM".
        if(tmpMapName != null)
        	mSettings.setMapId(tmpMapName);
        
    	Intent mapIntent = new Intent();

        // Ids starting with "Google" open the Google map activity and every other id opens the
        // generic one; both classes are named by string within the app package.
        if (mSettings.getMapId().startsWith("Google")) {
        	mapIntent.setClassName("com.lanvedex.outdoornavigation", 
        		"com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity");
        }
        else {
        	mapIntent.setClassName("com.lanvedex.outdoornavigation", 
            	"com.lanvedex.outdoornavigation.map.GTMapActivity");
        }
        
        startActivity(mapIntent);
    }

    private void removePreviousMapView() {
        // Does nothing while the panel has not been looked up; otherwise child 0 is the map view,
        // whose touch and click listeners are cleared before it is removed.
        if (mRLCenterPanel != null) {
            View mapView = mRLCenterPanel.getChildAt(0);

            mapView.setOnTouchListener(null);
            mapView.setOnClickListener(null);
            
            mRLCenterPanel.removeViewAt(0);
        }
    }

    private void addNewMapView(IGTMap aNewMap) {    	
        // Replaces the inherited map reference, so later calls such as onResume's layer settings
        // go to the new map.
        mMap = aNewMap;
        
        View mapView = mMap.getMapView();
        mapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        // Index 0 keeps the map beneath the route overlay.
        mRLCenterPanel.addView(mapView, 0);
        mMap.zoomInBounds(mRouteMgr.getSelectedRoute().getData());
    }

    
    @Override
    public void onMapControllerChanged(IGTMap aNewMap) {    	    	
        // Removing first keeps exactly one map view in the panel, at index 0 below the route
        // overlay.
        removePreviousMapView();
        addNewMapView(aNewMap);
    }
}
