/*
 * Shows the rescue points of interest for an area chosen in a spinner and lets the user open the
 * map with a beeline to one of them. The area index and each area's CSV are parsed by
 * GTRescuePoiParser. The import button either authenticates with GTDropBox or downloads the files
 * on a background thread, then reparses the index and reloads the area on the UI thread. Between
 * onStart and onStop the activity observes location and sensor updates through GTMain. Location
 * updates fill bearing and distance arrays that run parallel to mPois, and heading updates rotate
 * each visible row's compass arrow.
 */
package com.lanvedex.outdoornavigation.dropbox;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;
import com.lanvedex.outdoornavigation.map.IGTSensorObserver;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;

public class GTRescuePoiActivity extends AGTActivity implements IGTSensorObserver, IGTLocationObserver {
	
	private GTDropBox mDropBox;
	/**
	 * Maps each area name shown in the spinner, in key order, to the value that
	 * GTRescuePoiParser.parseCsv takes for that area; loadIndex fills it.
	 */
	private SortedMap<String, String> mAreas;
	
	/**
	 * Called from the download thread; the implementation in downloadAllAsync posts its work back
	 * to the UI thread.
	 */
	private interface IGTDownloadAllObserver {
        void onDownloaded(boolean aSuccess);
    }

	private ListView mListView;
	private Spinner mSpinner;
	private Button mImportButton;
	private GTRescuePoiListAdapter mAdapter;
	private List<GTPoi> mPois;
	/**
	 * Indexed like mPois and reallocated by initAdapter whenever the list is rebuilt, so the
	 * lengths always match; a distance of 0 marks an entry that onSensorChanged still has to
	 * compute from mLocation.
	 */
	private float[] mDirections;
	private double [] mPoiDistances;
	/**
	 * The negated first sensor value, added to each POI bearing so the arrow is drawn relative to
	 * the device's heading.
	 */
	private float mHeading;
	GTLocation mLocation; 
	/**
	 * Throttles onSensorChanged so the rows are redrawn only on every tenth event.
	 */
	private int mDrawCounter = 0;
	private boolean mIsHeadingInitialized = false;
	/**
	 * Set by the first location update; onSensorChanged draws nothing before then, so mLocation is
	 * set whenever it is read there.
	 */
	private boolean mIsPoiDirectionInitialized = false;
	/**
	 * True sorts by POI name, false by description; the two radio buttons toggle it and rebuild
	 * the list.
	 */
	private boolean mSortByAddress = true;

	public GTRescuePoiActivity() {
		super();
		mDropBox = new GTDropBox();
		mLocation = null;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.rescue_poi);

        mListView = (ListView) findViewById(R.id.ListViewPois);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int aPos, long arg3) {
                ((GTRescuePoiListAdapter)mListView.getAdapter()).setSelectedIndex(aPos);
                startMapActivityWithPoiBeeline();
                mListView.invalidateViews();
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int aPos, long arg3) {
                ((GTRescuePoiListAdapter)mListView.getAdapter()).setSelectedIndex(aPos);
                mListView.invalidateViews();
            }
        });
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int aPos,
					long arg3) {
            	((GTRescuePoiListAdapter)mListView.getAdapter()).setSelectedIndex(aPos);
            	mListView.invalidateViews();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
            	((GTRescuePoiListAdapter)mListView.getAdapter()).setSelectedIndex(-1);
            	mListView.invalidateViews();
			}
        });
        mListView.setSelector(R.drawable.tab_selected);

        mSpinner = (Spinner) findViewById(R.id.spinner1);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        // Every spinner change reparses the chosen area's CSV and rebuilds the list.
		        loadSelected();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

        mImportButton = (Button) findViewById(R.id.bImportPois);
        mImportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a login the press only starts authentication; the download follows in
				// onResume once finishAuthentication reports success.
				if (!mDropBox.isLoggedIn()) {
					mDropBox.authenticate(GTRescuePoiActivity.this);
				} else {
					downloadAll();
				}
			}
		});
        
        RadioButton rb0 = (RadioButton) findViewById(R.id.radio0);
        rb0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only the button that became checked acts, so the uncheck event of the other
				// button does not rebuild the list a second time.
				if (isChecked) {
					mSortByAddress = true;
					initAdapter();
				}
			}
		});
        
        RadioButton rb1 = (RadioButton) findViewById(R.id.radio1);
        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mSortByAddress = false;
					initAdapter();
				}
			}
		});

        // The base class's onCreate runs after all the views are wired.
        super.onCreate(savedInstanceState);
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        startServices();
    }
	
	@Override
	protected void onResume() {
		// On returning from authentication the download starts. Otherwise the index is reparsed,
		// and the area is reloaded only if the previous spinner choice could be carried over.
		if (mDropBox.finishAuthentication()) {
			downloadAll();
		} else {
			if (loadIndex()) {
				loadSelected();
			}
		}
		
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopServices();
	}
	
	private void initAdapter() {
		// A null or empty list leaves the old adapter and arrays in place; loadSelected clears the
		// list itself in that case. Sorting happens first because the adapter builds its rows in
		// list order and the arrays are indexed by position.
		if (mPois!=null && mPois.size()>0) {
			sort();
			mDirections = new float[mPois.size()];
	        mPoiDistances = new double[mPois.size()];
			// The new arrays are all zero, so sensor redraws wait for the next location update.
			mIsPoiDirectionInitialized = false;
			mAdapter = new GTRescuePoiListAdapter(this, mPois);
			mListView.setAdapter(mAdapter);
		}
	}

    /**
     * Added in onStart and removed in onStop, so updates arrive only while the activity is
     * visible.
     */
    private void startServices() {
        GTMain.getInstance().addObserverToLMList(this);
        GTMain.getInstance().addObserverToSMList(this);
    }

    private void stopServices() {
        GTMain.getInstance().removeObserverFromLMList(this);
        GTMain.getInstance().removeObserverFromSMList(this);
    }
    
    private void startMapActivityWithPoiBeeline() {
        // Replaces the RESCUE_POI list in SGTPoiManager with only the chosen POI and selects index
        // 0 so the map's beeline targets it; CLEAR_TOP together with finish leaves the map
        // activity on top.
        int selectedIndex = mAdapter.getSelectedIndex();
        if (selectedIndex != -1) {
            GTPoi selectedPoi = mPois.get(selectedIndex);
            List<GTPoi> newList = new ArrayList<GTPoi>();
            newList.add(selectedPoi);
            SGTPoiManager.getInstance().setPoiList(GTPoi.EGTPoiType.RESCUE_POI, newList);
            SGTPoiManager.getInstance().setSelectedPoiType(GTPoi.EGTPoiType.RESCUE_POI);
            SGTPoiManager.getInstance().setSelectedPoiIndex(0);
            
        	Intent map = new Intent();
        	map.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		// The "poi_beeline" action is what sets this launch apart from the one in
    		// startMapActivity.
    		map.setAction("poi_beeline");
       		map.setClassName("com.lanvedex.outdoornavigation", com.lanvedex.outdoornavigation.map.GTMapActivity.class.getName());
        	startActivity(map);
        	finish();
        }
    }
  
    private void startMapActivity() {
    	Intent map = new Intent();
    	map.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		map.setClassName("com.lanvedex.outdoornavigation", com.lanvedex.outdoornavigation.map.GTMapActivity.class.getName());
    	startActivity(map);
    	finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back always returns to the map activity instead of only closing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startMapActivity();
            handled = true;
        } else {
           handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu aMenu) {
        boolean handled = false;
        // The menu is rebuilt on each opening. With no selected row nothing is inflated, a toast
        // is shown and false is returned, so Android shows no menu.
        aMenu.clear();
        if (mAdapter != null && mAdapter.getSelectedIndex()!=-1) {
            getMenuInflater().inflate(R.menu.poisettings_ro, aMenu);
            handled = true;
            
        } else {
            Toast.makeText(this, R.string.tripmanager_no_items_selected, Toast.LENGTH_SHORT).show();
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        boolean handled;
        switch (aItem.getItemId()) {
        case R.id.Menu_Go:
            if (mAdapter.getSelectedIndex()!=-1) {
                startMapActivityWithPoiBeeline();
                handled = true;
            } else {
                handled = false;
            }
            break;
            
        default:
            handled = super.onOptionsItemSelected(aItem);
            break;
        }
        return handled;
    }
    
    @Override
    public void onLocationChanged(GTLocation aLocation) {
        mIsPoiDirectionInitialized = true;
        mLocation = aLocation;
        // Only rows between the first and last visible positions are updated, clamped to the list
        // size. For example, first 3 and last 9 with 5 POIs updates indices 3 and 4.
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        if (mPois!=null) {
			for (int i = Math.max(0, first); i < Math.min(mPois.size(), last+1); i++) {
				GTPoi poi = mPois.get(i);
				GTMapCompassView compassView = poi.getCompassView();
				TextView distanceTextView = poi.getDistanceTextView();
				if (compassView != null && distanceTextView!=null) {
					GTLocation poiLocation = poi.getLocation();
			        // The arrow angle is mHeading plus this bearing: a bearing of 90 with a sensor
			        // value of 30 gives -30 + 90 = 60.
			        mDirections[i] = (float)SGTUtils.bearing(aLocation.getLatitudeD(), aLocation.getLongitudeD(), poiLocation.getLatitudeD(), poiLocation.getLongitudeD());
			        mPoiDistances[i] = SGTUtils.distance(aLocation.getLatitudeD(), aLocation.getLongitudeD(), poiLocation.getLatitudeD(), poiLocation.getLongitudeD());
				    // Until a heading arrives the arrays are still filled but the views are left
				    // alone; the next sensor event draws them.
				    if (mIsHeadingInitialized) {
				    	compassView.setVisibility(View.VISIBLE);
				    	compassView.setOrientation(mHeading + mDirections[i]);
				    	distanceTextView.setText(SGTUtils.getFormattedLength(this, SGTSettings.getInstance(), mPoiDistances[i]));
				    }
				}
			}
        }
    }
    
    @Override
    public void onLocationLost() {
    }

    @Override
    public void onLocationExpired() {
        // Expiry handling is passed to SGTUtils.applicationExpired.
        SGTUtils.applicationExpired(this);        
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent aEvent) {
        mHeading = -aEvent.values[0];
        mIsHeadingInitialized = true;
        // The post-increment draws on events 0, 10, 20 and so on; the counter also advances on
        // skipped events.
        if ((mDrawCounter++ % 10 == 0) && mIsPoiDirectionInitialized) {
            int first = mListView.getFirstVisiblePosition();
            int last = mListView.getLastVisiblePosition();
            if (mPois!=null) {
				for (int i = Math.max(0, first); i < Math.min(mPois.size(), last+1); i++) {
					GTPoi poi = mPois.get(i);
					GTMapCompassView compassView = poi.getCompassView();
					TextView distanceTextView = poi.getDistanceTextView();
					if (compassView != null && distanceTextView!=null) {
						// Rows that were not visible at the last location update still hold 0, so
						// they are computed here from mLocation.
						if (mPoiDistances[i] == 0) {
						    GTLocation poiLocation = poi.getLocation();
					        mDirections[i] = (float)SGTUtils.bearing(mLocation.getLatitudeD(), mLocation.getLongitudeD(), poiLocation.getLatitudeD(), poiLocation.getLongitudeD());
					        mPoiDistances[i] = SGTUtils.distance(mLocation.getLatitudeD(), mLocation.getLongitudeD(), poiLocation.getLatitudeD(), poiLocation.getLongitudeD());
						}
				    	compassView.setVisibility(View.VISIBLE);
				    	compassView.setOrientation(mHeading + mDirections[i]);
				    	distanceTextView.setText(SGTUtils.getFormattedLength(this, SGTSettings.getInstance(), mPoiDistances[i]));
					}
				}
            }
        }
    }

    private void sort() {
    	if (mSortByAddress) {
    		sortByAddress();
    	} else {
    		sortByLotNumber();
    	}
    }
    
    private void sortByAddress() {
		Comparator<GTPoi> comparator = new Comparator<GTPoi>() {
			@Override
			public int compare(GTPoi object1, GTPoi object2) {
				// A case-sensitive, lexicographic comparison of the names.
				String str1 = object1.getName();
				String str2 = object2.getName();
				return str1.compareTo(str2);
			}
		};
		
		Collections.sort(mPois, comparator);
    }
    
    private void sortByLotNumber() {
		Comparator<GTPoi> comparator = new Comparator<GTPoi>() {
			@Override
			public int compare(GTPoi object1, GTPoi object2) {
				String str1 = object1.getDescription();
				// One leading '0' is dropped, so "07" and "7" compare equal; the comparison stays
				// textual, so "10" sorts before "9".
				if (str1.charAt(0) == '0') str1 = str1.substring(1);
				String str2 = object2.getDescription();
				if (str2.charAt(0) == '0') str2 = str2.substring(1);
				return str1.compareTo(str2);
			}
		};
		
		Collections.sort(mPois, comparator);
    }
    
	private boolean loadIndex() {
		boolean loaded = false;
        // Returns true only when the index is non-empty and the spinner already held a String item
        // before the reload; otherwise callers do not call loadSelected themselves.
        mAreas = GTRescuePoiParser.parseIndex();
        if ((mAreas != null) && (mAreas.size()>0)) {
        	List<String> areaNames = new ArrayList<String>(mAreas.keySet()); 
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, areaNames);
		    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    // The current item is read before setAdapter replaces the entries and is then found
		    // again by name among the new ones.
		    final Object selected = mSpinner.getSelectedItem();
		    mSpinner.setAdapter(adapter);
		    
		    if (selected != null && selected instanceof String) {
		    	for (int i=0; i<mSpinner.getCount(); i++) {
		    		if (((String)selected).equals(mSpinner.getItemAtPosition(i))) {
		    			mSpinner.setSelection(i);
		    		}
		    	}
		    	loaded = true;
		    }
		    
		}

        return loaded;
	}
	
	private void loadSelected() {
        // Parses the CSV for the selected area's value; a null or empty result clears the list
        // here, because initAdapter ignores empty lists.
        List<GTPoi> pois = GTRescuePoiParser.parseCsv(mAreas.get((String) mSpinner.getSelectedItem()));
        mPois = pois;
        if (pois == null || pois.isEmpty()) {
        	mAdapter = null;
        	mListView.setAdapter(null);
        }
        initAdapter();
	}
	
	private void downloadAll() {
        downloadAllAsync();
  	}
	
	private void downloadAllSync() {
		if (mDropBox.isLoggedIn()) {
			mDropBox.attach();
			
			if (GTRescuePoiParser.downloadAll(mDropBox)) {
				if (loadIndex()) {
					loadSelected();
				}
			}
		} else {
			mDropBox.authenticate(this);
		}
	}
	
	private void downloadAllAsync() {
        // The button stays disabled during the download and is re-enabled in the posted Runnable
        // whatever the outcome.
        mImportButton.setEnabled(false);
        Toast.makeText(this, "Let\ufffdlt\ufffds...", Toast.LENGTH_SHORT).show();

        // The Handler is made on the UI thread that runs this method, so the posted Runnable can
        // touch views and show toasts.
        final Handler handler = new Handler();
        final IGTDownloadAllObserver observer = new IGTDownloadAllObserver() {
            @Override
            public void onDownloaded(final boolean aSuccess) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    	if (aSuccess) {
							if (loadIndex()) {
								loadSelected();
							}
						}
                    	mImportButton.setEnabled(true);
                        Toast.makeText(GTRescuePoiActivity.this, aSuccess ? "Let\ufffdlt\ufffds siker\ufffdlt" : "Let\ufffdlt\ufffds nem siker\ufffdlt", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        
		// The download runs off the UI thread and reports success or failure through the observer;
		// without a login it starts authentication and reports failure.
		new Thread() {
            @Override
            public void run() {
        		if (mDropBox.isLoggedIn()) {
        			mDropBox.attach();
        			
        			boolean downloadSuccess = GTRescuePoiParser.downloadAll(mDropBox);
        			if (observer != null) {
        			    observer.onDownloaded(downloadSuccess);
        			}
        		} else {
        			mDropBox.authenticate(GTRescuePoiActivity.this);
        			observer.onDownloaded(false);
        		}
            }
        }.start();	
	}

}
