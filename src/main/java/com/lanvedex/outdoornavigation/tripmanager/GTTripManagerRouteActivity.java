/*
 * Shows the stored routes as a list tab where the user can select, reverse, inspect, delete or
 * start navigating a route, and keeps a compass arrow and distance label for each route updated
 * from location and sensor callbacks. Routes come from the shared route manager, which is reloaded
 * in onCreate and onResume. Each reload rebuilds the list adapter and the mDirections array, which
 * follows the order of the manager's route list. Location and sensor observers are registered in
 * onStart and removed in onStop. A location fix gives each route's bearing and distance, a sensor
 * event gives the device heading, and the two are added to turn the compass views.
 */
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

/**
 * The route tab
 */
public class GTTripManagerRouteActivity extends AGTActivity implements IGTSensorObserver, IGTLocationObserver {

    /**
     * Message code that mHandler reacts to; any other code is ignored.
     */
    private static final int MESSAGE_DELETE_ROUTE = 501;

    private TextView mTextViewActiveRouteName;
    private ListView mListView;
    private GTRouteListAdapter mAdapter;

    private Button mButtonReverse;
    private Button mButtonGo;

    private boolean mIsDirectionInitialized = false;
    /**
     * Bearing in degrees to each route's target, indexed like the route manager's list; sized in
     * initAdapter and filled in onLocationChanged.
     */
    private float mDirections[];
    /**
     * Negated first sensor value from the latest sensor event; it is added to each route's bearing
     * to turn its compass view.
     */
    private float mHeading;
    private boolean mIsHeadingInitialized = false;
    /**
     * Counts every sensor event, including those before the first location fix, so that compass
     * redraws are limited to every tenth event.
     */
    private int mDrawCounter = 0;

    /**
     * Holds only the distance to the most recently processed route; each route's label is set from
     * it within the same loop pass.
     */
    private double mDistance;

    /**
     * Runs the route deletion that the confirmation dialog requests, so the dialog listener only
     * posts a message and does not delete directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message aMsg) {
            if (aMsg.what == MESSAGE_DELETE_ROUTE) {
                delSelectedRoute();
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout must be set before initViews, because findViewById returns views only from
        // the set layout.
        setContentView(R.layout.tripmanager_route_tab);

        // load the stored routes
        SGTRouteManager routeMgr = SGTRouteManager.getInstance();
        // Routes are loaded before initViews so that initAdapter can size mDirections from the
        // current route list.
        routeMgr.load();

        initViews();
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        Logger.d("-> GTTripManagerRouteActivity.initViews()");
        mTextViewActiveRouteName = (TextView) findViewById(R.id.textViewActiveRouteName);

        mButtonReverse = (Button) findViewById(R.id.btnReverse);
        mButtonReverse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Reverses the active route in place and then rebuilds the adapter so the list
                // shows the new order; nothing happens when no route is active.
                GTRoute activeRoute = SGTRouteManager.getInstance().getActiveRoute(); // TODO: Active == selected ??
                if (activeRoute != null) {
                    activeRoute.reverse();
                    initAdapter();
                }
            }

        });

        mButtonGo = (Button) findViewById(R.id.btnGo);
        mButtonGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                GTRoute activeRoute = SGTRouteManager.getInstance().getActiveRoute(); // TODO: Active == selected ??
                if (activeRoute != null) {
                    // Navigation is switched on before the map screen starts, and this tab is then
                    // finished, so Back does not return to it.
                    SGTRouteManager.getInstance().setNavigation(true);
                    startMapActivity();
                    finish();
                }
            }

        });

        mListView = (ListView) findViewById(R.id.ListViewRoutes);
        // A long press first stores the selection in both the adapter and the route manager, then
        // opens the details screen; returning true consumes the press so no ordinary click
        // follows.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(final AdapterView<?> arg0, final View arg1, final int aPos, final long arg3) {
                Logger.d("-> GTTripManagerRouteActivity.initViews() onItemLongClick()");

                // select & redraw
                selectIndex(aPos);

                // display route details
                startRouteDetailsActivity();

                mListView.invalidateViews();
                Logger.d("<- GTTripManagerRouteActivity.initViews() onItemLongClick()");
                return true;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> arg0, final View arg1, final int aPos, final long arg3) {
                Logger.d("-> GTTripManagerRouteActivity.initViews() onItemClick()");

                // select & redraw
                selectIndex(aPos);

                mListView.invalidateViews();
                Logger.d("<- GTTripManagerRouteActivity.initViews() onItemClick()");
            }
        });

        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int aPos, final long arg3) {
                Logger.d("-> GTTripManagerRouteActivity.initViews() onItemSelected()");

                // select & redraw
                selectIndex(aPos);

                mListView.invalidateViews();
                Logger.d("<- GTTripManagerRouteActivity.initViews() onItemSelected()");
            }

            @Override
            public void onNothingSelected(final AdapterView<?> arg0) {
                // Index -1 means no selection, which also makes onPrepareOptionsMenu show a toast
                // instead of the menu.
                Logger.d("-> GTTripManagerRouteActivity.initViews() onNothingSelected()");

                // select & redraw
                selectIndex(-1);

                mListView.invalidateViews();
                Logger.d("<- GTTripManagerRouteActivity.initViews() onNothingSelected()");
            }

        });

        // selector drawable used to highlight the selected row
        mListView.setSelector(R.drawable.tab_selected);

        initAdapter();

        Logger.d("<- GTTripManagerRouteActivity.initViews()");
    }

    /**
     * Builds a new adapter on every call, so the list reflects the route manager's current routes.
     * mDirections is reallocated to one zero-filled entry per route, which discards earlier
     * bearings until the next location fix; it stays unchanged when the list is null.
     */
    private void initAdapter() {
        Logger.d("-> GTTripManagerRouteActivity.initViews()");
        mAdapter = new GTRouteListAdapter(this);
        mListView.setAdapter(mAdapter);

        SGTRouteManager routeMgr = SGTRouteManager.getInstance();
        List<GTRoute> routes = routeMgr.getRouteList();
        if (routes != null) {
            mDirections = new float[routes.size()];
        }

        Logger.d("<- GTTripManagerRouteActivity.initViews()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with removal in onStop, so this tab gets location and sensor
        // updates only while it is started.
        startServices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh the route (to have the current name, if updated)
        SGTRouteManager.getInstance().load();

        GTRoute activeRoute = SGTRouteManager.getInstance().getActiveRoute(); // TODO: Active == selected ??
        if (activeRoute != null) {
            mTextViewActiveRouteName.setText(activeRoute.getName());
        } else {
            mTextViewActiveRouteName.setText(R.string.trip_manager_route_none);
        }

        initAdapter();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopServices();
    }

    private void startServices() {
        GTMain.getInstance().addObserverToLMList(this);
        GTMain.getInstance().addObserverToSMList(this);
    }

    private void stopServices() {
        GTMain.getInstance().removeObserverFromLMList(this);
        GTMain.getInstance().removeObserverFromSMList(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        boolean doShowMenu = false;
        menu.clear();
        // The menu is offered only while a row is selected; returning false stops it from showing,
        // and a toast explains why.
        if (mAdapter.getSelectedIndex() != -1) {
            getMenuInflater().inflate(R.menu.tripmanager, menu);
            doShowMenu = true;
        } else {
            Toast.makeText(this, R.string.tripmanager_no_items_selected, Toast.LENGTH_SHORT).show();
        }

        return doShowMenu;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.Menu_TripManager_Details:
                if (SGTRouteManager.getInstance().getSelectedRoute() != null) {
                    startRouteDetailsActivity();
                }
                break;

            case R.id.Menu_TripManager_Delete:
                // Deletion needs a selected route and a confirmation; only the positive button
                // posts MESSAGE_DELETE_ROUTE to mHandler.
                if (SGTRouteManager.getInstance().getSelectedRoute() != null) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    Message msg = Message.obtain();
                                    msg.setTarget(mHandler);
                                    msg.what = MESSAGE_DELETE_ROUTE;
                                    msg.sendToTarget();
                                    break;
                                }

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // no action
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    Resources res = getResources();
                    builder.setMessage(res.getText(R.string.delroute_confirm))
                            .setPositiveButton(res.getText(R.string.deletion_confirm_yes), dialogClickListener)
                            .setNegativeButton(res.getText(R.string.deletion_confirm_no), dialogClickListener).show();
                }
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    /**
     * For each route with a target for this fix, stores the bearing and distance from the fix to
     * that target. The compass view and distance label are updated only after a sensor event has
     * set the heading. For example, heading -90 and bearing 30 give an orientation of -60.
     * mIsDirectionInitialized is set even when no route has a target, so sensor redraws then use
     * the zero bearings left by initAdapter.
     */
    public void onLocationChanged(final GTLocation aLocation) {
        mIsDirectionInitialized = true;
        SGTRouteManager mgr = SGTRouteManager.getInstance();
        List<GTRoute> routes = mgr.getRouteList();
        if (routes != null) {
            for (int i = 0; i < routes.size(); i++) {
                GTRoute route = routes.get(i);
                GTLatLon loc = route.getTargetLocation(aLocation);
                if (loc != null) {
                    mDirections[i] = (float) SGTUtils.bearing(aLocation.getLatitudeD(), aLocation.getLongitudeD(),
                            loc.getLatitudeD(), loc.getLongitudeD());
                    mDistance = SGTUtils.distance(aLocation.getLatitudeD(), aLocation.getLongitudeD(),
                            loc.getLatitudeD(), loc.getLongitudeD());
                    if (mIsHeadingInitialized) {
                        GTMapCompassView compassView = route.getCompassView();
                        if (compassView != null) {
                            compassView.setOrientation(mHeading + mDirections[i]);
                        }
                        TextView distanceTextView = route.getDistanceTextView();
                        if (distanceTextView != null) {
                            distanceTextView.setText(SGTUtils.getFormattedLength(this, SGTSettings.getInstance(),
                                    mDistance));
                        }
                    }
                }
            }
        }
    }

    public void onLocationLost() {

    }

    public void onLocationExpired() {
        SGTUtils.applicationExpired(this);
    }

    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {

    }

    public void onSensorChanged(final SensorEvent aEvent) {
        mHeading = -aEvent.values[0];
        mIsHeadingInitialized = true;

        // The post-increment tests the old value, so events 1, 11, 21 and so on redraw, and only
        // after a location fix; updates between redraws only refresh mHeading.
        if ((mDrawCounter++ % 10 == 0) && mIsDirectionInitialized) {
            SGTRouteManager mgr = SGTRouteManager.getInstance();
            List<GTRoute> routes = mgr.getRouteList();
            if (routes != null) {
                for (int i = 0; i < routes.size(); i++) {
                    GTRoute route = routes.get(i);
                    GTMapCompassView compassView = route.getCompassView();
                    if (compassView != null) {
                        compassView.setOrientation(mHeading + mDirections[i]);
                    }
                }
            }
        }
    }

    private void delSelectedRoute() {
        if (SGTRouteManager.getInstance().getSelectedRoute() != null) {
            SGTRouteManager.getInstance().deleteSelectedRoute();
            // The adapter is rebuilt so the deleted row disappears and mDirections matches the
            // shorter list.
            initAdapter();
        }
    }

    private void startRouteDetailsActivity() {
        Intent i = new Intent();
        // Explicit intent by package and class name; no extras are passed.
        i.setClassName("com.lanvedex.outdoornavigation",
                "com.lanvedex.outdoornavigation.route.GTRouteDetailsActivity");
        startActivity(i);
    }

    /**
     * Keeps the adapter's highlighted row and the route manager's selected index in step; the menu
     * and delete actions read the selection from the manager.
     */
    private void selectIndex(final int aPos) {
        mAdapter.setSelectedIndex(aPos);
        SGTRouteManager.getInstance().setSelectedRouteIndex(aPos);
    }

    private void startMapActivity() {
        Intent i = new Intent();
        i.setClassName("com.lanvedex.outdoornavigation",
                "com.lanvedex.outdoornavigation.map.GTMapActivity");
        startActivity(i);
    }
}
