/*
 * Shows the user's own POIs followed by the imported POIs in one list, with the adapter updated
 * from location and sensor events. initAdapter merges the two lists from SGTPoiManager into mPois
 * and builds a fresh adapter. It runs in onCreate and again on each onResume, so changes made in
 * other screens show on return. Taps and selections record the position in the adapter and in
 * SGTPoiManager, and the options menu and the settings activity then use it. The activity
 * registers as a location and sensor observer in onStart and removes itself in onStop.
 */
package com.lanvedex.outdoornavigation.tripmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;
import com.lanvedex.outdoornavigation.map.IGTSensorObserver;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;

import java.util.ArrayList;
import java.util.List;

public class GTTripManagerPoiActivity extends AGTActivity implements IGTSensorObserver, IGTLocationObserver
{
    private ListView mListView;
    private GTPoiListAdapter mAdapter;

    /**
     * mPoiType is the type recorded in SGTPoiManager for every selection, including rows that come
     * from the imported list.
     */
    private GTPoi.EGTPoiType mPoiType = GTPoi.EGTPoiType.MY_POI;
    private GTPoi.EGTPoiType mImportedPoiType = GTPoi.EGTPoiType.IMPORTED_POI;

    private List<GTPoi> mMyPois;
    private List<GTPoi> mImportedPois;
    private List<GTPoi> mPois;
    
    private float[] mDirections;
    private float mHeading;
    private double mPoiDistance;
    /**
     * Counts sensor events so that only some of them reach the adapter.
     */
    private int mDrawCounter = 0;
    private boolean mIsHeadingInitialized = false;
    /**
     * Cleared by each initAdapter and set by each location update.
     */
    private boolean mIsPoiDirectionInitialized = true;

    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tripmanager_poi_tab);
        mListView = (ListView) findViewById(R.id.ListViewPois);
        // Records the selection and opens the settings activity for it. The adapter's own selected
        // index is not changed here.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int aPos, long arg3)
            {
                SGTPoiManager.getInstance().setSelectedPoiType(mPoiType);
                SGTPoiManager.getInstance().setSelectedPoiIndex(aPos);

                startPoiSettingsActivity();
                mListView.invalidateViews();
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int aPos, long arg3)
            {
                ((GTPoiListAdapter) mListView.getAdapter()).setSelectedIndex(arg1, aPos);
                // aPos indexes the merged list. An imported POI's position is the number of own
                // POIs plus its index among the imported ones; for example, with 3 own POIs the
                // first imported one is at 3.
                SGTPoiManager.getInstance().setSelectedPoiType(mPoiType);
                SGTPoiManager.getInstance().setSelectedPoiIndex(aPos);

                mListView.invalidateViews();
            }
        });
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int aPos, long arg3)
            {
                ((GTPoiListAdapter) mListView.getAdapter()).setSelectedIndex(arg1, aPos);
                SGTPoiManager.getInstance().setSelectedPoiType(mPoiType);
                SGTPoiManager.getInstance().setSelectedPoiIndex(aPos);

                mListView.invalidateViews();
            }

            // Clearing uses index -1, which onPrepareOptionsMenu treats as no selection.
            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
                ((GTPoiListAdapter) mListView.getAdapter()).setSelectedIndex(null, -1);
                mListView.invalidateViews();
            }
        });

        mListView.setSelector(R.drawable.tab_selected);

        initAdapter();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        startServices();
    }

    @Override
    protected void onResume()
    {
        // Rebuilding on resume picks up POIs that were added, edited or deleted while another
        // activity was in front. It also replaces the adapter and clears
        // mIsPoiDirectionInitialized.
        initAdapter();

        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        stopServices();
    }

    private void initAdapter()
    {
        mMyPois = SGTPoiManager.getInstance().getPoiList(mPoiType);
        mImportedPois = SGTPoiManager.getInstance().getPoiList(mImportedPoiType);
        // mPois is a new ArrayList on every call, so adding to or removing from it does not change
        // the list objects the manager returned.
        mPois = new ArrayList<GTPoi>();
        mPois.addAll(mMyPois);
        mPois.addAll(mImportedPois);
        mDirections = new float[mPois.size()];
        mIsPoiDirectionInitialized = false;
        
        mAdapter = new GTPoiListAdapter(mPois, this, GTPoiListAdapter.EGTPoiListAdapterMode.POI);
        mListView.setAdapter(mAdapter);
    }

    private void startServices()
    {
        // Pairs with stopServices in onStop.
        GTMain.getInstance().addObserverToLMList(this);
        GTMain.getInstance().addObserverToSMList(this);
    }

    private void stopServices()
    {
        GTMain.getInstance().removeObserverFromLMList(this);
        GTMain.getInstance().removeObserverFromSMList(this);
    }

    private void startPoiSettingsActivity()
    {
        // The settings activity gets the merged list through the static sTempList, so the stored
        // position and the list it indexes match.
        SGTPoiManager.sTempList = mPois;
        SGTSettings.getInstance().setPoiDetailsFromMap(false);
        Intent i = new Intent();
        i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.poi.GTPoiSettingsActivity");
        this.startActivity(i);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu aMenu)
    {
        // The menu is rebuilt each time it opens. With no selection it stays empty, and returning
        // false keeps it from showing.
        aMenu.clear();
        if (mAdapter.getSelectedIndex() != -1)
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.tripmanager, aMenu);
            return true;
        } 
        else
        {
            Toast.makeText(this, R.string.tripmanager_no_items_selected, Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem)
    {
        boolean lResult = true;
        switch (aItem.getItemId())
        {
        case R.id.Menu_TripManager_Details:
            // Details opens only when the manager finds a selected POI in mPois.
            if (SGTPoiManager.getInstance().getSelectedPoi(mPois) != null)
                startPoiSettingsActivity();
            break;
        case R.id.Menu_TripManager_Delete:
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                    case DialogInterface.BUTTON_POSITIVE:
                        // After the delete, initAdapter reloads both lists from the manager and
                        // builds a new adapter, so the deleted row and the old selection are gone.
                        SGTPoiManager.getInstance().deleteSelectedPoi(mPois);
                        initAdapter();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // No button clicked
                        break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            Resources res = getResources();
            builder.setMessage(res.getText(R.string.delpoi_confirm)).setPositiveButton(res.getText(R.string.deletion_confirm_yes), dialogClickListener).setNegativeButton(res.getText(R.string.deletion_confirm_no), dialogClickListener).show();
            break;
        default:
            lResult = super.onOptionsItemSelected(aItem);
        }

        return lResult;
    }
    
    @Override
    public void onLocationChanged(GTLocation aLocation)
    {
    	mIsPoiDirectionInitialized = true;
        // Each location update is passed to the current adapter.
        mAdapter.updateDirectionLocation(aLocation);
    }

    @Override
    public void onLocationLost()
    {
    }

    @Override
    public void onLocationExpired()
    {
        SGTUtils.applicationExpired(GTTripManagerPoiActivity.this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // Do not have to implement
    }

    @Override
    public void onSensorChanged(SensorEvent aEvent)
    {
    	// With the post-increment, events that see counter values 0, 10, 20 and so on update the
    	// adapter. After wrapping past Integer.MAX_VALUE, negative multiples of ten still give 0,
    	// so updates continue.
    	mIsHeadingInitialized = true;
        // Only every tenth sensor event updates the directions
        if (mDrawCounter++ % 10 == 0)
            mAdapter.updateDirectionSensor(aEvent);
    }
}
