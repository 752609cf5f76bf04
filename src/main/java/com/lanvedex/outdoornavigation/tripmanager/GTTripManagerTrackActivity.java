package com.lanvedex.outdoornavigation.tripmanager;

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
import com.lanvedex.outdoornavigation.gpsshare.GTGpsShare;
import com.lanvedex.outdoornavigation.gpsshare.GTGpsShareDialogs;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;
import com.lanvedex.outdoornavigation.map.IGTSensorObserver;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.IGTTrackObserver;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List all tracks on screen.
 *  
 */
public class GTTripManagerTrackActivity extends AGTActivity
		implements IGTSensorObserver, IGTLocationObserver, IGTTrackObserver {

	/**
	 * Message id for track deletion.
	 */
	private final int mMsgDeleteTrack = 401;

	/**
	 * Message id for a changed current track.
	 */
	private final int mMsgNewTrackHasArrived = 402;
	
	/**
	 * Associated tracks
	 */
	private List<GTTrack> mTracks;

	/**
	 * Array of track directions
	 */
	private float[] mDirections;

	/**
	 * Track distance
	 */
	private double mTrackDistance;

	/**
	 * If track directions have been initialized
	 */
	private boolean mIsTrackDirectionInitialized = false;
	
	/**
	 * If direction is initialized
	 */
	private boolean mIsHeadingInitialized = false;
	
	/**
	 * Heading for display
	 */
	private float mHeading;
	
	/**
	 * The drawer counter for sensor data usage
	 */
	private int mDrawCounter = 0;
	
	/**
	 * If the list starts with the currently recorded track.
	 */
	private boolean mHasCurrentTrack = false;
	
	/**
	 * Lock for track and track direction access
	 */
	private Object mLockForDel = new Object();
	private GTTrackListAdapter mAdapter;
	private ListView mListView;
	
	private TextView mRecStateView;
	
	/**
	 * Message handler for delete track confirmation and current track changes.
	 */
	private Handler mHandler = new Handler() { 
		@Override 
		public void handleMessage(Message aMsg)
		{ 
			if (aMsg.what == mMsgDeleteTrack) {
				delSelectedTrack();
			}
			if (aMsg.what == mMsgNewTrackHasArrived) {
				newTrackHasArrived();
			}
		} 
	};
	
	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured. Always followed by
	 * onStart().
	 * 
	 * @param aSavedInstanceState
	 *            data packet (state of Activity if it was destroyed before)
	 */
	@Override
	protected void onCreate(Bundle aSavedInstanceState)
	{
		// call parent
		super.onCreate(aSavedInstanceState);

		// main combined tab for track list and debug display
		setContentView(R.layout.tripmanager_track_tab);

		// initialize elements on screen
		initViews();
	}

	/**
	 * Called when the activity becomes visible; registers the observers.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
        
		// enable location notifications
		startServices();
	}
	
	/**
	 * Begins application interactions. The onResume() method is where
	 * you can initialize features and begin updates that you paused
	 * in onPause(). Called when the activity is ready to start interacting
	 * with the user, after the previous life cycle was onCreate -> onStart.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		
		// mLockForDel is taken so sensor and location callbacks never use mAdapter or mTracks
		// while they are being replaced.
		synchronized (mLockForDel)
		{
			// if adapter doesn't exist
			if (mAdapter == null)
			{
				initAdapter();
			}
			// or current list view state has changed
			else
			{
				// save GUI stuff
				int selp = mAdapter.getSelectedIndex();
				int size = mAdapter.getSize();
				// Saves the first visible row and the pixel offset of its top edge, with 0 when
				// the list has no children, so the scroll position can be put back after the
				// rebuild.
				int firstvis = mListView.getFirstVisiblePosition();
				int top = 0;
				View v = mListView.getChildAt(0);
				if (v != null)
					top = v.getTop();
				// reinitialize
				initAdapter();
				// if update is possible
				if (size == mAdapter.getSize())
				{
					mAdapter.setSelectedIndex(v, selp);
					mListView.setSelection(selp);
					mListView.invalidateViews();
					// This runs after setSelection, so the final scroll position is the saved one
					// rather than the one setSelection moved to.
					mListView.setSelectionFromTop(firstvis, top);
				}
			}
		}
	}

	/**
	 * Initialize track adapter.
	 */
	private void initAdapter()
	{

    	// save tracks
    	SGTTrackManager trackMgr = SGTTrackManager.getInstance();
    	// Reading the current track and the stored list under the manager's lock gives one
    	// consistent snapshot of both.
    	synchronized (trackMgr.getTrackLock()) {
        	List<GTTrack> tracks = trackMgr.getTrackList();
        	mTracks = new ArrayList<GTTrack>();
        	GTTrack current = trackMgr.getCurrentTrack();
        	if (current != null) {
        		// The recording track, if any, always goes at index 0 ahead of the stored tracks.
        		// setFirstReadOnly and onPrepareOptionsMenu depend on this order.
        		mTracks.add(current);
        		mHasCurrentTrack = true;
        	}
        	else {
        		mHasCurrentTrack = false;
        	}
        	Iterator<GTTrack> it = tracks.iterator();
        	while (it.hasNext()) {
        		GTTrack track = it.next();
        		mTracks.add(track);
        	}
    	}
    	
    	// init with raw LIST of tracks
    	mAdapter = new GTTrackListAdapter(mTracks, this);	
    	// The first row is marked read-only only when it is the recording track.
    	mAdapter.setFirstReadOnly(mHasCurrentTrack);
    	mListView.setAdapter(mAdapter);
		// tracks update
		// array of directions is empty
		mDirections = new float[mAdapter.getSize()];
		// up to FULL initialization
		mIsTrackDirectionInitialized = false;
	}
	
	/**
	 * Called when the activity is no longer visible; unregisters the observers.
	 */
	protected void onStop()
	{
		super.onStop();

		// disable location notifications
		stopServices();
	}

	/**
	 * Initialize all manageable views to member variables.
	 */
	private void initViews()
	{
		mListView = (ListView) findViewById(R.id.ListViewTracks);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> a_view, View a_selected_view, int a_position, long a_id)
			{
				if (mHasCurrentTrack)
				{
					if (mTracks.size() > 0)
					{
						((GTTrackListAdapter) mListView.getAdapter()).setSelectedIndex(a_selected_view, a_position);
						startTrackDetailsView();
					
						// The list is redrawn so the row highlight follows the new selection.
						mListView.invalidateViews(); // must be done!!!
					}
				}
				else
				{
					if (mTracks.size() >= 0)
					{
						((GTTrackListAdapter) mListView.getAdapter()).setSelectedIndex(a_selected_view, a_position);
						startTrackDetailsView();

						mListView.invalidateViews(); // must be done!!!
					}
				}

				// end
				return true;
			}
		});
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			public void onItemClick(AdapterView<?> a_view, View a_selected_view, int a_position, long a_id)
			{
				((GTTrackListAdapter) mListView.getAdapter()).setSelectedIndex(a_selected_view, a_position);

				mListView.invalidateViews(); // must be done!!!
			}
		});
		
		mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> a_view, View a_selected_view, int a_position, long a_id)
			{
				((GTTrackListAdapter) mListView.getAdapter()).setSelectedIndex(a_selected_view, a_position);

				mListView.invalidateViews(); // must be done!!!
			}

			public void onNothingSelected(AdapterView<?> a_view)
			{
				((GTTrackListAdapter) mListView.getAdapter()).setSelectedIndex(null, -1);

				mListView.invalidateViews(); // must be done!!!
			}
		});
		
		mListView.setSelector(R.drawable.tab_selected);
		mRecStateView = (TextView) findViewById(R.id.textRecState);
		SGTTrackManager tm = SGTTrackManager.getInstance();
		// The initial label mirrors the manager state: paused is checked only while recording.
		if (tm.isRecordingNow()) {
			if (tm.isRecordingPaused()) {
				mRecStateView.setText(R.string.RecState_Paused);
			}
			else {
				mRecStateView.setText(R.string.RecState_Recording);
			}
		}
		else {
			mRecStateView.setText(R.string.RecState_Stopped);
		}
	}

	/**
	 * Handle life cycle changes on activity stop.
	 */
	private void stopServices()
	{
		// stop notifications from location manager
		GTMain.getInstance().removeObserverFromLMList(this);
		// stop notifications from sensor manager
		GTMain.getInstance().removeObserverFromSMList(this);
        // remove itself from track manager
        SGTTrackManager.getInstance().removeTrackObserver(this);
	}

	/**
	 * Handle life cycle changes on reactivation.
	 */
	private void startServices()
	{
		// make itself as notification receiver from location manager
		GTMain.getInstance().addObserverToLMList(this);
		// start notifications from sensor manager
		GTMain.getInstance().addObserverToSMList(this);
        // make itself as notification receiver from track manager
		SGTTrackManager trackMgr = SGTTrackManager.getInstance();
		trackMgr.addTrackObserver(this);
	}

	/**
	 * Start "track details" tab.
	 */
	private void startTrackDetailsView()
	{
		Intent intent = new Intent();
		intent.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.track.GTTrackDetailsActivity");
		startActivity(intent);
	}
	
	/**
	 * Called when user clicks on "Options" softkey
	 * @param aMenu the menu
	 * @return true to show menu, false otherwise)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu aMenu)
	{
		boolean lnResult = true;
		// The menu is rebuilt on every opening because which menu applies depends on the current
		// selection.
		aMenu.clear();
		if (mHasCurrentTrack)
		{
			// track selected
			if (mAdapter.getSelectedIndex() > 0)
			{
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.tripmanager, aMenu);
			}
			// read only item selected
			else if (mAdapter.getSelectedIndex() == 0)
			{
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.tripmanagerreadonly, aMenu);
			}
			// no track selected
			else
			{
				Toast toast = Toast.makeText(this, R.string.tripmanager_no_items_selected, Toast.LENGTH_SHORT);
				toast.show();
				// Returning false keeps the menu from showing when nothing is selected.
				lnResult = false;
			}
		}
		else
		{
			// Without a recording track every row is a stored track, so any index from 0 up gets
			// the full menu.
			if (mAdapter.getSelectedIndex() >= 0)
			{
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.tripmanager, aMenu);
			}
			else
			{
				Toast toast = Toast.makeText(this, R.string.tripmanager_no_items_selected, Toast.LENGTH_SHORT);
				toast.show();
				lnResult = false;
			}
		}
		return lnResult;
	}

	/**
	 * Called when user clicks on "Options" menu item
	 * @param aMenuItem menu item ID
	 * @return true if item is handled false otherwise
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem aMenuItem)
	{
		boolean lnResult = true;
		// The menu acts on the track stored in the settings, and both actions do nothing when it
		// is null.
		GTTrack track = SGTSettings.getInstance().getSelTrackForDetails();
		switch (aMenuItem.getItemId())
		{
			// "details selected track" menu item
			case R.id.Menu_TripManager_Details:
				// if found details
				if (track != null)
				{
					// if view allowed
					if (mAdapter.getSelectedIndex() >= 0)
					{
						startTrackDetailsView();
					}
				}
				break;

			// "delete selected track" menu item
			case R.id.Menu_TripManager_Delete:
				if (track != null)
				{
					if (mAdapter.getSelectedIndex() >= 0)
					{
						// question dialog listener for deletion
						DialogInterface.OnClickListener dialogClickListener =
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										// send message to message handler to delete selected track
										Message msg = Message.obtain();
										// Deletion is handed to mHandler, so delSelectedTrack runs
										// after the dialog's click callback has returned.
										msg.setTarget(mHandler);
										msg.what = mMsgDeleteTrack;
										msg.sendToTarget();
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										break;
								}
							}
						};
						
						// question dialog is triggered before removal
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						Resources res = getResources();
						builder.setMessage(res.getText(R.string.deltrack_confirm))
								.setPositiveButton(res.getText(R.string.deletion_confirm_yes), dialogClickListener)
								.setNegativeButton(res.getText(R.string.deletion_confirm_no), dialogClickListener)
								.show();
						}
				}
				break;

			// default item handled in parent activity
			default:
				lnResult = super.onOptionsItemSelected(aMenuItem);
				break;
		}
		return lnResult;
	}
	
	/**
	 * Location has been changed.
	 * <p> Called when the current location is changed to new position.
	 * @param aLocation new current location
	 */
	public void onLocationChanged(GTLocation aLocation)
	{
        // update list of tracks firstly
		synchronized (mLockForDel)
		{
			// The flag is set even when no list exists yet.
			mIsTrackDirectionInitialized = true;
			// Observers are registered in onStart, before onResume builds the adapter, so location
			// and sensor callbacks can arrive while mTracks and mAdapter are still null.
			if (mTracks != null)
			{
				mAdapter.updateDirectionLocation(aLocation);
			}	
		}	
	}

	/**
	 * When Rec button was clicked.
	 * @param aView reference to GUI
	 */
    public void tracklistRecBtnClicked(View aView) {
    	mRecStateView.setText(R.string.RecState_Recording);
		SGTTrackManager tm = SGTTrackManager.getInstance();
		// Here pauseRecording is used as a toggle. When recording is paused, calling it resumes,
		// so Rec continues a paused recording instead of starting a new one.
		if (tm.isRecordingPaused()) {
			tm.pauseRecording();
		}
		else if (!tm.isRecordingNow())
		{
			tm.startRecording();
		}
		// The list is rebuilt so a newly started recording appears as the read-only first row.
		initAdapter();
    }
    
    /**
     * When Pause button was clicked.
     * @param aView reference to GUI
     */
    public void tracklistPauseBtnClicked(View aView) {
    	SGTTrackManager tm = SGTTrackManager.getInstance();
		if (tm.isRecordingNow()) {
			if (tm.isRecordingPaused()) {
				mRecStateView.setText(R.string.RecState_Recording);
			}
			else {
				mRecStateView.setText(R.string.RecState_Paused);
			}
			// The label is set before the toggle, from the state it had before the call.
			tm.pauseRecording();
		}
		initAdapter();
    }
    
    /**
     * When Stop button was clicked.
     * @param aView reference to GUI
     */
    public void tracklistStopBtnClicked(View aView) {
    	mRecStateView.setText(R.string.RecState_Stopped);
    	SGTTrackManager tm = SGTTrackManager.getInstance();
		if (tm.isRecordingNow()) {
	    	SGTTrackManager trackMgr = SGTTrackManager.getInstance();
	    	// The track is captured before the dialog opens, so the upload callback marks this
	    	// track even if the current track changes in the meantime.
	    	final GTTrack trackToUpload = trackMgr.getCurrentTrack();
	        GTGpsShare.IGTGpsShareObserver uploadObserver = new GTGpsShare.IGTGpsShareObserver() {
	        	public void onDownloadFinished(boolean aResult, List<GTTrack> tracks, List<GTPoi> poi) {
	        	}
	        	public void onUploadFinished(boolean aResult, List<GTTrack> tracks, List<GTPoi> poi) {
	    			if (aResult) {
	    				Toast toast = Toast.makeText(GTTripManagerTrackActivity.this, 
	    						R.string.tripmanager_gpsshare_upload_success, Toast.LENGTH_SHORT);
	    				toast.show();
	    				trackToUpload.setUploaded(true);
	    	        	// The list is rebuilt so the row shows the new uploaded state.
	    	        	initAdapter();
	    			}
	    			else if (((tracks != null) && (tracks.size() > 0)) || ((poi != null) && (poi.size() > 0))) {
	    				Toast toast = Toast.makeText(GTTripManagerTrackActivity.this,
	    						R.string.tripmanager_gpsshare_already_uploaded, Toast.LENGTH_SHORT);
	    				toast.show();
	    			}
	    			else {
	    				Toast toast = Toast.makeText(GTTripManagerTrackActivity.this, 
	    						R.string.tripmanager_gpsshare_upload_failed, Toast.LENGTH_SHORT);
	    				toast.show();
	    			}
	        	};
	        };
			GTGpsShareDialogs.trackSavingOptionsDialog(this, trackMgr, trackToUpload, uploadObserver).show();
		}
    	// This rebuild runs whether or not a recording was active, and before the dialog is
    	// answered.
    	initAdapter();
    }

	/**
	 * Location has been lost.
	 * <p> Called when the GPS and heading objects are not ready and values are
	 * not working properly.
	 */
	public void onLocationLost()
	{
	}

	/**
	 * Location has been expired and application should halt.
	 * <p> Called when the lock occurs and application must be halted due to malfunction.
	 * <p> Typically application directs user to the lock screen.
	 */
	public void onLocationExpired() {
    	// An expired location hands control to SGTUtils.applicationExpired.
    	SGTUtils.applicationExpired(this);
	}

	/**
	 * Called when the accuracy of the registered sensor has changed. Unlike
	 * onSensorChanged(), this is only called when this accuracy value changes.
	 * @param a_sensor the sensor
	 * @param a_accuracy the new accuracy of this sensor
	 */
	public void onAccuracyChanged(Sensor a_sensor, int a_accuracy)
	{
	}

	/**
	 * Called when sensor values have changed.
	 * @param a_event sampling period and the data
	 */
	public void onSensorChanged(SensorEvent a_event)
	{
        // update list of tracks on every 20th sensor event only
		synchronized (mLockForDel)
		{
			mIsHeadingInitialized = true;
			// The counter rises on every sensor event, but the adapter is only updated on events
			// 0, 20, 40 and so on, so one sensor event in twenty refreshes the heading. After
			// about 2^31 events the int wraps to a negative value, and the remainder goes
			// negative. Updates continue whenever it is a multiple of 20, so the cadence shifts
			// only once.
			if (mDrawCounter++ % 20 == 0)
			{
				if (mTracks != null)
				{
					mAdapter.updateDirectionSensor(a_event);
				}
			}
		}
	}
	
	/**
	 * Delete selected track.
	 */
	private void delSelectedTrack()
	{
		// selected track
		GTTrack track = SGTSettings.getInstance().getSelTrackForDetails();
		if (track != null)
		{
			// Clearing the selection, deleting and rebuilding all happen under one lock, so
			// callbacks see either the old adapter or the new one.
			synchronized (mLockForDel)
			{
				// nothing is selected for details
				SGTSettings.getInstance().setSelTrackForDetails(null);
				// delete track
				SGTTrackManager.getInstance().deleteTrack(track);
				// update lists (track list and track record list)
				initAdapter();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.lanvedex.outdoornavigation.track.IGTTrackObserver#newTrackPointHasArrived()
	 */
	public void newTrackPointHasArrived() {
    	// The recording track's length label is refreshed in place without rebuilding the list.
    	// Nothing happens when there is no current track or no bound view.
    	SGTTrackManager trackMgr = SGTTrackManager.getInstance();
    	synchronized (trackMgr.getTrackLock()) {
    		GTTrack current = trackMgr.getCurrentTrack();
    		if (current != null) {
    			TextView tv = current.getLengthTextView();
    			if (tv != null) {
    				tv.setText(current.getLengthInUnit(this));
    			}
    		}
    	}
	};
	
	/*
	 * (non-Javadoc)
	 * @see com.lanvedex.outdoornavigation.track.IGTTrackObserver#currentTrackIsChanged()
	 */
	public void currentTrackIsChanged() {
		// The rebuild is posted to mHandler so that initAdapter, which sets the ListView adapter,
		// runs on the thread owning mHandler rather than on the caller's thread.
		Message msg = Message.obtain();
		msg.setTarget(mHandler);
		msg.what = mMsgNewTrackHasArrived;
		msg.sendToTarget();
	}
	
	/**
	 * New track has arrived.
	 */
	private void newTrackHasArrived() {
		synchronized (mLockForDel)
		{
			// update lists (track list and track record list)
			initAdapter();
		}
	};
}
