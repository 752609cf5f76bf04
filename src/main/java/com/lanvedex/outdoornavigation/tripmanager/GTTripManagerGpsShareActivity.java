/*
 * Lets the user browse tracks or POIs from the GPS-share service in one of four modes and copy the
 * checked ones into the local track and POI managers. A mode button calls changeState, which
 * resets the UI, replaces mTracks and mPois with empty lists, rebuilds both adapters and calls
 * downloadTracksOrPois. Scrolling a list calls downloadTracksOrPois again, with the current list
 * size as the offset. Replies reach mGpsShareLoaderObserver through a per-request wrapper from
 * currentListObserver. Either import button runs importTracksOrPois, which works only on the list
 * that belongs to the current mode.
 */
package com.lanvedex.outdoornavigation.tripmanager;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.gpsshare.GTGpsShare;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.util.ArrayList;
import java.util.List;

public class GTTripManagerGpsShareActivity extends AGTActivity
{
    /**
     * Current mode. It starts as NONE; in that state downloadTracksOrPois sends nothing and the
     * import switch touches no list. Only changeState assigns it.
     */
    private EGTGpsShareImportState importState;
    private Button btnMyTrack;
    private Button btnMyPois;
    private Button btnNearTrack;
    private Button btnNearPois;
    private LinearLayout trackLinearLayout;
    private LinearLayout poiLinearLayout;
    private LinearLayout loaderContainer;
    private ListView trackListView;
    private ListView poiListView;
    private Button trackImportButton;
    private Button poiImportButton;
    /**
     * Both adapters are created only by initAdapters, which only changeState calls. They stay null
     * until a mode button is first pressed.
     */
    private GTGpsShareTrackAdapter mTrackAdapter;
    private GTGpsSharePoiAdapter mPoiAdapter;
    /**
     * The lists the adapters show. changeState swaps them for new instances, and the download,
     * reply and import code always works on whichever instances are current.
     */
    List<GTTrack> mTracks;
    List<GTPoi> mPois;

    /**
     * Because both lists start empty, an import before any mode is chosen counts zero items and
     * only shows a toast.
     */
    public GTTripManagerGpsShareActivity()
    {
        importState = EGTGpsShareImportState.NONE;
        mTracks = new ArrayList<GTTrack>();
        mPois = new ArrayList<GTPoi>();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        // Android requires requestWindowFeature before content is set, so the title removal comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tripmanager_gpsshare_tab);
        super.onCreate(savedInstanceState);
        initView();
    }
    
    private void initView()
    {
        btnMyTrack = (Button) findViewById(R.id.btnMyTrack);
        btnMyPois = (Button) findViewById(R.id.btnMyPois);
        btnNearTrack = (Button) findViewById(R.id.btnNearTrack);
        btnNearPois = (Button) findViewById(R.id.btnNearPois);
        trackLinearLayout = (LinearLayout) findViewById(R.id.llTrack);
        poiLinearLayout = (LinearLayout) findViewById(R.id.llPoi);
        
        trackListView = (ListView) findViewById(R.id.ListViewTracks);
        poiListView = (ListView) findViewById(R.id.ListViewPois);
        trackImportButton = (Button) findViewById( R.id.bImportTrack );
        poiImportButton = (Button) findViewById( R.id.bImportPoi );
        // Both import buttons share one action. Which list gets imported depends on importState,
        // not on which button was pressed.
        trackImportButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                importTracksOrPois();
            }
        } );
        poiImportButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                importTracksOrPois();
            }
        } );
        loaderContainer = (LinearLayout) findViewById( R.id.loaderContainer );
        
        // Lists and loader start INVISIBLE, which keeps their layout space. The loader is later
        // hidden with GONE, which frees that space.
        trackLinearLayout.setVisibility(View.INVISIBLE);
        poiLinearLayout.setVisibility(View.INVISIBLE);
        loaderContainer.setVisibility(View.INVISIBLE);
    }
    
    private void initAdapters()
    {
        initTrackAdapter();
        initPoiAdapter();
    }

    private void initTrackAdapter()
    {
        mTrackAdapter = new GTGpsShareTrackAdapter(this, mTracks);
        trackListView.setAdapter( mTrackAdapter );
        // Each onLoadMore report asks for the next page. The page and count it passes are not
        // used, because downloadTracksOrPois takes the offset from mTracks.size().
        trackListView.setOnScrollListener(new GTEndlessScrollListener() {
            
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                downloadTracksOrPois();
            }
        });
        trackListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position,
                                     long id ) {
                // A tap only toggles the row checkbox through the adapter. Importing later picks
                // items by isMarkedForImport on the track objects.
                mTrackAdapter.toggleCheckbox( view, position );
            }

        } );
    }
    
    private void initPoiAdapter()
    {
        mPoiAdapter = new GTGpsSharePoiAdapter(this, mPois);
        poiListView.setAdapter( mPoiAdapter );
        // Same paging and tap handling as the track list, with the offset taken from mPois.size().
        poiListView.setOnScrollListener(new GTEndlessScrollListener() {
            
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                downloadTracksOrPois();
            }
        });
        poiListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position,
                                     long id ) {
                mPoiAdapter.toggleCheckbox( view, position );
            }

        } );
    }

    /**
     * Each of the four public handlers passes only its mode to changeState. Pressing the active
     * mode again does nothing.
     */
    public void btnMyTracks( View v )
    {
        changeState(EGTGpsShareImportState.IMPORT_MYTRACKS);
    }

    public void btnMyPois( View v )
    {
        changeState(EGTGpsShareImportState.IMPORT_MYPOIS);
    }

    public void btnNearTracks( View v )
    {
        changeState(EGTGpsShareImportState.IMPORT_NEARTRACKS);
    }

    public void btnNearPois( View v )
    {
        changeState(EGTGpsShareImportState.IMPORT_NEARPOIS);
    }
    
    private void changeState(EGTGpsShareImportState importState) {
        // Repeating the current mode keeps the loaded lists and scroll position instead of
        // reloading.
        if (this.importState != importState)
        {
            this.importState = importState;
            // All four buttons get the normal background. downloadTracksOrPois then makes only the
            // active one transparent to mark it.
            btnMyTrack.setBackgroundResource(R.drawable.gps_share_type_button);
            btnMyPois.setBackgroundResource(R.drawable.gps_share_type_button);
            btnNearTrack.setBackgroundResource(R.drawable.gps_share_type_button);
            btnNearPois.setBackgroundResource(R.drawable.gps_share_type_button);
            trackLinearLayout.setVisibility(View.INVISIBLE);
            poiLinearLayout.setVisibility(View.INVISIBLE);
            
            // The loader is shown only when logged in. It is hidden again by a successful download
            // callback, or at once when a nearby mode has no location.
            if (GTGpsShare.isLoggedIn())
                loaderContainer.setVisibility(View.VISIBLE);
            
            // Fresh lists and adapters make the next request start at offset 0. A reply to a
            // request made for the lists replaced here is dropped.
            mTracks = new ArrayList<GTTrack>();
            mPois = new ArrayList<GTPoi>();
            // initAdapters must run after the lists are replaced, because each adapter is built
            // over the list instances current at that moment.
            initAdapters();
            downloadTracksOrPois();
        }
    }
    
    private void downloadTracksOrPois()
    {
        // Read once per call. Only the two nearby modes use it.
        GTLocation aLocation = SGTSettings.getInstance().getLastLocation();
        switch (importState)
        {
        case IMPORT_MYTRACKS:
            btnMyTrack.setBackgroundColor(Color.TRANSPARENT);
            // The offset is the number of items already loaded. For example, it is 0 right after
            // changeState and 20 once a first page of 20 tracks has been appended.
            GTGpsShare.downloadMyTracks(this, currentListObserver(), mTracks.size());
            break;
        case IMPORT_MYPOIS:
            btnMyPois.setBackgroundColor(Color.TRANSPARENT);
            GTGpsShare.downloadMyPois(this, currentListObserver(), mPois.size());
            break;
        case IMPORT_NEARTRACKS:
            btnNearTrack.setBackgroundColor(Color.TRANSPARENT);
            // Nearby modes need the last known location. Without one the user only gets a toast,
            // no request is sent, and the loader is hidden.
            if (aLocation != null)
                GTGpsShare.downloadNearTracks(this, aLocation, currentListObserver(), mTracks.size());
            else
            {
                loaderContainer.setVisibility(View.GONE);
                Toast.makeText(this, R.string.tripmanager_gpsshare_location_unknown, Toast.LENGTH_SHORT).show();
            }
            break;
        case IMPORT_NEARPOIS:
            btnNearPois.setBackgroundColor(Color.TRANSPARENT);
            if (aLocation != null)
                GTGpsShare.downloadNearPois(this, aLocation, currentListObserver(), mPois.size());
            else
            {
                loaderContainer.setVisibility(View.GONE);
                Toast.makeText(this, R.string.tripmanager_gpsshare_location_unknown, Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    /**
     * Captures the list instances current when the request is made. If a mode switch replaces
     * mTracks and mPois before the reply arrives, the reference check fails and the reply is
     * dropped, so old results never land in the new lists. Upload replies are passed on without
     * any check.
     */
    private GTGpsShare.IGTGpsShareObserver currentListObserver()
    {
        final List<GTTrack> tracks = mTracks;
        final List<GTPoi> pois = mPois;
        return new GTGpsShare.IGTGpsShareObserver() {
            @Override
            public void onUploadFinished(boolean aResult, List<GTTrack> aTracks,
                    List<GTPoi> aPois) {
                mGpsShareLoaderObserver.onUploadFinished(aResult, aTracks, aPois);
            }

            @Override
            public void onDownloadFinished(boolean aResult, List<GTTrack> aTracks,
                    List<GTPoi> aPois) {
                if (tracks == mTracks && pois == mPois)
                    mGpsShareLoaderObserver.onDownloadFinished(aResult, aTracks, aPois);
            }
        };
    }
    
    /**
     * Counts items that are marked and not yet imported, across both lists. changeState empties
     * both lists and each mode appends pages to only one of them, so the count comes from the
     * current mode's list.
     */
    private int getCountOfSelectedPoiAndTracks() {
        int count = 0;
        for (GTTrack track : mTracks) {
            if (track.isMarkedForImport() && !track.isImported())
                count++;
        }
        for (GTPoi p : mPois) {
            if (p.isMarkedForImport() && !p.isImported())
                count++;
        }
        return count;
    }
    
    private void importTracksOrPois() {
        int itemsToSend = getCountOfSelectedPoiAndTracks();
        
        // With nothing selected, only a toast is shown and no item changes.
        if (itemsToSend == 0) {
            Toast.makeText(this, R.string.tripmanager_no_items_selected, Toast.LENGTH_SHORT).show();
        } else {
            switch (importState)
            {
            case IMPORT_MYTRACKS:
            case IMPORT_NEARTRACKS:
                if (mTracks != null)
                {
                    for (GTTrack track : mTracks) {
                        if (track.isMarkedForImport() && !track.isImported()) {
                            // Each track gets a fresh ID and a file name built from it. For
                            // example, ID 7 gives "TrackFile 007.gt7" appended to the tracks
                            // folder string; %03d pads to three digits but does not cut longer
                            // IDs.
                            int trackId = SGTTrackManager.generateNewTrackID();
                            String trackfilename = String.format("%sTrackFile %03d.gt7", SGTSettings.getInstance().getTracksFolder(), trackId);
                            
                            track.finalizeRecording();
                            // Setting imported and clearing the mark takes the track out of later
                            // counts and loops, so pressing import twice does not save it twice.
                            track.setImported(true);
                            track.setMarkedForImport(false);
                            track.saveTo(trackfilename, 7500);
                            SGTTrackManager.getInstance().getTrackList().add(track);
                            // Refreshes the rows so they show the changed import state.
                            mTrackAdapter.notifyDataSetChanged();
                        }
                    }
                }
                
                break;
            case IMPORT_MYPOIS:
            case IMPORT_NEARPOIS:
                if (mPois != null)
                {
                    for (GTPoi p : mPois) {
                        if (p.isMarkedForImport() && !p.isImported()) {
                            // Each POI is retyped as IMPORTED_POI and recoloured before it goes to
                            // the manager. It is then flagged like the tracks so a second press
                            // does not add it again.
                            p.setType(GTPoi.EGTPoiType.IMPORTED_POI);
                            p.setColor(-2180985);
                            SGTPoiManager.getInstance().addPoi(GTPoi.EGTPoiType.IMPORTED_POI, p);
                            
                            p.setImported(true);
                            p.setMarkedForImport(false);
                            mPoiAdapter.notifyDataSetChanged();
                        }
                    }
                }
                
                break;
            }
            
            // Shown whenever at least one item was counted, after the loop for the current mode
            // has finished.
            Toast.makeText(this, R.string.tripmanager_gpsshare_importing_done, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * NONE is only the initial value; no handler switches back to it.
     */
    private enum EGTGpsShareImportState {
        NONE,
        IMPORT_MYTRACKS,
        IMPORT_MYPOIS,
        IMPORT_NEARTRACKS,
        IMPORT_NEARPOIS,
    }
    
    /**
     * Shared reply handler, reached in this class only through the wrapper from
     * currentListObserver. Upload replies are ignored.
     */
    private GTGpsShare.IGTGpsShareObserver mGpsShareLoaderObserver =  new GTGpsShare.IGTGpsShareObserver() {
        
        @Override
        public void onUploadFinished(boolean aResult, List<GTTrack> aTracks,
                List<GTPoi> aPois) {
        }
        
        @Override
        public void onDownloadFinished(boolean aResult, List<GTTrack> aTracks,
                List<GTPoi> aPois) {
            // A failed download changes nothing. On success the loader is hidden even when the
            // page is empty. The list container becomes visible once a non-empty page arrives, and
            // each page is appended, so the list size becomes the next request's offset.
            if (aResult) {
                loaderContainer.setVisibility(View.GONE);
                switch (importState)
                {
                case IMPORT_MYTRACKS:
                case IMPORT_NEARTRACKS:
                    if (aTracks != null && !aTracks.isEmpty())
                    {
                        if (trackLinearLayout.getVisibility() != View.VISIBLE)
                            trackLinearLayout.setVisibility(View.VISIBLE);
                        mTracks.addAll(aTracks);
                        mTrackAdapter.notifyDataSetChanged();
                    }
                    break;
                case IMPORT_MYPOIS:
                case IMPORT_NEARPOIS:
                    if (aPois != null && !aPois.isEmpty())
                    {
                        if (poiLinearLayout.getVisibility() != View.VISIBLE)
                            poiLinearLayout.setVisibility(View.VISIBLE);
                        mPois.addAll(aPois);
                        mPoiAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    // Do nothing
                }
            }
        }
    };

}
