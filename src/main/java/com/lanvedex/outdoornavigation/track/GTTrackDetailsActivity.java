package com.lanvedex.outdoornavigation.track;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTToolViewBase;
import com.lanvedex.outdoornavigation.common.GTToolView;
import com.lanvedex.outdoornavigation.common.GTTripComputerData;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.AGTGoogleMapActivity;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.map.GTMapDialogs;
import com.lanvedex.outdoornavigation.map.GTTrackView;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;
import com.lanvedex.outdoornavigation.map.IGTMap;
import com.lanvedex.outdoornavigation.map.IGTSensorObserver;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity used to view/edit existing track details on the map
 * (name, trip data, display in map).
 *
 */
public class GTTrackDetailsActivity extends AGTGoogleMapActivity implements TextWatcher, IGTSensorObserver, IGTLocationObserver {

	/**
	 * Message code that routes a confirmed delete through mHandler, so the track is deleted after
	 * the dialog callback has returned.
	 */
	private final int mMsgDeleteTrack = 501;
	private GTTrackView mTrackView = null;
	/**
	 * Holds 24 trip-data views, one per GTToolView index 0..23. rebuildTable lays them out as 2
	 * rows of 12.
	 */
	private GTToolView[] mArrayViews = new GTToolView[24];
	private RelativeLayout mRLCenterPanel;
	private Button mButtonMapType = null;
	private EditText mName = null;
	private GTTrack mSelected = null;
	private TableLayout mTable;
	//Compass (Orientation Sensor)
	private FrameLayout mRLCompass;
	private TextView mTextViewDistance;
	private GTMapCompassView mMapCompassView;
	private boolean mIsHeadingInitialized = false;
	private boolean mIsDirectionInitialized = false;
	private float mHeading;
	private float mDirection;
	private double mDistance;	
	// Settings singleton.
    private SGTSettings mSettings = SGTSettings.getInstance();
    // Controls whether edition is allowed 
    private boolean mReadOnlyMode = false;
    // temporary map holder
	private String tmpMapName;
	/**
	 * Handler for all messages to handle by this screen.
	 */
	private Handler mHandler = new Handler () {

		@Override
		public void handleMessage(Message aMsg) {
			// Only the delete message is handled. Any other message code is ignored.
			if(aMsg.what == mMsgDeleteTrack)
				delSelectedTrack();
		}
	};
	
	@Override
	protected void onCreate(Bundle aSavedInstanceState) {	

		super.onCreate(aSavedInstanceState);

		// Get settings
		SGTSettings settings = SGTSettings.getInstance();

		// Get selected track
		mSelected = settings.getSelTrackForDetails();
		// Get read only mode
		mReadOnlyMode = settings.isTrackDetailsReadOnly();
		// With no track selected, the activity finishes without a layout, and every view field
		// stays null.
		if (mSelected != null) {
			setContentView(R.layout.trackdetails);

			// Get layout parts
			mRLCenterPanel = (RelativeLayout)findViewById(R.id.trackdet_rlformap);
			mName = (EditText)findViewById(R.id.trackdet_editName);

			// Set name of track
			mName.setText(mSelected.getTrackName());
			// In read-only mode no text listener is attached, so the track name can never change
			// from this screen.
			if (mReadOnlyMode) {
				mName.setEnabled(false);
				mName.setInputType(InputType.TYPE_NULL);
			} else {
				mName.addTextChangedListener(this);			
			}
			// Add map view to layout
			addNewMapView(mMap);
			// Put the track
			mTrackView = new GTTrackView(this, false);
			mTrackView.setVisibleAll(true);
			// Index 1 puts the track overlay above the map view at index 0. removePreviousMapView
			// and addNewMapView depend on the map staying child 0.
			mRLCenterPanel.addView(mTrackView, 1);
			
			// Add the track on view
			List<GTTrack> tmp = new ArrayList<GTTrack>();
			tmp.add(mSelected);
			mTrackView.setTracks(tmp);
			mTrackView.setVisibility(View.VISIBLE);
			
			mMap.zoomInBounds(
		               GTLocation.toInt(mSelected.getMinLatitude()),
		               GTLocation.toInt(mSelected.getMinLongitude()),
		               GTLocation.toInt(mSelected.getMaxLatitude()), 
		               GTLocation.toInt(mSelected.getMaxLongitude())
		       );
			
			// Build the trip data table
			mTable = (TableLayout) findViewById(R.id.trackdet_Table);
			rebuildTable(mSelected);		
			
			// Create a button with listener which activates the map types dialog
			mButtonMapType = (Button)findViewById(R.id.trackdet_btnMapType);
			mButtonMapType.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GTMapDialogs.mapTypeDialog(GTTrackDetailsActivity.this);
				}
			});
			
			
			
			//Compass (Orientation Sensor)
		    mTextViewDistance = (TextView)findViewById(R.id.trackdet_rlDistance);
		
			// Add compass view
			mRLCompass = (FrameLayout)findViewById(R.id.trackdet_rlCompass);
		 	
			Bitmap compassArrowBmp;
			compassArrowBmp = BitmapFactory.decodeResource(
					getResources(), 
					R.drawable.infobox_compass_arrow_white);
			mMapCompassView = new GTMapCompassView(this, compassArrowBmp);
			// The compass view is sized exactly to the arrow bitmap.
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(compassArrowBmp.getWidth(), compassArrowBmp.getHeight());
			mMapCompassView.setLayoutParams(p);
			mRLCompass.addView(mMapCompassView, 0);

			mRLCenterPanel.setVisibility(View.VISIBLE);						
			
		} else {
			// No track selected
			finish();
		}
	}

	/**
	 * Handles onStart event. Activity is activated in UI Thread here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
    	// Saves the user's map id so it can be restored in onStop or before leaving for a route.
    	// This screen always shows "MapquestOSM" meanwhile.
    	tmpMapName = mSettings.getMapId();
    	
    	mSettings.setMapId("MapquestOSM");
    	
    	// Observers are registered here and removed in onStop, so location and sensor callbacks
    	// arrive only while the screen is visible.
    	GTMain.getInstance().addObserverToLMList(this);
    	GTMain.getInstance().addObserverToSMList(this);
    	 
    	mMapMgr.addObserver(this);
    	
  	
	}

	@Override
	protected void onStop() {
		
		// Restores the user's map id only if onStart saved one.
		if (tmpMapName != null) mSettings.setMapId(tmpMapName);
		
		GTMain.getInstance().removeObserverFromLMList(this);
		GTMain.getInstance().removeObserverFromSMList(this);
		mMapMgr.removeObserver(this);
		
		// Save modifications made to track name
		if (mSelected != null) {
			// The track is written on every stop, which persists name edits made through
			// afterTextChanged.
			mSelected.saveTo(mSelected.getFullFileName(), 7500);
		}
		
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		
		mTrackView = null;
		mMapCompassView = null;
		for(int i = 0; i < mArrayViews.length; i++){
			mArrayViews[i] = null;
		}
		System.gc();
	}

	/**
	 * Resume activity in UI Thread.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onStart runs before this, so the map id applied here is the one forced in onStart, not
		// the user's own.
		mMapMgr.setMapId(SGTSettings.getInstance().getMapId());
		// Hide optional layers of the map
		mMap.setLayer(IGTMap.EGTMapLayer.TRAFFIC, false);
		mMap.setStreetView(false);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Rebuilds the 24 trip-data views for the given track. Returns false, with nothing built, when
	 * the table view was not found.
	 */
	private boolean rebuildTable(GTTrack aSelected) {
		
		TableRow trow;
		// This variable sets the number of lines for the table
		int rmax = 2;
		
		// Retrieve trip datas for selected track
		GTTripComputerData data = aSelected.getTripData();
		if (mTable != null) {
			mTable.removeAllViews();
			// Populate array of views
			int i;
			for(i = 0; i < 24; i++){
					mArrayViews[i] = new GTToolView(this, i, data);
					// Ids run from 2048 to 2071, one per view.
					mArrayViews[i].setId(2048 + i);
			} 
			
			// set AGTToolView's paint in view mode
        	AGTToolViewBase.changePaintDesc(4);
			
			// create the content of the table
			int cmax = 24/rmax;
			// Each row takes cmax = 24 / rmax views. With rmax 2 that gives 12 per row, and
			// iterator reaches 23. rmax must divide 24, or the trailing views are dropped; with
			// rmax 5, only 20 views would be shown.
			int iterator = 0;
			for (int r = 0; r < rmax; r++) {
				trow = new TableRow(mTable.getContext());
				for (int c = 0; c < cmax; c++) {
					trow.addView(mArrayViews[iterator]);
					iterator++;
				}
				trow.invalidate();
				mTable.addView(trow,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			return true;
		}
		return false;
		
	}


	@Override
	public void onAccuracyChanged(Sensor aSensor, int aAccuracy) {
		// Nothing to do here for the moment
	}

	@Override
	public void onSensorChanged(SensorEvent aEvent) {
		// The heading is negated so the arrow turns against the device rotation. Adding mDirection
		// makes it point to the track start relative to the device.
		mHeading = - aEvent.values[0];
		mIsHeadingInitialized = true;	
		// The arrow is drawn only once both heading and direction have arrived, whichever comes
		// first.
		if (mIsDirectionInitialized) {
			mMapCompassView.setOrientation(mHeading + mDirection);
		}
	}

	@Override
	public void onLocationChanged(GTLocation aLocation) {
		if (mSelected == null) return;
		GTLocation firstLoc = mSelected.getFirstLocation();
		if (firstLoc != null) {
			// Compute direction from this location to first location in track
			mDirection = (float) SGTUtils.bearing(
					aLocation.getLatitudeD(), aLocation.getLongitudeD(), 
					firstLoc.getLatitudeD(), firstLoc.getLongitudeD());
			
			// Compute distance from this location to first location in track
			mDistance = SGTUtils.distance(
					aLocation.getLatitudeD(), aLocation.getLongitudeD(), 
					firstLoc.getLatitudeD(), firstLoc.getLongitudeD());
		} else {
			// With no first location, the arrow follows the heading alone and the distance reads
			// 0.
			mDirection = 0;
			mDistance = 0;
		}
		
		mIsDirectionInitialized = true;		
		// The distance label is updated only after a heading exists, together with the arrow.
		if (mIsHeadingInitialized) {
			mMapCompassView.setOrientation(mHeading + mDirection);
			// Update the distance label
			mTextViewDistance.setText(SGTUtils.getFormattedLength(this, mSettings, mDistance));
		}
	}

	@Override
	public void onLocationLost() {
		// Nothing to do here for the moment
	}

	@Override
	public void onLocationExpired() {
		SGTUtils.applicationExpired(GTTrackDetailsActivity.this);
	}
	
	/***
	 * Callback responsible for creating the
	 * activity's menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu aMenu) {
		
		// The menu is rebuilt on every prepare. Returning false in read-only mode hides it
		// completely.
		aMenu.clear();
		
		if (mReadOnlyMode) {
			return false;
		} else {
			
			// Inflate the menu from xml
			getMenuInflater().inflate(R.menu.track_details, aMenu);
			
			return true;
		}
		
	}
	
	/**
	 * Handles the additional actions selected from the menu of this screen
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
				
		SGTRouteManager rman = SGTRouteManager.getInstance();
		
		switch (aItem.getItemId()) 
		{
			case R.id.Menu_Delete:
				// Without a selected track, the Delete item does nothing but still counts as
				// handled.
				if (mSelected == null) break;
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
					public void onClick(DialogInterface dialog, int which) {
				        // Only the positive button acts. The negative button just dismisses the
				        // dialog.
				        switch (which)
				        {
				            case DialogInterface.BUTTON_POSITIVE:
				                {		    					    	  
				                    Message msg = Message.obtain();
				                    msg.setTarget(mHandler);
				                    msg.what = mMsgDeleteTrack;
				                    msg.sendToTarget();
				                }
				                break;
				        }
				    }
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	Resources res = getResources(); 
				builder.setMessage(res.getText(R.string.deltrack_confirm))
						.setPositiveButton(res.getText(R.string.deletion_confirm_yes), dialogClickListener)
				   	    .setNegativeButton(res.getText(R.string.deletion_confirm_no), dialogClickListener).show();

				break;
			case R.id.Menu_ToRoute:
		    	final String rfn = rman.generateRouteFileName();
		    	GTRoute rt = mSelected.convertToRoute(rfn);
		    	rman.setActiveRoute(rt);
		    	rman.setNavigation(true);
		    	
		    	// The user's map id is restored first, so the target activity matches the user's
		    	// map and not the forced "MapquestOSM".
		    	if (tmpMapName != null) mSettings.setMapId(tmpMapName);

		    	Intent map = new Intent();
		    	// Map ids starting with "Google" go to the Google map activity. Every other id
		    	// goes to GTMapActivity.
		    	if (mSettings.getMapId().startsWith("Google")) {
		    		// Route in Google map
		    		map.setClassName(
		    				"com.lanvedex.outdoornavigation", 
		    				"com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity");						
		    	} else {
		    		// Route in the other maps
		    		map.setClassName(
		    				"com.lanvedex.outdoornavigation", 
		    				"com.lanvedex.outdoornavigation.map.GTMapActivity");						
		    	}	    		
		    	startActivity(map);
		    	// Finishing keeps Back from returning to this details screen after navigation
		    	// starts.
		    	finish();
				break;
			case R.id.Menu_ToReverseRoute:
		    	final String rfn2 = rman.generateRouteFileName();
		    	GTRoute rt2 = mSelected.convertToReverseRoute(rfn2);
		    	rman.setActiveRoute(rt2);
		    	rman.setNavigation(true);
		    	
		    	if (tmpMapName != null) mSettings.setMapId(tmpMapName);

		    	Intent map1 = new Intent();
		    	if (mSettings.getMapId().startsWith("Google")) {
		    		// Route in Google map
		    		map1.setClassName(
		    				"com.lanvedex.outdoornavigation", 
		    				"com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity");						
		    	} else {
		    		// Route in the other maps
		    		map1.setClassName(
		    				"com.lanvedex.outdoornavigation", 
		    				"com.lanvedex.outdoornavigation.map.GTMapActivity");						
		    	}	    		    	
		    	startActivity(map1);
		    	finish();
				break;
			default:
				return super.onOptionsItemSelected(aItem);
		}
		return true;
	}

	private void delSelectedTrack() {
		if (mSelected != null) {
			// Clearing the selection makes a later launch of this screen finish at once, rather
			// than show the deleted track.
			SGTTrackManager.getInstance().deleteTrack(mSelected);
			SGTSettings.getInstance().setSelTrackForDetails(null);
			// onStop saves mSelected, so it is dropped too, or the deleted file would be written again.
			mSelected = null;
		}
		finish();		
	}

	@Override
	public void afterTextChanged(Editable aEditable) {
		if (mSelected != null) {
			// Update name of track using entered value in details screen
			mSelected.setName(mName.getText().toString());
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		// Nothing to do here for the moment
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// Nothing to do here for the moment
	}

	
	/**
	 * Sets internal parameter that controls whether
	 * current track edition is allowed.
	 * @param aReadOnlyMode
	 */
	public void setReadOnlyMode(boolean aReadOnlyMode) {
		this.mReadOnlyMode = aReadOnlyMode;
	}

	/**
	 * Returns true if edition is read only, false
	 * otherwise. 
	 * @return
	 */
	public boolean isReadOnlyMode() {
		return mReadOnlyMode;
	}	
	
	/**
	 * Removes reference to previous map from activity.
	 */
	private void removePreviousMapView() {
		// Assumes the map view is child 0 of the center panel, as placed by addNewMapView.
		if (mRLCenterPanel != null) {
			// Get GUI previous map
			View mapView = mRLCenterPanel.getChildAt(0);

			// Remove map view with listeners
			// Do not define listeners anymore
			mapView.setOnTouchListener(null);
			mapView.setOnClickListener(null);
			// Remove old map view from layout
			mRLCenterPanel.removeViewAt(0);
		}
	}
	
	/**
	 * Adds view with new map type to activity
	 * @param aNewMap
	 */
	private void addNewMapView(IGTMap aNewMap) {
		// Save reference to new map
		mMap = aNewMap;
		// Get map view to add to layout
		View mapView = mMap.getMapView();
		// Set size of map view
		mapView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Add map to layout
		mRLCenterPanel.addView(mapView, 0);
		
		// Zooms to the track's bounding box each time a map is added, including after a map type
		// change.
		mMap.zoomInBounds(
		               GTLocation.toInt(mSelected.getMinLatitude()),
		               GTLocation.toInt(mSelected.getMinLongitude()),
		               GTLocation.toInt(mSelected.getMaxLatitude()), 
		               GTLocation.toInt(mSelected.getMaxLongitude())
		       );
	}

	/**
	 * The old map at index 0 is replaced by the new one at index 0, so the track overlay stays on
	 * top.
	 */
	@Override
	public void onMapControllerChanged(IGTMap aNewMap) {

		// Remove view of previous map
		removePreviousMapView();
		
		// Add view of new map
		addNewMapView(aNewMap);

	}
	

}
