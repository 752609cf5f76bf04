/*
 * Shows the user's own POIs in a selectable list and keeps a small compass and a distance label in
 * each row pointing at that POI. Location updates supply bearing and distance, and sensor updates
 * supply the device heading. A tap or keyboard selection highlights the row in the adapter and
 * makes it the POI manager's selected POI, which the options menu opens in the settings screen or
 * deletes after confirmation. The list, the adapter and the direction array are rebuilt together
 * on create, on resume and after a delete, so their indices line up. Observers are registered in
 * onStart and removed in onStop.
 */
package com.lanvedex.outdoornavigation.tripmanager.dropbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;

import java.util.List;

public class GTDropboxExportPoiActivity extends AGTActivity implements IGTSensorObserver, IGTLocationObserver
{
    /**
     * POIs of mPoiType as returned by the manager; mDirections and the adapter rows use the same
     * order.
     */
    private List<GTPoi> mPois;
    private GTPoi.EGTPoiType mPoiType = GTPoi.EGTPoiType.MY_POI;
    private GTDropboxExportPoiListAdapter mAdapter;
    private ListView mListView;
    /**
     * Counts sensor events so that onSensorChanged redraws the compasses only on every tenth one.
     */
    private int mDrawCounter = 0;
    private boolean mIsHeadingInitialized = false;
    private float mHeading;
    private double mPoiDistance;
    /**
     * Bearing from the current location to each POI, written by onLocationChanged and reused by
     * onSensorChanged between location fixes.
     */
    private float[] mDirections;
    /**
     * False until a location arrives after the last adapter rebuild, so sensor redraws skip the
     * zero-filled bearings.
     */
    private boolean mIsPoiDirectionInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dropbox_export_poi_tab);
        mListView = (ListView) findViewById(R.id.ListView);
        // A long press selects the POI in the manager and opens its settings screen straight away,
        // without changing the adapter's highlighted row.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int aPos, long id)
            {
                SGTPoiManager.getInstance().setSelectedPoiType(mPoiType);
                SGTPoiManager.getInstance().setSelectedPoiIndex(aPos);
                startPoiSettingsActivity();
                mListView.invalidateViews();
                return true;
            }
        });
        // A tap highlights the row and makes it the manager's selected POI, which the Details and
        // Delete menu items act on.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int aPos, long id)
            {
                ((GTDropboxExportPoiListAdapter) mListView.getAdapter()).setSelectedIndex(aPos);
                SGTPoiManager.getInstance().setSelectedPoiType(mPoiType);
                SGTPoiManager.getInstance().setSelectedPoiIndex(aPos);
                mListView.invalidateViews();
            }
        });
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int aPos, long id)
            {
                ((GTDropboxExportPoiListAdapter) mListView.getAdapter()).setSelectedIndex(aPos);
                SGTPoiManager.getInstance().setSelectedPoiType(mPoiType);
                SGTPoiManager.getInstance().setSelectedPoiIndex(aPos);
                mListView.invalidateViews();
            }

            // Losing the selection only clears the highlight; the manager keeps its last selected
            // POI.
            public void onNothingSelected(AdapterView<?> parent)
            {
                ((GTDropboxExportPoiListAdapter) mListView.getAdapter()).setSelectedIndex(-1);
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
        // The list is fetched again on every resume, so changes made while another screen was in
        // front are picked up.
        initAdapter();
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        stopServices();
    }

    /**
     * Replaces the list, a direction array of matching size and a fresh adapter. The bearing flag
     * is cleared because the new array holds no bearings yet, and the new adapter starts with no
     * highlighted row.
     */
    private void initAdapter()
    {
        mPois = SGTPoiManager.getInstance().getPoiList(mPoiType);
        mDirections = new float[mPois.size()];
        mIsPoiDirectionInitialized = false;
        mAdapter = new GTDropboxExportPoiListAdapter(this, mPois);
        mListView.setAdapter(mAdapter);
    }

    private void startServices()
    {
        // Registered from onStart and removed in onStop, so location and sensor updates arrive
        // only between those two calls.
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
        SGTSettings.getInstance().setPoiDetailsFromMap(false);
        Intent i = new Intent();
        // The screen is started by explicit package and class name, so these strings must match
        // the POI settings activity.
        i.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.poi.GTPoiSettingsActivity");
        startActivity(i);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu aMenu)
    {
        aMenu.clear();
        boolean result = false;
        // The menu is inflated only when a row is highlighted. Otherwise, returning false keeps
        // the menu from showing, and the toast says why.
        if (mAdapter.getSelectedIndex() != -1)
        {
            getMenuInflater().inflate(R.menu.tripmanager, aMenu);
            result = true;
        }
        else
        {
            Toast.makeText(this, R.string.tripmanager_no_items_selected, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem)
    {
        boolean result = true;
        switch (aItem.getItemId())
        {
            case R.id.Menu_TripManager_Details:
                // Details opens the settings for the manager's selected POI, if one is set.
                if (SGTPoiManager.getInstance().getSelectedPoi() != null)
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
                                // After confirmation the manager's selected POI is removed and the
                                // adapter is rebuilt, so the list, the directions and the indices
                                // match again.
                                SGTPoiManager.getInstance().deleteSelectedPoi();
                                initAdapter();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                Resources res = getResources();
                builder.setMessage(res.getText(R.string.delpoi_confirm)).setPositiveButton(res.getText(R.string.deletion_confirm_yes), dialogClickListener)
                        .setNegativeButton(res.getText(R.string.deletion_confirm_no), dialogClickListener).show();
                break;
            default:
                result = super.onOptionsItemSelected(aItem);
                break;
        }
        return result;
    }

    public void onLocationChanged(GTLocation aLocation)
    {
        // Set before the loop so that later sensor events redraw with these bearings.
        mIsPoiDirectionInitialized = true;

        for (int i = 0; i < mPois.size(); i++)
        {
            GTPoi poi = mPois.get(i);
            GTMapCompassView compassView = poi.getCompassView();
            TextView distanceTextView = poi.getDistanceTextView();
            // A POI without both a compass view and a distance label is skipped, and its bearing
            // keeps its previous value.
            if ((compassView != null) && (distanceTextView != null))
            {
                GTLocation poiLocation = poi.getLocation();

                mDirections[i] = (float) SGTUtils.bearing(aLocation.getLatitudeD(), aLocation.getLongitudeD(), poiLocation.getLatitudeD(), poiLocation.getLongitudeD());
                mPoiDistance = SGTUtils.distance(aLocation.getLatitudeD(), aLocation.getLongitudeD(), poiLocation.getLatitudeD(), poiLocation.getLongitudeD());

                // The views change only once a heading is known; until then bearings are stored
                // but not drawn.
                if (mIsHeadingInitialized)
                {
                    compassView.setOrientation(mHeading + mDirections[i]);
                    distanceTextView.setText(SGTUtils.getFormattedLength(this, SGTSettings.getInstance(), mPoiDistance));
                }
            }
        }
    }

    public void onLocationLost()
    {
    }

    public void onLocationExpired()
    {
        SGTUtils.applicationExpired(this);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    public void onSensorChanged(SensorEvent aEvent)
    {
        // The heading is the negated first sensor value. With a value of 90 and a POI bearing of
        // 45, the compass is set to -90 + 45 = -45.
        mHeading = -aEvent.values[0];
        mIsHeadingInitialized = true;

        // Only redraw the compasses on every tenth sensor event
        if ((mDrawCounter++) % 10 == 0)
        {
            if (mIsPoiDirectionInitialized)
            {
                for (int i = 0; i < mPois.size(); i++)
                {
                    GTPoi poi = mPois.get(i);
                    GTMapCompassView compassView = poi.getCompassView();
                    if (compassView != null)
                    {
                        compassView.setOrientation(mHeading + mDirections[i]);
                    }
                }
            }
        }
    }
}
