/*
 * Lists the live recording track (when there is one) followed by the saved tracks, lets the user
 * pick one to view its details or delete it, and turns each row's compass arrow toward that
 * track's first point. onResume rebuilds the rows from SGTTrackManager through initAdapter,
 * keeping the selection and scroll offset when the row count is unchanged. onStart and onStop
 * register and unregister the activity for location, sensor and track callbacks. Location fixes
 * fill per-row bearings in mDirections, and sensor events add the negated heading to rotate the
 * arrows. Deletion and current-track changes are posted to mHandler, and mLockForDel keeps list
 * rebuilds apart from the location and sensor callbacks.
 */
package com.lanvedex.outdoornavigation.tripmanager.dropbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.IGTTrackObserver;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.util.ArrayList;
import java.util.List;

public class GTDropboxExportTrackActivity extends AGTActivity implements IGTSensorObserver, IGTLocationObserver, IGTTrackObserver {

    /**
     * handleMessage tests the literal values 401 and 402, so these codes and the checks there must
     * be changed together.
     */
    private final int mMsgDeleteTrack = 401;
    private final int mMsgNewTrackHasArrived = 402;

    private ListView mListView;
    private List<GTTrack> mTracks;
    private GTDropboxExportTrackListAdapter mAdapter;
    /**
     * Bearing in degrees from the latest fix to each row's first track point, indexed like
     * mTracks; initAdapter replaces it with a zeroed array sized to the new row count.
     */
    private float[] mDirections;
    /**
     * Set by the first location fix and cleared by every initAdapter, so sensor events never
     * rotate arrows with the zeroed bearings of a freshly built array.
     */
    private boolean mIsTrackDirectionInitialized = false;
    /**
     * Scratch value that the location loop overwrites for each row before formatting it.
     */
    private double mTrackDistance;
    private boolean mIsHeadingInitialized = false;
    /**
     * Negated azimuth from the last sensor event, added to each row's bearing to get the arrow
     * angle.
     */
    private float mHeading;
    /**
     * Counts sensor events so arrows are redrawn only on every tenth one.
     */
    private int mDrawCounter = 0;
    /**
     * True when row 0 is the live current track rather than a saved one.
     */
    private boolean mHasCurrentTrack = false;
    /**
     * Guards mTracks, mDirections and the adapter swap against the location and sensor callbacks.
     */
    private Object mLockForDel = new Object();

    /**
     * Runs deletions and list rebuilds on the thread that created the activity, which is the only
     * thread allowed to touch the list views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage (Message aMsg) {
            if (aMsg.what == 401) {
                delSelectedTrack();
            }
            if (aMsg.what == 402) {
                newTrackHasArrived();
            }
        }
    };

    /** Called when the activity is first created. 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dropbox_export_track_tab);
		initViews();
    }

    /**
     * Long press selects the row and opens the details screen, while a tap or keyboard selection
     * only moves the highlight; losing focus resets the selection to -1.
     */
    private void initViews() {
		mListView = (ListView)findViewById(R.id.ListView);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView,
										   View view, int aPos, long id) {
				if (mHasCurrentTrack) {
					if (mTracks.size() > 0) {
						GTDropboxExportTrackListAdapter adapter = (GTDropboxExportTrackListAdapter)mListView.getAdapter();
						adapter.setSelectedIndex(aPos);

				        // The details screen is opened without extras, so setSelectedIndex must
				        // run first to put the chosen track into SGTSettings.
				        startTrackDetailsView();

        				// invalidateViews makes the list call getView again, which repaints the
        				// highlight on the newly selected row.
        				mListView.invalidateViews();
					}
				}
				else {
					if (mTracks.size() >= 0) {
						GTDropboxExportTrackListAdapter adapter = (GTDropboxExportTrackListAdapter)mListView.getAdapter();
						adapter.setSelectedIndex(aPos);

				        startTrackDetailsView();

        				mListView.invalidateViews();
					}
				}

				return true;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView,View view, int aPos, long id) {
				GTDropboxExportTrackListAdapter adapter = (GTDropboxExportTrackListAdapter)mListView.getAdapter();
				adapter.setSelectedIndex(aPos);
				mListView.invalidateViews();
			}
		});

		mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> adapterView, View view, int aPos, long id) {
				GTDropboxExportTrackListAdapter adapter = (GTDropboxExportTrackListAdapter)mListView.getAdapter();
				adapter.setSelectedIndex(aPos);
				mListView.invalidateViews();
			}
			public void onNothingSelected(AdapterView<?> adapterView) {
				GTDropboxExportTrackListAdapter adapter = (GTDropboxExportTrackListAdapter)mListView.getAdapter();
				adapter.setSelectedIndex(-1);
				mListView.invalidateViews();
			}
		});

		mListView.setSelector(R.drawable.tab_selected);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startServices();
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilt on each resume to pick up track list changes made while the activity was paused.
		synchronized (mLockForDel) {
			if (mAdapter == null) {
				initAdapter();
			}
			else {
				// The old selection and scroll state (first visible row and the pixel offset of
				// its top) are read before initAdapter replaces the adapter.
				int selp = mAdapter.getSelectedIndex();
				int size = mAdapter.getSize();
				int firstvis = mListView.getFirstVisiblePosition();
				View v = mListView.getChildAt(0);
				int top = v == null ? 0 : v.getTop();

				initAdapter();

				// State is restored only when the row count is unchanged: after one deletion, 5
				// rows become 4 and the old index could name another track, so the new adapter
				// keeps no selection.
				if (size == mAdapter.getSize()) {
					mAdapter.setSelectedIndex(selp);
					mListView.setSelection(selp);
					mListView.invalidateViews();
					mListView.setSelectionFromTop(firstvis, top);
				}
			}
		}
	}

    /**
     * Copies the tracks under the track manager's lock, current track first, so row 0 is the live
     * track exactly when mHasCurrentTrack is true.
     */
    private void initAdapter() {
        SGTTrackManager trackMgr = SGTTrackManager.getInstance();

        synchronized (trackMgr.getTrackLock() ) {
            List<GTTrack> tracks = trackMgr.getTrackList();

            mTracks = new ArrayList<GTTrack>();

            GTTrack current = trackMgr.getCurrentTrack();
            if (current != null) {
                mTracks.add (current);
                mHasCurrentTrack = true;
            }
            else {
                mHasCurrentTrack = false;
            }

            for (GTTrack track : tracks) {
                mTracks.add(track);
            }
        }

        mAdapter = new GTDropboxExportTrackListAdapter(mTracks, this);
        // Row 0 becomes read-only in the details screen only if it is the live track.
        mAdapter.setFirstReadOnly(mHasCurrentTrack);
        mListView.setAdapter(mAdapter);

        mDirections = new float[mAdapter.getSize()];

		mIsTrackDirectionInitialized = false;
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	stopServices();
    }
    
    /**
     * Paired with stopServices in onStop, so callbacks arrive only while the activity is visible.
     */
    private void startServices() {
		GTMain.getInstance().addObserverToLMList(this);
		GTMain.getInstance().addObserverToSMList(this);
        SGTTrackManager.getInstance().addTrackObserver(this);
	}
    
	private void stopServices() {
		GTMain.getInstance().removeObserverFromLMList(this);
		GTMain.getInstance().removeObserverFromSMList(this);
        SGTTrackManager.getInstance().removeTrackObserver(this);
	}

    private void startTrackDetailsView() {
        Intent i = new Intent();
        // Opened by explicit class name; the track to show comes from SGTSettings, not from intent
        // extras.
        i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.track.GTTrackDetailsActivity");
        startActivity(i);
    }

    /**
     * The menu is rebuilt on every opening: with a live track, row 0 inflates the read-only menu
     * and rows from 1 the full one; without it, any selected row gets the full menu; index -1
     * shows a toast and returns false, so no menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ret = true;

        menu.clear();

        if (mHasCurrentTrack) {
            if (mAdapter.getSelectedIndex() > 0) {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.tripmanager, menu);
            }
            else if (mAdapter.getSelectedIndex() == 0){
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.tripmanagerreadonly, menu);
            }
            else {
                Toast.makeText(this, R.string.tripmanager_no_items_selected, Toast.LENGTH_SHORT).show();
                ret = false;
            }
        }
        else {
            if (mAdapter.getSelectedIndex() >= 0) {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.tripmanager, menu);
            }
            else {
                Toast.makeText(this, R.string.tripmanager_no_items_selected, Toast.LENGTH_SHORT).show();
                ret = false;
            }
        }

        return ret;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        
        // This is the track that the adapter stored in SGTSettings when its row was selected.
        GTTrack track = SGTSettings.getInstance().getSelTrackForDetails();

        switch (item.getItemId()) {
		    case R.id.Menu_TripManager_Details:
		        if ((track != null) && (mAdapter.getSelectedIndex() >= 0)) {
		            startTrackDetailsView();
		        }
		        break;
		    case R.id.Menu_TripManager_Delete:
		        if ((track != null) && (mAdapter.getSelectedIndex() >= 0)) {
                    // Yes does not delete directly; it posts mMsgDeleteTrack so that
                    // delSelectedTrack runs later through mHandler.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface aInterface, int aWhich) {
                            switch (aWhich){
                                case DialogInterface.BUTTON_POSITIVE:

                                    Message msg = Message.obtain();
                                    msg.setTarget(mHandler);
                                    msg.what = mMsgDeleteTrack;
                                    msg.sendToTarget();

                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

		            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    Resources res = getResources();
                    builder.setMessage(res.getText(R.string.deltrack_confirm))
                           .setPositiveButton(res.getText(R.string.deletion_confirm_yes), dialogClickListener)
                           .setNegativeButton(res.getText(R.string.deletion_confirm_no), dialogClickListener).show();
		        }
			    break;
		    default:
		        // Menu ids not handled here go to the base activity.
		        ret = super.onOptionsItemSelected(item);
		}
        
        return ret;
    }

    /**
     * For each row that has a compass view and a non-empty track, computes the bearing and
     * distance from this fix to the track's first point; arrows and distance labels change only
     * once a heading is known. Example: azimuth 90 gives mHeading -90, and with a bearing of 45
     * the arrow is set to -45.
     */
    @Override
	public void onLocationChanged(GTLocation aLocation) {
        synchronized (mLockForDel) {
            // Set even when no row qualifies, so later sensor events may redraw using whatever
            // bearings are stored.
            mIsTrackDirectionInitialized = true;

            if (mTracks != null) {
                // The bound on both lengths keeps the index inside mDirections and mTracks.
                for (int i = 0; (i < mTracks.size()) && (i < mDirections.length); i++) {
                    GTTrack track = mTracks.get(i);
                    if (track != null) {
                        if (track.getCompassView() != null) {
                            if (!track.isEmpty()) {
                                GTLocation firstloc = track.getFirstLocation();
                                // A first point at exactly 0,0 latitude and longitude is treated
                                // as having no position, and its row is skipped.
                                if ((firstloc != null) && ((firstloc.getLatitudeD() != 0.0) || (firstloc.getLongitudeD() != 0.0))) {
                                    mDirections[i] = (float) SGTUtils.bearing(aLocation.getLatitudeD(), aLocation.getLongitudeD(),
                                            firstloc.getLatitudeD(), firstloc.getLongitudeD());
                                    mTrackDistance = SGTUtils.distance(aLocation.getLatitudeD(), aLocation.getLongitudeD(),
                                            firstloc.getLatitudeD(), firstloc.getLongitudeD());

                                    if (mIsHeadingInitialized) {
                                        track.getCompassView().setOrientation(mHeading + mDirections[i]);
                                        // Distance is formatted in the units chosen in
                                        // SGTSettings.
                                        track.getDistanceTextView().setText(SGTUtils.getFormattedLength(this, SGTSettings.getInstance(), mTrackDistance));
                                    }
                                }
                            }
                        }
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
		// Handling is delegated entirely to SGTUtils.applicationExpired.
		SGTUtils.applicationExpired(this);
	}

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The heading is stored on every event, but arrows are redrawn only when the counter before
     * incrementing is a multiple of 10 (events 0, 10, 20, ...) and a location fix has already
     * filled mDirections.
     */
    @Override
    public void onSensorChanged(SensorEvent aEvent) {
        synchronized (mLockForDel) {
            mHeading = -aEvent.values[0];
            mIsHeadingInitialized = true;

            if ((mDrawCounter++ % 10 == 0) && mIsTrackDirectionInitialized) {
                if (mTracks != null) {
                    for (int i = 0; (i < mTracks.size()) && (i < mDirections.length); i++) {
                        GTTrack track = mTracks.get(i);
                        if (track != null) {
                            GTMapCompassView cw = track.getCompassView();
                            if (cw != null) {
                                cw.setOrientation(mHeading + mDirections[i]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The selection in SGTSettings is cleared before the track is deleted, and the list is rebuilt
     * so the new adapter starts with nothing selected; a null selection deletes nothing.
     */
    private void delSelectedTrack() {
        GTTrack track = SGTSettings.getInstance().getSelTrackForDetails();
        if (track != null)
        {
            synchronized (mLockForDel ) {
                SGTSettings.getInstance().setSelTrackForDetails(null);
                SGTTrackManager.getInstance().deleteTrack(track);

                initAdapter();
            }
        }
    }

    /**
     * Only the live track's length label is refreshed, under the track manager's lock, without
     * rebuilding the list.
     */
    @Override
    public void newTrackPointHasArrived() {
        SGTTrackManager trackMgr = SGTTrackManager.getInstance();

        synchronized (trackMgr.getTrackLock() ) {
            GTTrack current = trackMgr.getCurrentTrack();
            if (current != null) {
                TextView tv = current.getLengthTextView();
                if (tv != null) {
                    tv.setText(current.getLengthInUnit(this));
                }
            }
        }
    }

    /**
     * The rebuild is posted to mHandler, so it runs on the handler's thread under mLockForDel
     * instead of on the caller's thread.
     */
    @Override
    public void currentTrackIsChanged() {
        Message msg = Message.obtain();
        msg.setTarget(mHandler);
        msg.what = mMsgNewTrackHasArrived;
        msg.sendToTarget();
    }

    private void newTrackHasArrived() {
        synchronized (mLockForDel) {
            initAdapter();
        }
    }
}
