/*
 * Lets the user tick up to ten tracks and POIs in two lists and share that selection by email, by
 * GPS share upload, or by a Facebook wall post. Ticks live in two places: a track counts as chosen
 * when its mCheckBox is checked, and a POI counts as chosen when its checked-for-share flag is
 * set; the counters and every share path read those. Email and GPS share both first write the
 * selection into one KMZ file in the data folder. The email is built and sent on a background
 * thread, which reports back through mHandler; the handler closes the progress dialog and shows a
 * toast.
 */
package com.lanvedex.outdoornavigation.tripmanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.Session;
import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.addons.SGTAddOnManager;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.EGTSendingResult;
import com.lanvedex.outdoornavigation.common.GTMail;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.gpsshare.GTGpsShare;
import com.lanvedex.outdoornavigation.map.GTImageUtils;
import com.lanvedex.outdoornavigation.map.SGTGoogleStaticMap;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;
import com.lanvedex.outdoornavigation.share.GTFacebook;
import com.lanvedex.outdoornavigation.track.GTCheckBox;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.GTTrackDataForGraph;
import com.lanvedex.outdoornavigation.track.GTTracksListAdapter;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GTTripManagerShareActivity extends AGTActivity
{
	/**
	 * Base name of the shared KMZ file. It is passed to the KMZ writer, and the same name plus
	 * ".kmz" is rebuilt for the upload and the mail attachment, so all three must stay in step.
	 */
	private static final String KMZ_FILENAME = "lanvedex";
    private static final int UPLOAD_SLOTS = 10;
	
	/**
	 * Cap on ticked tracks and POIs together. With 7 tracks and 3 POIs ticked, the sum is 10, so
	 * tapping an unticked row only shows a toast, while ticked rows can still be unticked.
	 */
	private static final int MAX_SELECTED = UPLOAD_SLOTS;
	
	/**
	 * Static, so every instance lists the same POI type. The share methods query the MY_POI list
	 * directly, so the visible list and what gets sent match only while this stays MY_POI.
	 */
	private static GTPoi.EGTPoiType mPoiType = GTPoi.EGTPoiType.MY_POI;
	
	private List<GTTrack> mTracks;
	private ListView mTracksListView;
	
	private List<GTPoi> mPois;
	private ListView mPoiListView;

	private GTPoiListAdapter mPoiAdapter;
	private GTTracksListAdapter mTracksAdapter;

	/**
	 * Serialises the adapter rebuild in onResume, which is the only place in the shown code that
	 * uses it.
	 */
	private Object mLockForDel = new Object();

	/**
	 * Refilled by both uploadToGpsShare and sendByMail. The upload observer reads these lists
	 * again when the upload finishes, so they must still hold that run's selection at that point.
	 */
	private List<GTPoi> poisToUpload;
	private List<GTTrack> tracksToUpload;
	
	/**
	 * Number of store badge images. It indexes the three-entry raw resource array and the three
	 * header names in sendByMail, so all three must keep the same length.
	 */
	private static int MARKET_IMAGES = 3;
	
	/**
	 * Read once from the database in onCreate. It chooses between the full and base menus and
	 * gates Facebook sharing.
	 */
	private boolean mHasAdvancedShare = false;
	/**
	 * Kept so that GTFacebook.getInstance can be handed the bundle the activity was created with.
	 */
	private Bundle savedInstanceState;

	/**
	 * Created by sendByMail and dismissed by mHandler once a result arrives.
	 */
	ProgressDialog mDialog;
    Thread mMailThread;
	Thread mFacebookThread;
	
	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread, where toasts and dialog dismissal are allowed. Background senders post a result code
	 * as msg.what.
	 */
	private Handler mHandler = new Handler()
	{
		/** {@inheritDoc} */
		@Override
		public void handleMessage(final Message aMsg)
		{
			String strMsg = "";
			
			final Resources res = getResources();
			
			// Maps the result to a message. PLACES_RETRIEVE_OK leaves the text empty, so the
			// length check below shows no toast. Codes not listed here, such as
			// SENDING_RESULT_EMAIL_PROBLEM, fall to the generic failure text.
			switch(EGTSendingResult.getResultByID(aMsg.what))
			{
				case  SENDING_RESULT_EMAIL_OK:
					strMsg = res.getString(R.string.ResultEmailSuccessful);
					break;
				
				case  SENDING_RESULT_EMAIL_NOT_SENT:
					strMsg = res.getString(R.string.ResultEmailNotSent);
					break;
					
				case  SENDING_RESULT_FACEBOOK_OK:
					strMsg = res.getString(R.string.tripmanager_share_facebook_result_successful);
					break;
					
				case  SENDING_RESULT_FACEBOOK_FAILED:
					strMsg = res.getString(R.string.tripmanager_share_facebook_result_failed);
					break;
					
				case  SENDING_RESULT_FACEBOOK_PLACES_RETRIEVE_OK:
					break;
				
				case  SENDING_RESULT_FACEBOOK_PLACES_RETRIEVE_FAILED:
					strMsg = res.getString(R.string.tripmanager_share_facebook_places_retrieve_failed);
					break;
					
				default:
					strMsg = res.getString(R.string.ResultGenericFailure);
					break;
			}

			// Runs for every result, so the progress dialog opened before sending is always closed
			// here.
			mDialog.dismiss();
        	
    		// By this point the worker has already posted its result as its last step.
    		// Interrupting and clearing it drops the reference, and any exception from this is
    		// ignored.
    		if (mMailThread != null)
    		{
    			try
    			{
    				mMailThread.interrupt();
    				mMailThread = null;
    			}
    			catch (final Exception e)
    			{
    			}
    		}
    		
    		if (mFacebookThread != null)
    		{
    			try
    			{
    				mFacebookThread.interrupt();
    				mFacebookThread = null;
    			}
    			catch (final Exception e)
    			{
    			}
    		}
        	
			if (strMsg.length() > 0)
			{
				Toast.makeText(getBaseContext(), strMsg, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		
		// Stored for later Facebook sharing, which needs the creation bundle after onCreate has
		// returned.
		this.savedInstanceState = savedInstanceState;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tripmanager_share_tab);

		GTDBaseHandler dbh = new GTDBaseHandler(this);
		// Checked only once. A change in add-on state is seen only when the activity is created
		// again.
		mHasAdvancedShare = dbh.checkAdvancedShare(this);
	
		mTracksListView = (ListView)findViewById(R.id.trackElementList);
		mPoiListView = (ListView)findViewById(R.id.ListViewPois);
		
		// Must run after both list views are found, because initView attaches adapters to them.
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		synchronized (mLockForDel)
		{
			// The adapter is null only if initView has not run yet. After onCreate it is set, so a
			// resume normally takes the rebuild path below.
			if (mTracksAdapter == null)
			{
				initView();
			}
			else
			{
				// Captures the scroll position before the rebuild: the first visible index and the
				// pixel offset of its top. For example, item 12 scrolled 30 px past the top edge
				// gives firstvis 12 and y_val -30, and the list is put back at exactly that spot.
				final int size = mTracksAdapter.getCount();
				final int firstvis = mTracksListView.getFirstVisiblePosition();
				int y_val = 0;
				View v = mTracksListView.getChildAt(0);

				if (v != null)
				{
					y_val = v.getTop();
				}

				initView();

				// The position is restored only when the track count is unchanged. After an add or
				// delete, the list starts from the top.
				if (size == mTracksAdapter.getCount())
				{
					mTracksListView.invalidateViews();
					mTracksListView.setSelectionFromTop(firstvis, y_val);
				}
			}
		}
	}

	/**
	 * Reloads both lists from the managers and replaces both adapters and click listeners. This
	 * picks up tracks and POIs changed elsewhere.
	 */
	private void initView()
	{
		mTracks = SGTTrackManager.getInstance().getTrackList();
		mTracksAdapter = new GTTracksListAdapter(
				this,
				mTracks,
				mTracksListView,
				GTTracksListAdapter.EGTTracksListAdapterMode.SHARE,
				true);

		mTracksListView.setAdapter(mTracksAdapter);
		mTracksListView.setItemsCanFocus(false);
		mTracksListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView<?> arg0, final View aActual, final int arg2, final long arg3)
			{
				if (aActual instanceof LinearLayout)
				{
					Logger.d("-> Track Selection - onItemClick/ INSTANCE OK"); 

					// The tick box is the fifth child of a track row (index 4) and the fourth of a
					// POI row (index 3). Changing either row layout means changing these indices.
					// Flipping the box is enough for tracks, because isTrackChecked reads
					// mCheckBox.
					final GTCheckBox cb = (GTCheckBox) ((LinearLayout)aActual).getChildAt(4);

					if (getNumberSelectedPoi() + getNumberSelectedTracks() >= MAX_SELECTED && cb.isChecked() == false)
					{
						final String msg = String.format(
								getString(R.string.tripmanager_share_too_much_selected),
								MAX_SELECTED);
						Toast.makeText(GTTripManagerShareActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					else
					{
						cb.switchCheck();
					}
				}
			}
		});

		mPois = SGTPoiManager.getInstance().getPoiList(mPoiType);
		mPoiAdapter =
			new GTPoiListAdapter(
				mPois,
				this,
				GTPoiListAdapter.EGTPoiListAdapterMode.SHARE);

		mPoiListView.setAdapter(mPoiAdapter);
		mPoiListView.setItemsCanFocus(false);
		mPoiListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView<?> arg0, final View aActual, final int arg2, final long arg3)
			{
				if (aActual instanceof LinearLayout) 
				{
					Logger.d("-> POI Selection - onItemClick/ INSTANCE OK"); 
					
					final GTCheckBox cb = (GTCheckBox) ((LinearLayout) aActual).getChildAt(3);

					if (getNumberSelectedPoi() + getNumberSelectedTracks() >= MAX_SELECTED && cb.isChecked() == false)
					{
						final String msg = String.format(
								getString(R.string.tripmanager_share_too_much_selected),
								MAX_SELECTED);
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
					else
					{
						// POIs carry their own share flag, which the counters and share paths
						// read, so it is flipped together with the visible box.
						final GTPoi poi = mPoiAdapter.getItem(arg2);
						if (poi != null)
						{
							poi.setCheckedForShare(!poi.isCheckedForShare());
						}
						cb.switchCheck();
					}
				}
			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Persists settings on every pause, for example the share email address saved from the
		// dialog.
		SGTSettings.getInstance().storeData();
	}

	
	@Override
	public boolean onOptionsItemSelected(final MenuItem aItem)
	{
		boolean retVal = true;

		switch (aItem.getItemId())
		{
		case R.id.Menu_ShoppingCart:
			// Opens the add-on page for the given id and consumes the item.
			SGTAddOnManager.getInstance(this).startAddonPage(5, this);
	    	
            break;
			
		case R.id.TripManager_Share_Email:
			getAddressAndSend();
			break;

		case R.id.TripManager_Share_GpsShare_Upload:
			uploadToGpsShare();

		    break;

		case R.id.TripManager_Share_Facebook_Checkin:
			// Consumed without any action, since retVal stays true.
			break;

		case R.id.TripManager_Share_Facebook:
			// Without advanced share the item is consumed and nothing is posted.
			if (mHasAdvancedShare)
			{
				shareViaFacebook();
			}

		    break;
		    
		default:
			retVal = super.onOptionsItemSelected(aItem);
			break;
		}
		return retVal;
	}

	/**
	 * Collects ticked MY_POI POIs and ticked tracks straight from the managers, skipping null
	 * entries, then hands both lists to the GTFacebook singleton for a wall post.
	 */
	private void shareViaFacebook()
	{
		
        final SGTPoiManager poiMan = SGTPoiManager.getInstance();
        final SGTTrackManager trackMan = SGTTrackManager.getInstance();
        final List<GTPoi> pois = poiMan.getPoiList(GTPoi.EGTPoiType.MY_POI);
        final List<GTTrack> tracks = trackMan.getTrackList();
        final List<GTPoi> toSendPois = new ArrayList<GTPoi>();
        final List<GTTrack> toSendTracks = new ArrayList<GTTrack>();

        
        for (final GTPoi gtPoi : pois)
        {
            if (gtPoi != null && gtPoi.isCheckedForShare())
            	toSendPois.add(gtPoi);
        }
        for (final GTTrack gtTrack : tracks)
        {
            if (gtTrack != null &&
                gtTrack.mCheckBox != null && gtTrack.mCheckBox.isChecked())
            	toSendTracks.add(gtTrack);
        }
    	    	
		GTFacebook facebook = GTFacebook.getInstance(this, savedInstanceState);
		facebook.postToWall(toSendPois, toSendTracks);
	}
	
	/**
	 * Upload selected tracks and POIs via KMZ to GPSShare
	 */
	private void uploadToGpsShare()
	{
		// Fresh lists on each upload, so a previous run's selection never carries over.
		poisToUpload = new ArrayList<GTPoi>();
		tracksToUpload = new ArrayList<GTTrack>();
		
        final SGTPoiManager poiManager = SGTPoiManager.getInstance();
        final SGTTrackManager trackManager = SGTTrackManager.getInstance();
        // get selected POIs
        for (final GTPoi gtPoi :
        	poiManager.getPoiList(GTPoi.EGTPoiType.MY_POI))
        {
            // The share list ticks POIs with setCheckedForShare.
            if (isPoiChecked(gtPoi))
            {
                poisToUpload.add(gtPoi);
            }
        }
        
        // get selected tracks
        for (final GTTrack gtTrack :
        	trackManager.getTrackList())
        {
            if (gtTrack.mCheckBox != null && gtTrack.mCheckBox.isChecked())
            {
                tracksToUpload.add(gtTrack);
            }
        }
        
		// On success, each item that is still ticked is marked as uploaded, and POIs are also
		// cleared of the import mark. An item unticked while the upload ran is left unchanged. On
		// failure, non-empty returned lists choose the "already uploaded" toast; empty or null
		// lists give the plain failure toast.
		GTGpsShare.IGTGpsShareObserver uploadObserver = new GTGpsShare.IGTGpsShareObserver() {
			
			@Override
			public void onUploadFinished(final boolean aResult,
										 final List<GTTrack> aTracks,
										 final List<GTPoi> aPois) {
				if (aResult == true)
				{
					Toast.makeText(GTTripManagerShareActivity.this,
								   R.string.tripmanager_gpsshare_upload_success,
								   Toast.LENGTH_SHORT).show();
					// set success flags
					for (final GTPoi poi : poisToUpload)
					{
						if (isPoiChecked(poi))
						{
							poi.setUploaded(true);
							poi.setMarkedForImport(false);
						}
					}
					for (final GTTrack track : tracksToUpload)
					{
						if (isTrackChecked(track))
							track.setUploaded(true);
					}
				} else
				{
					if ((aTracks != null && aTracks.size() > 0) || 
							(aPois != null && aPois.size() > 0))
					{
						Toast.makeText(GTTripManagerShareActivity.this,
								   R.string.tripmanager_gpsshare_already_uploaded,
								   Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(GTTripManagerShareActivity.this,
								   R.string.tripmanager_gpsshare_upload_failed,
								   Toast.LENGTH_SHORT).show();
					}
				}
					
			}
			
			@Override
			public void onDownloadFinished(boolean aResult,
					List<GTTrack> tracks, List<GTPoi> pois) {
			}
		};
		
		// The upload starts only after the KMZ was written. The path it uploads is built from the
		// same data folder and base name the writer used.
		if (createKMZFile(poisToUpload, tracksToUpload))
		{
			GTGpsShare.upload(this,
					SGTUtils.getDataFolder() + KMZ_FILENAME + ".kmz",
					tracksToUpload,
					poisToUpload,
					uploadObserver);
			Toast.makeText(GTTripManagerShareActivity.this,
						   "KMZ file created",
						   Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(GTTripManagerShareActivity.this,
						   this.getString(R.string.tripmanager_share_create_kmz_failed),
						   Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Creates a KMZ file with the given POIs and tracks as content.
	 * 
	 * @param selectedPois
	 * @param selectedTracks
	 * @return <code>true</code> if successful, otherwise <code>false</code>.
	 */
	private boolean createKMZFile(final List<GTPoi> selectedPois,
			final List<GTTrack> selectedTracks)
	{
		return GTKmzWriter.writePoisAndTracksToKmz(this, selectedPois, selectedTracks, null, KMZ_FILENAME);
	}


	/** {@inheritDoc} */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result to the active Facebook session so that a login or permission flow
		// started by GTFacebook can finish.
		super.onActivityResult(requestCode, resultCode, data);

		// Pass the result on to the active Facebook session
		final Session session = Session.getActiveSession();  
        session.onActivityResult(this, requestCode, resultCode, data);    
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
        // Called on every menu open. Clearing first keeps repeated opens from stacking menu items.
        menu.clear();
        
        boolean retVal = true;
        // With any selection, the full or base share menu is shown. With no selection and no
        // advanced share, the buy menu is shown. With no selection but advanced share, a toast
        // appears and false suppresses the menu.
        if (getNumberSelectedTracks() > 0 || getNumberSelectedPoi() > 0)
        {
        	MenuInflater inflater = getMenuInflater();
        	inflater.inflate(
        			mHasAdvancedShare ? R.menu.tripmanager_share_full : R.menu.tripmanager_share_base,
        			menu);
        }
        else if (!mHasAdvancedShare)
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.tripmanager_share_buy, menu);
        }
        else
        {
        	Toast.makeText(this, R.string.tripmanager_no_items_selected, Toast.LENGTH_SHORT).show();
        	retVal = false;
        }
		return retVal;
	}
	
	
    /**
     * Counts over mTracks, the list loaded by initView. The share paths query the managers again
     * instead.
     */
    private int getNumberSelectedTracks()
    {
    	int retVal = 0; 
        for (final GTTrack track : mTracks)
        {
        	if (isTrackChecked(track))
        	{
        		retVal++;
        	}
        }	
    	
    	return retVal;
    }
    
    private int getNumberSelectedPoi()
    {
    	int retVal = 0; 
        for (final GTPoi poi : mPois)
        {
        	if (isPoiChecked(poi))
        	{
        		retVal++;
        	}
        }	
    	
    	return retVal;
    }

    /**
     * A null track, or one without a checkbox, counts as not ticked.
     */
    private boolean isTrackChecked(final GTTrack aTrack)
    {
    	return aTrack != null && aTrack.mCheckBox != null && aTrack.mCheckBox.isChecked();
    }
    
    private boolean isPoiChecked(final GTPoi aPoi)
    {
    	return aPoi != null && aPoi.isCheckedForShare();
    }

	/**
	 * Copies a raw resource to a file in 1 KB chunks. The loop ends on the first read that returns
	 * 0 or -1. Any failure is thrown to the caller.
	 */
	private void saveImageLinks(final int aResId, final String aOutput) throws Exception
	{
		final InputStream is = getResources().openRawResource(aResId);
		final OutputStream os = new FileOutputStream(aOutput);
		
		final BufferedInputStream bis = new BufferedInputStream(is);
		final BufferedOutputStream bos = new BufferedOutputStream (os);
		final byte[] buf = new byte[1024];
		
		while (true)
		{
			final int readBytes = bis.read(buf, 0, buf.length);
			if (readBytes > 0)
			{
				bos.write(buf, 0, readBytes);
			}
			else
			{
				break;
			}
		}
		
		bis.close();
		bos.close();
	}

	// Asks for the recipient address, then emails the selection
	private void getAddressAndSend()
	{
		// The input starts with the last saved address. OK saves whatever text is typed, even an
		// empty string, before sending. Cancel does nothing.
		final Resources res = getResources();
		
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setText(SGTSettings.getInstance().getShareEmailAddress());
		
		new AlertDialog.Builder(this)
			.setTitle(res.getString(R.string.tripmanager_email_query_title))
			.setView(input)
			.setPositiveButton(res.getString((R.string.tripmanager_email_query_ok)), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton)
				{
					final SGTSettings settings = SGTSettings.getInstance();
					settings.setShareEmailAddress(input.getText().toString());
					// Stored before sendByMail, because the mail thread reads the recipient back
					// from settings rather than from the input box.
					settings.storeData();
					sendByMail();
				}
			})
			.setNegativeButton(res.getString((R.string.tripmanager_email_query_cancel)), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton)
				{
		  
				}
			})
			.show();
	}
	
	/**
	 * Puts the POI's own picture and a static map side by side on a white canvas. The width is the
	 * sum of the two and the height is the larger one. A 200x150 photo and a 400x300 map give a
	 * 600x300 image, with the map drawn at x=200. Returns null when neither image is available or
	 * when allocation or drawing throws.
	 */
	private Bitmap preparePoiImage(final GTPoi aPoi)
	{
		Bitmap retVal = null;
		
		Bitmap poiImage = null; 
		Bitmap locationImage = null;
		
		int totalWidth = 0;
		int totalHeight = 0;

		// Get POI image
		if (aPoi.getImageFilename() != null && aPoi.getImageFilename().length() > 0)
		{
			poiImage = GTImageUtils.createBitmap(aPoi.getImageFullFilename());
			if (poiImage != null)
			{
				totalWidth += poiImage.getWidth();
				totalHeight = Math.max(totalHeight, poiImage.getHeight());
			}
		}
		
    	// Get Map Image
		final String tempFileName = SGTUtils.getDataFolder() + "tempFile.jpg";
		if (SGTGoogleStaticMap.getMap(aPoi, tempFileName, this.getBaseContext()))
		{
			locationImage = GTImageUtils.createBitmap(tempFileName);
			if (locationImage != null)
			{
				totalWidth += locationImage.getWidth();
				totalHeight = Math.max(totalHeight, locationImage.getHeight());
			}
		}
		
    	// Create Mail Image
		if (totalWidth > 0 && totalHeight > 0)
		{
			try
			{
				retVal = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
			
				final Canvas canv = new Canvas(retVal);
				canv.drawRGB(255, 255, 255);
	
				int posX = 0;
				if (poiImage != null)
				{
					canv.drawBitmap(poiImage, posX, 0, null);
					posX += poiImage.getWidth();
					// Each source bitmap is freed once drawn, because only the combined image is
					// returned.
					GTImageUtils.clearBitmap(poiImage);
					poiImage = null;
				}
	
				if (locationImage != null)
				{
					canv.drawBitmap(locationImage, posX, 0, null);
					GTImageUtils.clearBitmap(locationImage);
					locationImage = null;
				}
			}
			catch (final Throwable t)
			{
				retVal = null;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Builds the track picture: the map on the left and the elevation-style charts on the right.
	 * The chart bitmap uses the static map's fixed size and is freed again if chart drawing fails.
	 */
	private Bitmap prepareTrackImage(final GTTrack aTrack)
	{
		Bitmap retVal = null;
		
		Bitmap locationImage = null;
		Bitmap chartImage = null;
    	
		int totalWidth = 0;
		int totalHeight = 0;
		
		// Create chart image
		chartImage = Bitmap.createBitmap(
				SGTGoogleStaticMap.IMAGE_SIZE_X,
				SGTGoogleStaticMap.IMAGE_SIZE_Y,
				Bitmap.Config.ARGB_8888);
		if (GTTrackDataForGraph.createChartsAsImage(aTrack, this.getBaseContext(), chartImage))
		{
			totalWidth += chartImage.getWidth();
			totalHeight = Math.max(totalHeight, chartImage.getHeight());
		}
		else
		{
			GTImageUtils.clearBitmap(chartImage);
			chartImage = null;
		}
		
    	// Get Map Image
		final String tempFileName = SGTUtils.getDataFolder() + "tempFile.jpg";
		if (SGTGoogleStaticMap.getMap(aTrack, tempFileName, this.getBaseContext()))
		{
			locationImage = GTImageUtils.createBitmap(tempFileName);
			if (locationImage != null)
			{
				totalWidth += locationImage.getWidth();
				totalHeight = Math.max(totalHeight, locationImage.getHeight());
			}
		}
		
    	// Create Mail Image
		if (totalWidth > 0 && totalHeight > 0)
		{
			retVal = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
		
			final Canvas canv = new Canvas(retVal);
			canv.drawRGB(255, 255, 255);
			
			int posX = 0;
			if (locationImage != null)
			{
				canv.drawBitmap(locationImage, posX, 0, null);
				posX += locationImage.getWidth();
				GTImageUtils.clearBitmap(locationImage);
				locationImage = null;
			}

			if (chartImage != null)
			{
				canv.drawBitmap(chartImage, posX, 0, null);
				GTImageUtils.clearBitmap(chartImage);
				chartImage = null;
			}
		}
		
		return retVal;
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 and frees it after writing. A null bitmap gives
	 * false, so the caller leaves out the inline image tag.
	 */
	private boolean writeBitmapToFile(final Bitmap aBitmap, final String aOutputFileName)
	{
		boolean retVal = false;
		if (aBitmap != null)
		{
			try
			{
				final OutputStream os = new FileOutputStream(aOutputFileName);
				try
				{
					aBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				}
				finally
				{
					os.close();
				}
				GTImageUtils.clearBitmap(aBitmap);
				retVal = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return retVal;
	}
	
	/**
	 * Collects the selection and writes the KMZ first. If writing fails, it shows a toast and
	 * returns before any dialog or thread is started.
	 */
	private void sendByMail()
	{
		poisToUpload = new ArrayList<GTPoi>();
		tracksToUpload = new ArrayList<GTTrack>();
		
        final SGTPoiManager poiManager = SGTPoiManager.getInstance();
        final SGTTrackManager trackManager = SGTTrackManager.getInstance();
        // get selected POIs
        for (final GTPoi gtPoi :
        	poiManager.getPoiList(GTPoi.EGTPoiType.MY_POI))
        {
            // As for GpsShare, the selection is read from the ticks, and the KMZ is rebuilt
            // before it is attached.
            if (isPoiChecked(gtPoi))
            {
                poisToUpload.add(gtPoi);
            }
        }
        
        // get selected tracks
        for (final GTTrack gtTrack :
        	trackManager.getTrackList())
        {
            if (gtTrack.mCheckBox != null && gtTrack.mCheckBox.isChecked())
            {
                tracksToUpload.add(gtTrack);
            }
        }
        
        if (!createKMZFile(poisToUpload, tracksToUpload))
        {
			Toast.makeText(GTTripManagerShareActivity.this,
						   this.getString(R.string.tripmanager_share_create_kmz_failed),
						   Toast.LENGTH_SHORT).show();
			return;
        }

    	final Resources res = getResources();
    	
		// Indeterminate progress dialog, closed by mHandler when the thread posts its result.
		mDialog = ProgressDialog.show(
			this,
			res.getString(R.string.EmailTitle),
			res.getString(R.string.SendingMsg),
			true);

		// Build up message and send email
		mMailThread = new Thread()
		{
			@Override
			public void run()
			{
				final GTMail mail = new GTMail();
				mail.setToArray(new String[] {SGTSettings.getInstance().getShareEmailAddress()});
				final Resources res = getResources();
				mail.setSubject(res.getString(R.string.tripmanager_share_email_title));

				String body = "<html><head></head><body><div>";					
				body += res.getString(R.string.tripmanager_share_email_body_hi) + "<br><br>";
				body += res.getString(R.string.tripmanager_share_email_body_1) + "<br>";
				body += res.getString(R.string.tripmanager_share_email_body_2) + " <a href='http://www.google.com/earth/index.html'>Google Earth</a> " + res.getString(R.string.tripmanager_share_email_body_3) + "<br><br>";
				
				// Each ticked POI gets a header imagepoi0000, imagepoi0001 and so on. The header
				// names both the JPEG in the data folder and the content id, so the cid in the img
				// tag must equal the header passed to addImage. A POI whose image cannot be made
				// keeps its name heading but gets no image.
				int index = 0;
                for (final GTPoi poi : mPois)
                {
                	if (isPoiChecked(poi))
                	{
						final String header = String.format("imagepoi%04d", index++);
						String strPoi = "<h3>" + poi.getName() + "</h3>" ;
						body += strPoi;

						final String fileName = SGTUtils.getDataFolder() + header + ".jpg";
				    	if (writeBitmapToFile(preparePoiImage(poi), fileName))
						{				    	
					    	strPoi = "<img src='cid:" + header + "'/>";
						    body += strPoi;
						    mail.addImage(fileName, header);
						}
						
						body += "<br><br>";
						body += "<br><br>";
                	}
                }
                
			    // Reset for tracks. Their prefix differs, so imagetrack0000 cannot clash with the
			    // POI headers.
			    index = 0;
                for (final GTTrack track : mTracks)
                {
                	if (isTrackChecked(track))
                	{
						final String header = String.format("imagetrack%04d", index++);
						String strTrack = "<h3>" + track.getTrackName() + "</h3>";
						body += strTrack;

						final String fileName = SGTUtils.getDataFolder() + header + ".jpg";
				    	if (writeBitmapToFile(prepareTrackImage(track), fileName))
				    	{
				    		strTrack = "<img src='cid:" + header + "'/>";
						    body += strTrack;
						    mail.addImage(fileName, header);
				    	}
						
						body += "<br><br>";
						body += "<br><br>";
                	}
                }
                
				// Add market images
				final List<String> marketImageLocations = new ArrayList<String>();
				final List<String> marketImageHeaders = new ArrayList<String>();
			    // The resource order must match the header order below: entry i is copied to a PNG
			    // named after header i.
			    final int[] rawImages = new int[] { R.raw.wp7marketicon, R. raw.appstoreicon, R.raw.androidmarketicon }; 

			    marketImageHeaders.add("imageWP7");
			    marketImageHeaders.add("imageIPhone");
			    marketImageHeaders.add("imageAndroid");

			    for (int i = 0; i < MARKET_IMAGES; i++)
				{
			    	marketImageLocations.add(SGTUtils.getDataFolder() + marketImageHeaders.get(i) + ".png");

			    	try
					{
						// A failed copy is only printed, and the file path is still added as an
						// inline image.
						saveImageLinks(rawImages[i], marketImageLocations.get(i));
					}
					catch (final Exception e)
					{
						e.printStackTrace();
					}

				    mail.addImage(marketImageLocations.get(i), marketImageHeaders.get(i));
				}
		    	// Each store badge is embedded by its cid header in the fixed order 0, 1, 2 that
		    	// the headers were added in.
		    	body += res.getString(R.string.tripmanager_share_email_body_4);
			    body += "<br><br><br><a href='http://social.zune.net/redirect?type=phoneApp&id=83f78cdd-fb29-e011-854c-00237de2db9e'>";
			    body += "<img src='cid:" + marketImageHeaders.get(0) + "'/></a>";
			    body += "<br><br><br><a href='http://itunes.apple.com/us/app/outdoor-navigation/id404223457?mt=8'>";
			    body += "<img src='cid:" + marketImageHeaders.get(1) + "'/></a>";
			    body += "<br><br><br>";
			    body += "<a href='https://market.android.com/details?id=com.lanvedex.outdoornavigation.pro'><img src='cid:";
			    body += marketImageHeaders.get(2) + "'/></a>";
                body += "</div></body></html>";

				mail.setBody(body);
				
			    // Add the KMZ file as attachment...
				mail.addAttachment(SGTUtils.getDataFolder() + KMZ_FILENAME + ".kmz");
				
			    // set the reply-to address
			    final String myAddress = SGTSettings.getInstance().getMyEmailAddress();
				mail.setReplyTo(myAddress);

				// send the mail
				EGTSendingResult msgValue = EGTSendingResult.SENDING_RESULT_EMAIL_OK;
				try
				{
					// build-up message and send email
					if (!mail.sendHtmlMsg())
					{
						msgValue = EGTSendingResult.SENDING_RESULT_EMAIL_NOT_SENT;
					}
				}
				catch (final Exception e)
				{
					msgValue = EGTSendingResult.SENDING_RESULT_EMAIL_PROBLEM;
				}
				finally
				{
					mHandler.sendEmptyMessage(msgValue.ordinal());
				}
			}
		};
		
		// Runs off the UI thread, so the image downloads, file writes and network sending do not
		// block the screen.
		mMailThread.start();
	}
}
