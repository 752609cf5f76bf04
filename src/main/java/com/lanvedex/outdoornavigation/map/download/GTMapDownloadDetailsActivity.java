/*
 * Shows one saved map area: its map fitted to the area's bounds under an overlay, an editable
 * name, and details such as map type, quality, tile count, size, progress and creation time. The
 * area is the download manager's current selection at creation. initViews also switches the app's
 * map id to the area's, so the map shown matches it. A download observer set on the area keeps the
 * tile count, size and progress text current during a refresh, and onDestroy detaches it only if
 * it is still set. The menu opens the main map at this view, restarts the download, or deletes the
 * area after confirmation.
 */
package com.lanvedex.outdoornavigation.map.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.AGTGoogleMapActivity;
import com.lanvedex.outdoornavigation.map.GTDownloadedMapView;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTOnlineMap;
import com.lanvedex.outdoornavigation.map.IGTMap;
import com.lanvedex.outdoornavigation.map.SGTMapManager;
import com.lanvedex.outdoornavigation.map.SGTOnlineMapStore;

import java.util.Date;

public class GTMapDownloadDetailsActivity extends AGTGoogleMapActivity implements TextWatcher{
	
	/**
	 * Names longer than this are rejected in afterTextChanged, and the field reverts to the stored
	 * name.
	 */
	private static int NAME_MAX_LENGTH = 50; //max length of the name

	private SGTMapDownloadManager mMapDownloadMgr;
	/**
	 * Built in initViews and also passed to refresh and delete, so their progress lands in this
	 * screen's text views.
	 */
	private IGTMapAreaDownloaderObserver mDownloadObserver;
	/**
	 * Taken from the download manager's selection in onCreate. initViews dereferences it at once,
	 * so a selection must be set before this screen starts; with no selection getSelectedMapArea
	 * returns null.
	 */
	private GTMapArea mMapArea;
	private GTLocation mLocation = null;
	private GTDownloadedMapView mDownloadedMapView;
	private SGTSettings mSettings;

	//Views
	private EditText mEditTextName;
	/**
	 * Holds the map view at child index 0 and the downloaded-area overlay at index 1.
	 * removePreviousMapView relies on the map being at 0.
	 */
	private RelativeLayout mRLCenterPanel;
	
	@Override
	protected void onCreate(Bundle aSavedInstanceState) {

		super.onCreate(aSavedInstanceState);
		
		mSettings = SGTSettings.getInstance();
		mMapDownloadMgr = SGTMapDownloadManager.getInstance();
		mMapArea = mMapDownloadMgr.getSelectedMapArea();
		initViews();	
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		// The map manager reaches this activity only between onStart and onStop.
		mMapMgr.addObserver(this);
	}

	@Override
	protected void onStop() {
		
		mMapMgr.removeObserver(this);
		
		// The manager is asked to save each time the screen stops, in addition to the save after
		// every accepted name edit.
		mMapDownloadMgr.save();
		
		super.onStop();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		GTMain.updateLanguage(this, mSettings.getLanguageCode(), mSettings.getCountryCode(this));

		// The location is read from settings only on the first resume; later resumes keep it.
		if (mLocation == null) {
			mLocation = SGTSettings.getInstance().getLastLocation();
		}
    
		// initViews already stored the area's map id in settings, so this puts the map manager on
		// the area's map type.
		mMapMgr.setMapId(SGTSettings.getInstance().getMapId());
		// Traffic and Street View are turned off on every resume.
		mMap.setLayer(IGTMap.EGTMapLayer.TRAFFIC, false);
		mMap.setStreetView(false);

	}

	@Override
	protected void onDestroy() {

		// The area's observer may since have been replaced by another one, such as a list row's.
		// It is cleared only if it still holds this screen's observer.
		if (mMapArea.getObserver() == mDownloadObserver)
			mMapArea.setObserver(null);
		super.onDestroy();
		System.gc();
	}

	private void initViews() {

		setContentView(R.layout.map_download_details);

		mRLCenterPanel = (RelativeLayout) findViewById(R.id.rlCenterPanel);
		// The map view goes in first so it sits at index 0, under the overlay added at index 1.
		addNewMapView(mMap);
		mDownloadedMapView = new GTDownloadedMapView(this);
		mDownloadedMapView.setMode(GTDownloadedMapView.EGTDownloadedMapViewMode.SINGLE);
		mRLCenterPanel.addView(mDownloadedMapView, 1);

		initButtons();
		mEditTextName = (EditText) findViewById(R.id.editName);
		mEditTextName.addTextChangedListener(this);
		mEditTextName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEditTextName.setFocusable(true);
			}
		});
		mEditTextName.setText(mMapArea.getName());
		mEditTextName.addTextChangedListener(this);

		String mapId = mMapArea.getMapId();
		GTOnlineMap onlinemap  = SGTOnlineMapStore.getInstance().getOnlineMap(mapId);
		String mapName = onlinemap != null ? onlinemap.getName() : "";
			
		// Settings and the map manager both switch to the area's map id, which the main map screen
		// then uses as well.
		SGTSettings.getInstance().setMapId(mapId);
		SGTMapManager.getInstance().setMapId(mapId);
		
		// The edges are converted with GTLatLon.toInt: bottom and top are latitudes, left and
		// right are longitudes. They are passed on as min lat, min lon, max lat, max lon.
		int minLat = GTLatLon.toInt(mMapArea.getBottom());
		int maxLat = GTLatLon.toInt(mMapArea.getTop());
		int minLon = GTLatLon.toInt(mMapArea.getLeft());
		int maxLon = GTLatLon.toInt(mMapArea.getRight());
		
		mMap.zoomInBounds(minLat, minLon, maxLat, maxLon);
		
		final TextView tvMapType = (TextView) findViewById(R.id.map_type);
		final TextView tvQuality = (TextView) findViewById(R.id.quality);		
		final TextView tvNoOfMapTiles = (TextView) findViewById(R.id.no_of_map_tiles);
		final TextView tvSize= (TextView) findViewById(R.id.size);
		final TextView tvStatus = (TextView) findViewById(R.id.status);
		final TextView tvTime = (TextView) findViewById(R.id.time);
		
		tvMapType.setText(mapName);
				
		final String[] mapDownloadQualityArray = getResources().getStringArray(R.array.map_download_quality_array);
		// getQuality is used as an index into the quality array, so it must lie within that
		// array's range.
		tvQuality.setText(mapDownloadQualityArray[mMapArea.getQuality()]);
		
	    GTMapTileData mapTileData = 
	    		GTMapAreaDownloadService.calculateMapTiles(mMapArea.getMinZoom(),
	        						mMapArea.getMaxZoom(), mMapArea.getTop(),
	        						mMapArea.getBottom(), mMapArea.getRight(),
	        						mMapArea.getLeft(), mMapArea.getQuality());
	    // The total is tiles per source times the number of tile sources; for example, 400 tiles
	    // with 2 sources gives 800. If the map id has no online map, the stored maximum stays.
	    if(onlinemap != null) {
	    	mMapArea.setMax(mapTileData.mMax*onlinemap.getTileSources().size());
	    }
	    
		long max = mMapArea.getMax();
		int downloaded = mMapArea.getDownloaded();

		tvNoOfMapTiles.setText(max+"");
		tvSize.setText(mMapArea.getLocalizedFileSize(getResources()));
		// The percentage is integer arithmetic in long: 37 of 150 tiles gives 3700/150 = 24, shown
		// as "24% (37/150)". A max of 0 leaves the text unset instead of dividing by zero.
		if (max > 0)
			tvStatus.setText(downloaded*100/max+"% ("+downloaded+"/"+max+")");

		Date date = new Date();
		date.setTime(mMapArea.getCreatedTime());
		tvTime.setText(date.toString());

		// On each tile the counts are read back from the area, not taken from the callback
		// arguments.
		mDownloadObserver =  new IGTMapAreaDownloaderObserver() {

			@Override
			public void onMapTileDownloaded(boolean aSuccess, String aUrl, long aCreatedTime) {
				long max = mMapArea.getMax();
				int downloaded = mMapArea.getDownloaded();
				long estimatedFileSize = mMapArea.getEstimatedSize();
				tvNoOfMapTiles.setText(max+"");
				// A negative estimate leaves the size shown at creation.
				if (estimatedFileSize >= 0)
					tvSize.setText(GTMapArea.getLocalizedFileSize(getResources(), estimatedFileSize));
				if (max > 0)
					tvStatus.setText(downloaded*100/max+"% ("+downloaded+"/"+max+")");
			}

			@Override
			public void onFinished(boolean arg0) {
			}

			@Override
			public void onStarted(long aMax, int aMaxZoom) {
				// A new download resets the tile count and shows the area's created time again.
				tvNoOfMapTiles.setText(aMax+"");
				Date date = new Date();
				date.setTime(mMapArea.getCreatedTime());
				tvTime.setText(date.toString());
			}
		};
		
		mMapArea.setObserver(mDownloadObserver);
	}

	private void initButtons() {
		
	}

	@Override
	public void afterTextChanged(Editable aEditable) { 
		// Only edits to this field's own buffer are handled.
		if (aEditable == mEditTextName.getText()) {
			String newValue = mEditTextName.getText().toString();
			// A name over the limit puts the stored name back in the field. Otherwise the name is
			// stored, the overlay is redrawn and the manager saves.
			if (newValue.length() > NAME_MAX_LENGTH) {
				mEditTextName.setText(mMapArea.getName());
			}
			else {
				mMapArea.setName(newValue);
				mDownloadedMapView.invalidate();
				mMapDownloadMgr.save();
			}
		} 
	}

	@Override
	public void beforeTextChanged(CharSequence aS, int aStart, int aCount,
			int aAfter) {
	}

	@Override
	public void onTextChanged(CharSequence aS, int aStart, int aBefore,
			int aCount) {
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu aMenu) { 
		getMenuInflater().inflate(R.menu.mapdownloaddetails, aMenu); 
		return true;
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		boolean handled = true;    

		switch (aItem.getItemId()) {
		case R.id.Menu_Go:
			// The map screen opens at the centre and zoom kept in settings: the area's, as shown here.
			mSettings.setMapCenter(mMap.getMapCenter());
			mSettings.setMapZoom(mMap.getZoom());
			// Following is turned off so the saved centre is not replaced by the current location.
			mSettings.setFollowMyLocation(false);
			Intent map = new Intent();
			// The map screen is started by its explicit class name. finish then takes this screen
			// off the back stack.
			map.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.map.GTMapActivity");
			startActivity(map);
			this.finish();
			break;
		case R.id.Menu_Refresh:
			// The area is marked as refreshing before its download restarts, and progress arrives
			// through this screen's observer.
			mMapArea.setRefreshing(true);
			mMapArea.download(mDownloadObserver, SGTSettings.getInstance());
			break;
		case R.id.Menu_Delete:
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {

						case DialogInterface.BUTTON_POSITIVE:

							// Yes deletes the area's data, drops it from the manager's list and
							// closes the screen; No does nothing.
							mMapArea.delete(mDownloadObserver, SGTSettings.getInstance());
							SGTMapDownloadManager.getInstance().getMapAreaList().remove(mMapArea);
							finish();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							//No button clicked
							break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);			
				Resources res = getResources();
				builder.setMessage(res.getText(R.string.delmapdownload_confirm))
				.setPositiveButton(res.getText(R.string.deletion_confirm_yes), dialogClickListener)
				.setNegativeButton(res.getText(R.string.deletion_confirm_no), dialogClickListener)
				.show();
				break;
		default:
			// Other items go to the base activity.
			handled = super.onOptionsItemSelected(aItem);
			break;
		}
		return handled;
	}

	private void removePreviousMapView() {

		if (mRLCenterPanel != null) {

			// Child 0 is taken to be the map view, and its listeners are cleared before it is
			// removed.
			View mapView = mRLCenterPanel.getChildAt(0);
			mapView.setOnTouchListener(null);
			mapView.setOnClickListener(null);
			mRLCenterPanel.removeViewAt(0);
		}
	}

	private void addNewMapView(IGTMap aNewMap) {

		mMap = aNewMap;

		View mapView = mMap.getMapView();
		mapView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		// Inserted at index 0 so the overlay at index 1 stays on top.
		mRLCenterPanel.addView(mapView, 0);
	}
	
	/**
	 * Replaces the old controller's view with the new one at the same index.
	 */
	@Override
	public void onMapControllerChanged(IGTMap aNewMap) { 
		
		removePreviousMapView();
		addNewMapView(aNewMap);
	}
}
