/*
 * Lists the route manager's routes, lets the user select one, open its details, or delete it after
 * a confirmation dialog, and turns a per-route compass and distance label toward each route's
 * target. onCreate and onResume reload SGTRouteManager and rebuild the adapter, so the rows and
 * mDirections follow the manager's current route list by index. selectIndex mirrors the chosen row
 * into both the adapter and the route manager, and the details and delete actions then act on the
 * manager's selected route. Location updates fill mDirections, sensor updates supply mHeading, and
 * onStart/onStop register and remove both observers with GTMain.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.Logger;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTUtils;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;
import com.lanvedex.outdoornavigation.map.IGTSensorObserver;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

import java.util.List;

public class GTDropboxExportRouteActivity extends AGTActivity implements
        IGTSensorObserver, IGTLocationObserver {
    /**
     * Delete requests are posted as this message so the deletion runs from mHandler after the
     * dialog's click callback has returned.
     */
    private static final int MESSAGE_DELETE_ROUTE = 501;
    private ListView mListView;

    private GTDropboxExportRouteListAdapter mAdapter;

    /**
     * Bearing to each route's target, indexed like getRouteList(); initAdapter resizes it whenever
     * the adapter is rebuilt, and onSensorChanged reads it by the same index.
     */
    private float mDirections[];
    /**
     * Distance for the route currently being processed; each loop pass in onLocationChanged
     * overwrites it before formatting that route's label.
     */
    private double mDistance;
    /**
     * Negated azimuth of the last sensor event, added to each bearing to rotate the compasses.
     */
    private float mHeading;

    /**
     * Set by the first location fix; onSensorChanged draws nothing until mDirections holds
     * computed bearings.
     */
    private boolean mIsDirectionInitialized = false;
    /**
     * Set by the first sensor event; onLocationChanged only updates views once a heading exists.
     */
    private boolean mIsHeadingInitialized = false;

    /**
     * Counts sensor events so compasses are redrawn on only some of them.
     */
    private int mDrawCounter = 0;

    /**
     * Created without a Looper, so messages are handled on the looper of the thread that
     * constructs the activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message aMsg) {
            if (aMsg.what == MESSAGE_DELETE_ROUTE) {
                delSelectedRoute();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout must be set before initViews looks up the list, and routes loaded before the
        // adapter copies the manager's list.
        setContentView(R.layout.dropbox_export_route_tab);

        final SGTRouteManager routeMgr = SGTRouteManager.getInstance();
        routeMgr.load();

        initViews();
        super.onCreate(savedInstanceState);
    }

    /**
     * Initializes views.
     */
    private void initViews() {
        Logger.d("-> GTTripManagerRouteActivity.initViews()");

        // create list view
        mListView = (ListView) findViewById(R.id.ListView);
        // Long press selects the row first, so the manager's selected route is set before the
        // details screen starts.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int aPos, long id) {
                Logger.d("-> GTTripManagerRouteActivity.initViews() onItemLongClick()");
                selectIndex(aPos);
                startRouteDetailsActivity();
                mListView.invalidateViews();
                Logger.d("<- GTTripManagerRouteActivity.initViews() onItemLongClick()");
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int aPos,
                    long id) {
                Logger.d("-> GTTripManagerRouteActivity.initViews() onItemClick()");
                selectIndex(aPos);
                mListView.invalidateViews();
                Logger.d("<- GTTripManagerRouteActivity.initViews() onItemClick()");
            }

        });
        // Covers keyboard or trackball selection; losing the selection passes -1 to clear it in
        // both adapter and manager.
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                    int aPos, long id) {
                Logger.d("-> GTTripManagerRouteActivity.initViews() onItemSelected()");
                selectIndex(aPos);
                mListView.invalidateViews();
                Logger.d("<- GTTripManagerRouteActivity.initViews() onItemSelected()");
            }

            public void onNothingSelected(AdapterView<?> parent) {
                Logger.d("-> GTTripManagerRouteActivity.initViews() onNothingSelected()");
                selectIndex(-1);
                mListView.invalidateViews();
                Logger.d("<- GTTripManagerRouteActivity.initViews() onNothingSelected()");
            }
        });
        mListView.setSelector(R.drawable.tab_selected);

        // hook up adapter
        initAdapter();
        Logger.d("<- GTTripManagerRouteActivity.initViews()");
    }

    /**
     * Initializes adapter.
     */
    private void initAdapter() {
        Logger.d("-> GTTripManagerRouteActivity.initViews()");
        // A new adapter rebuilds every row view from the manager's current list, which is how
        // reloads and deletions reach the screen.
        mAdapter = new GTDropboxExportRouteListAdapter(this);
        mListView.setAdapter(mAdapter);

        // directions

        final SGTRouteManager routeMgr = SGTRouteManager.getInstance();
        final List<GTRoute> routes = routeMgr.getRouteList();
        // When the manager has no list, mDirections keeps its previous array.
        if (routes != null) {
            mDirections = new float[routes.size()];
        }
        Logger.d("<- GTTripManagerRouteActivity.initViews()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Observers are added here and removed in onStop, so location and sensor callbacks arrive
        // only while the activity is started.
        startServices();

    }

    @Override
    protected void onResume() {
        super.onResume();

        final SGTRouteManager routeMgr = SGTRouteManager.getInstance();
        // Reloading on each resume picks up route changes made while another screen was in front.
        routeMgr.load();
        initAdapter();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopServices();
    }

    /**
     * Starts location and orientation services.
     */
    private void startServices() {
        GTMain.getInstance().addObserverToLMList(this);
        GTMain.getInstance().addObserverToSMList(this);
    }

    /**
     * Stops location and orientation services.
     */
    private void stopServices() {
        GTMain.getInstance().removeObserverFromLMList(this);
        GTMain.getInstance().removeObserverFromSMList(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;
        menu.clear();
        // The menu appears only with a selected row; otherwise a toast is shown and false keeps
        // the menu closed.
        if (mAdapter.getSelectedIndex() != -1) {
            getMenuInflater().inflate(R.menu.tripmanager, menu);
            result = true;
        } else {
            Toast.makeText(this, R.string.tripmanager_no_items_selected,
                    Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.Menu_TripManager_Details:
                // Details open only when the manager actually has a selected route.
                final GTRoute selRoute = SGTRouteManager.getInstance()
                        .getSelectedRoute();
                if (selRoute != null) {
                    startRouteDetailsActivity();
                }
                break;
            case R.id.Menu_TripManager_Delete:
                if (SGTRouteManager.getInstance().getSelectedRoute() != null) {
                    // Yes posts MESSAGE_DELETE_ROUTE to mHandler; No just closes the dialog.
                    final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    Message msg = Message.obtain();
                                    msg.setTarget(mHandler);
                                    msg.what = MESSAGE_DELETE_ROUTE;
                                    msg.sendToTarget();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }

                        }
                    };
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            this);
                    final Resources res = getResources();
                    builder.setMessage(res.getText(R.string.delroute_confirm))
                            .setPositiveButton(
                                    res.getText(R.string.deletion_confirm_yes),
                                    dialogClickListener)
                            .setNegativeButton(
                                    res.getText(R.string.deletion_confirm_no),
                                    dialogClickListener).show();
                }
                break;
            default:
                // Unhandled menu items go to the superclass.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onLocationChanged(final GTLocation aLocation) {
        // Set before the loop, so even a fix that yields no targets enables redraws in
        // onSensorChanged.
        mIsDirectionInitialized = true;

        final List<GTRoute> routes = SGTRouteManager.getInstance()
                .getRouteList();
        if (routes != null) {
            for (int i = 0; i < routes.size(); i++) {
                final GTRoute route = routes.get(i);
                // The route picks its target from the current location; a null target leaves that
                // route's previous bearing and views untouched.
                final GTLatLon loc = route.getTargetLocation(aLocation);
                if (loc != null) {
                    // direction (bearing)
                    mDirections[i] = (float) SGTUtils.bearing(
                            aLocation.getLatitudeD(),
                            aLocation.getLongitudeD(), loc.getLatitudeD(),
                            loc.getLongitudeD());

                    mDistance = SGTUtils.distance(
                            aLocation.getLatitudeD(),
                            aLocation.getLongitudeD(), loc.getLatitudeD(),
                            loc.getLongitudeD());

                    // Compass orientation is heading plus bearing: azimuth 90 gives mHeading -90,
                    // and with bearing 120 the compass is set to 30.
                    if (mIsHeadingInitialized) {
                        final GTMapCompassView compassView =
                                route.getCompassView();
                        if (compassView != null) {
                            compassView.setOrientation(mHeading
                                    + mDirections[i]);
                        }
                        final TextView distanceTextView =
                                route.getDistanceTextView();
                        if (distanceTextView != null) {
                            distanceTextView.setText(SGTUtils
                                    .getFormattedLength(this, SGTSettings
                                            .getInstance(), mDistance));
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
        // Expiry of the location service is handed to the shared expiry handling.
        SGTUtils.applicationExpired(this);
    }

    @Override
    public void onAccuracyChanged(Sensor aSensor, int aAccuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent aEvent) {
        // get the azimuth value (orientation[0]):
        mHeading = -aEvent.values[0];
        mIsHeadingInitialized = true;

        // only redraw the compasses on every 10th sensor event
        if ((mDrawCounter++) % 10 == 0 && mIsDirectionInitialized) {
            final List<GTRoute> routes = SGTRouteManager.getInstance()
                    .getRouteList();
            if (routes != null) {
                for (int i = 0; i < routes.size(); i++) {
                    final GTRoute route = routes.get(i);

                    final GTMapCompassView compassView = route.getCompassView();
                    if (compassView != null) {
                        compassView.setOrientation(mHeading + mDirections[i]);
                    }
                }
            }
        }

    }

    /** Deletes the selected Route. */
    private void delSelectedRoute() {
        if (SGTRouteManager.getInstance().getSelectedRoute() != null) {
            SGTRouteManager.getInstance().deleteSelectedRoute();
            // Rebuilding the adapter drops the deleted row and resizes mDirections to the shorter
            // list.
            initAdapter();
        }
    }

    /** Starts an activity with the details of the selected route. */
    private void startRouteDetailsActivity() {
        final Intent intent = new Intent();
        // Opens the details screen by explicit package and class name rather than through an
        // intent filter.
        intent.setClassName("com.lanvedex.outdoornavigation",
                "com.lanvedex.outdoornavigation.route.GTRouteDetailsActivity");
        startActivity(intent);
    }

    /**
     * Selects the route at the given index in the adapter and the route manager.
     * 
     * @param aPos The index to select, or -1 for none.
     */
    private void selectIndex(int aPos) {
        // Keeps the adapter's highlight and the manager's selection on the same index; -1 clears
        // both.
        mAdapter.setSelectedIndex(aPos);
        SGTRouteManager.getInstance().setSelectedRouteIndex(aPos);
    }
}
