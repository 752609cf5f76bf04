/*
 * Shows the stored map-area downloads in a list and lets the user download the current map bound
 * at a chosen quality, open details, delete areas, and pause or resume running downloads. onCreate
 * builds the quality spinner and download button in initViews, then initAdapter fills the list
 * from the SGTMapDownloadManager singleton. That singleton also holds the selected index read by
 * the Details menu. Every list change goes through initAdapter, which refreshes mMapAreas, the
 * list the pause and continue dialogs scan. onResume offers to continue paused areas, and the back
 * key offers to pause running ones before returning to the map screen and finishing this activity.
 */
package com.lanvedex.outdoornavigation.map.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTOsmMap;
import com.lanvedex.outdoornavigation.map.SGTMapManager;

import java.util.ArrayList;
import java.util.List;

public class GTMapDownloadActivity extends AGTActivity {
	private ListView mListView;
	private GTMapDownloadListAdapter mAdapter;
	/**
	 * Set only by initAdapter, so it is null until onCreate runs that method; the pause and
	 * continue loops iterate whatever list the last rebuild fetched.
	 */
	private List<GTMapArea> mMapAreas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById, and initAdapter needs mListView, so this
		// order has to hold.
		this.setContentView(R.layout.map_download);
		initViews();
		mListView = (ListView)this.findViewById(R.id.ListViewDownloads);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int aPos, long arg3) {

				// A long press sets only the manager's selection, not the adapter's highlight,
				// before opening the details screen.
				SGTMapDownloadManager.getInstance().setSelectedIndex(aPos);

				startMapDownloadDetailsActivity();
				return true;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int aPos, long arg3) {

				((GTMapDownloadListAdapter)mListView.getAdapter()).setSelectedIndex(aPos);

				// The adapter keeps a selected index for drawing the highlight and the manager
				// keeps one for the Details menu, so each selection handler updates both;
				// invalidateViews then redraws the rows.
				SGTMapDownloadManager.getInstance().setSelectedIndex(aPos);

				mListView.invalidateViews();


			}
		});

		mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int aPos, long arg3) {
				((GTMapDownloadListAdapter)mListView.getAdapter()).setSelectedIndex(aPos);
				SGTMapDownloadManager.getInstance().setSelectedIndex(aPos);
				mListView.invalidateViews();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				((GTMapDownloadListAdapter)mListView.getAdapter()).setSelectedIndex(-1);
				// -1 means no selection; onPrepareOptionsMenu checks the adapter for this value to
				// hide the menu.
				SGTMapDownloadManager.getInstance().setSelectedIndex(-1);
				mListView.invalidateViews();
			}
		});
		this.mListView.setSelector(R.drawable.tab_selected);

		initAdapter();

		super.onCreate(savedInstanceState);
	}

	private void initViews() {
		// check if we have Real Offline Maps
		GTDBaseHandler dbh = new GTDBaseHandler(this);
		final boolean offlineMapsAvailable = dbh.checkAdvancedOfflineMaps(this);
		final boolean viewsonicUpgradeAvailable = dbh.checkViewSonicUpgrade(this);
		final Button buttonDownloadMap = (Button) this.findViewById(R.id.btnDownloadMap);

		// Free space on external storage is measured once here; the click handler compares against
		// this captured value, not a fresh reading.
		final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Casting to long before multiplying keeps the product from overflowing int: 4096-byte
		// blocks times 1,000,000 free blocks is 4,096,000,000, above the int maximum.
		final long bytesAvailable = (long) stat.getBlockSize() * stat.getFreeBlocks();
		final TextView textViewAvailable = (TextView) this.findViewById(R.id.tvAvailable);
		textViewAvailable.setText(this.getString(R.string.map_download_available_space) + " " + GTMapArea.getLocalizedFileSize(this.getResources(), bytesAvailable));

		final Spinner spinnerDownloadQuality = (Spinner) this.findViewById(R.id.spinnerDownloadQuality);
		spinnerDownloadQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int aPos, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		Rect mapBound = null;
		mapBound = SGTSettings.getInstance().getMapBound();

		// There is one spinner entry per quality name, and the position in this array is the
		// quality index passed to the tile calculation and later to setQuality.
		String[] mapDownloadQualityArray = this.getResources().getStringArray(R.array.map_download_quality_array);
		final long[] estimatedFileSizes = new long[3];
		List<String> list = new ArrayList<String>();

		for (int iii = 0; iii < mapDownloadQualityArray.length; iii++) {
			// Tiles are counted for zoom 0 to 16 over the saved map bound at quality iii. mMax
			// tiles times the online map's average tile size gives the estimate, e.g. 2,000 tiles
			// at 15,000 bytes is 30,000,000 bytes.
			GTMapTileData mapTileData = GTMapAreaDownloadService.calculateMapTiles(0, 16, GTLatLon.toDouble(mapBound.bottom), GTLatLon.toDouble(mapBound.top), GTLatLon.toDouble(mapBound.right), GTLatLon.toDouble(mapBound.left), iii);

			// If the size lookup throws, the exception is ignored and the entry keeps its default
			// of 0, so the label shows a zero size and the space check on click passes for that
			// quality.
			try {
				estimatedFileSizes[iii] = mapTileData.mMax * SGTMapManager.getInstance().getSelectedOnlineMap().getAvgTileSize();
			} catch (Exception e) {

			}
			// The label is the quality name, then the zoom range ending at the calculated
			// mMaxZoom, then the localized size.
			list.add(mapDownloadQualityArray[iii] + " (0-" + mapTileData.mMaxZoom + ") " + GTMapArea.getLocalizedFileSize(this.getResources(), estimatedFileSizes[iii]));

		}

		// Every row reports itself enabled while areAllItemsEnabled returns false, and drop-down
		// rows get a white background.
		ArrayAdapter<String> ad = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list) {
			@Override
			public boolean isEnabled(int position) {

					return true;

			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {

				View view = super.getDropDownView(position, convertView, parent);
				view.setBackgroundColor(Color.WHITE);
				return view;

			}
		}
		;
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerDownloadQuality.setAdapter(ad);
		// Without advanced offline maps the button keeps its layout state and gets no click
		// listener, so tapping it does nothing.
		if (offlineMapsAvailable) {
			final String mapId  = SGTSettings.getInstance().getMapId();
			if (!GTOsmMap.isDownloadable(mapId)) {
				buttonDownloadMap.setEnabled(false);
				buttonDownloadMap.setTextColor(Color.GRAY);
				buttonDownloadMap.setText(R.string.map_download_cannot_download);
				spinnerDownloadQuality.setEnabled(false);
			}
			// This check runs after the downloadable check, so when both fail the network error
			// text is the one shown; this branch leaves the spinner enabled.
			if (!this.isNetworkAvailable()) {
				buttonDownloadMap.setEnabled(false);
				buttonDownloadMap.setTextColor(Color.GRAY);
				buttonDownloadMap.setText(R.string.license_network_error);
			}

			buttonDownloadMap.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Disabled before any check, so a second tap can't start another download. The
					// cannot-download toast branch below leaves the button and spinner disabled too.
					final ColorStateList buttonTextColors = buttonDownloadMap.getTextColors();
					buttonDownloadMap.setEnabled(false);
					buttonDownloadMap.setTextColor(Color.GRAY);
					spinnerDownloadQuality.setEnabled(false);

					// The spinner position indexes estimatedFileSizes, matching the order in which
					// the labels were built.
					int quality = spinnerDownloadQuality.getSelectedItemPosition();

					if (GTOsmMap.isDownloadable(mapId)) {
						// Free space must be strictly greater than the estimate; an equal amount
						// falls to the not-enough-space branch, which restores the saved text
						// colors and re-enables the controls.
						if (bytesAvailable > estimatedFileSizes[quality]) {
							GTMapArea mapArea = new GTMapArea(GTMapDownloadActivity.this);

							mapArea.setName(SGTMapDownloadManager.getInstance().generateMapAreaName(GTMapDownloadActivity.this));
							mapArea.setMapId(mapId);

							Rect bound = SGTSettings.getInstance().getMapBound();

							mapArea.setTop(GTLatLon.toDouble(bound.bottom));
							mapArea.setBottom(GTLatLon.toDouble(bound.top));
							mapArea.setLeft(GTLatLon.toDouble(bound.left));
							mapArea.setRight(GTLatLon.toDouble(bound.right));
							mapArea.setMinZoom(0);
							mapArea.setMaxZoom(16);
							mapArea.setQuality(quality);
							// The area starts downloading for zoom 0 to 16 before it is registered
							// with the manager; initAdapter then rebuilds the list so the new row
							// appears, and the button stays disabled.
							mapArea.download(null, SGTSettings.getInstance());

							SGTMapDownloadManager.getInstance().addMapArea(mapArea);
							initAdapter();

						} else {
							Toast.makeText(GTMapDownloadActivity.this, getString(R.string.map_download_not_enough_space), Toast.LENGTH_SHORT).show();
							buttonDownloadMap.setEnabled(true);
							buttonDownloadMap.setTextColor(buttonTextColors);
							spinnerDownloadQuality.setEnabled(true);
						}
					} else {
						Toast.makeText(GTMapDownloadActivity.this, R.string.map_download_cannot_download, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public boolean isNetworkAvailable() {
		// When there is no active network getActiveNetworkInfo returns null, which counts as
		// unavailable, as does a network that is present but not connected.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	protected void onResume() {

		// The list is rebuilt before continueDownloadsWithDialog so that it scans the manager's
		// current areas.
		initAdapter();
		super.onResume();
		this.continueDownloadsWithDialog();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu aMenu) {
		boolean result = false;

		// The menu is cleared and re-inflated on every prepare; returning false when nothing is
		// selected keeps it from opening, and a toast explains why.
		aMenu.clear();

		if (mAdapter.getSelectedIndex() != -1) {
			MenuInflater lInflater = getMenuInflater();

			lInflater.inflate(R.menu.mapdownload, aMenu);

			result = true;
		} else {
			Toast.makeText(this, R.string.tripmanager_no_items_selected, Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	private void startMapDownloadDetailsActivity() {

		Intent lIntent = new Intent();
		// The intent carries no extras; the selection set on the manager beforehand is the only
		// state this class prepares for that screen.
		lIntent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.map.download.GTMapDownloadDetailsActivity");

		this.startActivity(lIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		boolean result = true;

		switch (aItem.getItemId()) {
			case R.id.Menu_MapDownload_Details: {
				// Details opens only when the manager reports a selected area.
				if (SGTMapDownloadManager.getInstance().getSelectedMapArea() != null) {
					startMapDownloadDetailsActivity();
				}
				break;
			}
			case R.id.Menu_MapDownload_Delete: {
				// handle if user selects yes in the dialog:
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// The index comes from the adapter's selection, which was not -1
								// when the menu was prepared.
								int selectedIndex = ((GTMapDownloadListAdapter)mListView.getAdapter()).getSelectedIndex();
								List<GTMapArea> list = SGTMapDownloadManager.getInstance().getMapAreaList();
								GTMapArea area = list.get(selectedIndex);

								// The area's own delete runs first, then it is removed from the
								// list the manager returned, and the list view is rebuilt from the
								// manager.
								area.delete(null, SGTSettings.getInstance());
								list.remove(selectedIndex);

								initAdapter();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				Resources res = this.getResources();
				builder.setMessage(res.getText(R.string.delmapdownload_confirm)).setPositiveButton(res.getText(R.string.deletion_confirm_yes), dialogClickListener).setNegativeButton(res.getText(R.string.deletion_confirm_no), dialogClickListener).show();
				break;
			}
			default:
				result = super.onOptionsItemSelected(aItem);
		}

		return result;
	}

	private void initAdapter() {
		mMapAreas = SGTMapDownloadManager.getInstance().getMapAreaList();
		mAdapter = new GTMapDownloadListAdapter(this, mMapAreas);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK){
	        // Back is consumed here, and pauseDownloadsWithDialog ends in the switch to the map
	        // screen instead of the default finish.
	        this.pauseDownloadsWithDialog();

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void continueDownloadsWithDialog() {
		boolean somethingToContinue = false;

		// Only areas in PAUSED status trigger the dialog; the loop just sets a flag.
		for (GTMapArea mapArea : mMapAreas) {
			if (mapArea.getStatus() == GTMapArea.EGTMapAreaStatus.PAUSED) {
				somethingToContinue = true;
			}
		}
		if (somethingToContinue) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							for (GTMapArea mapArea : mMapAreas) {
								if (mapArea.getStatus() == GTMapArea.EGTMapAreaStatus.PAUSED) {
									// Each paused area resumes and the list is rebuilt after each
									// one, so with three paused areas initAdapter runs three
									// times.
									mapArea.continueDownload(null);
									GTMapDownloadActivity.this.initAdapter();
								}
							}
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			Resources res = this.getResources();
			// Set the Dialog Title
			builder.setTitle(res.getText(R.string.map_download_dialog_title_continue));
			// Set the dialog body message
			builder.setMessage(res.getText(R.string.map_download_question_continue) + " " + res.getText(R.string.map_download_warning_slow_down_app))
				.setPositiveButton(res.getText(R.string.settings_system_yes), dialogClickListener)
				.setNegativeButton(res.getText(R.string.settings_system_no), dialogClickListener).show();
		}
	}

	private void pauseDownloadsWithDialog() {
		boolean somethingToPause = false;

		for (GTMapArea mapArea : mMapAreas) {
			if (mapArea.getStatus() == GTMapArea.EGTMapAreaStatus.DOWNLOADING) {
				somethingToPause = true;
			}
		}

		if (somethingToPause) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							for (GTMapArea mapArea : mMapAreas) {
								if (mapArea.getStatus() == GTMapArea.EGTMapAreaStatus.DOWNLOADING) {
									// Both buttons lead to the map screen, but only the positive
									// one pauses running areas first; the negative one leaves them
									// downloading.
									mapArea.pause();
								}
							}
							GTMapDownloadActivity.this.startMapActivity();
							break;
						case DialogInterface.BUTTON_NEGATIVE: GTMapDownloadActivity.this.startMapActivity();
							break;
					}
				}
			};

			// dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			Resources res = this.getResources();

			builder.setTitle(res.getText(R.string.map_download_dialog_title_pause));
			// Add the buttons
			builder.setMessage(res.getText(R.string.map_download_question_pause) + " " + res.getText(R.string.map_download_warning_slow_down_app))
				.setPositiveButton(res.getText(R.string.map_download_dialog_button_pause), dialogClickListener)
				.setNegativeButton(res.getText(R.string.map_download_dialog_button_continue_in_background), dialogClickListener).show();
		} else {
			this.startMapActivity();
		}
	}

	private void startMapActivity() {

		Intent main = new Intent();

		// FLAG_ACTIVITY_CLEAR_TOP brings an existing map activity in the task to the front and
		// closes the activities above it, and finish() closes this one as well.
		main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Map ids with this prefix open the map activity in the google package, and every other id
		// opens GTMapActivity.
		if (SGTSettings.getInstance().getMapId().startsWith("Google")) {
			main.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity");
		} else {
			main.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.map.GTMapActivity");
		}

		this.startActivity(main);
		finish();
	}

	public void recalculateFreespace() {
	  // reads the current free space from the device
      StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
      // This is the same long-cast calculation as in initViews but refreshes only the label; the
      // download handler still compares against the value captured in initViews.
      long bytesAvailable = (long) stat.getBlockSize() * stat.getFreeBlocks();
      TextView textViewAvailable = (TextView) this.findViewById(R.id.tvAvailable);

      textViewAvailable.setText(this.getString(R.string.map_download_available_space) + " " +
                                GTMapArea.getLocalizedFileSize(this.getResources(), bytesAvailable));
	}
}
