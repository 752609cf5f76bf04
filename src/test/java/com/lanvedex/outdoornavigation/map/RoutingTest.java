/*
 * Drives route planning on the map screen along its user paths. A long press opens a dialog whose
 * choices set the start or end flag or add a POI. Intents from the POI details, the rescue list
 * and the routing settings open the map with a search pending. Searches go to DirectionsServer or
 * GroundGuidanceServer, or for beeline join the flags with a two-point line. Results are read from
 * the route manager singleton, the toasts and the drawn window. Answers from background threads
 * are awaited with waitFor, and dialogs are found and tapped by the id of a view they hold.
 */
package com.lanvedex.outdoornavigation.map;

import static com.lanvedex.outdoornavigation.map.MapTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.AddOnsOwned;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTRouteType;
import com.lanvedex.outdoornavigation.common.EGTUnitType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.GTPoiSettingsActivity;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;
import com.lanvedex.outdoornavigation.settings.GTSettingsRoutingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.DirectionsServer;
import stubs.GroundGuidanceServer;

/** Route searches on the osmdroid map screen: the long-press dialog, the POI intents, the replan prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoutingTest {
    private static final double LAT = 47.5;
    private static final double LON = 19.25;

    /**
     * Stores the centre and zoom 15 before the screen starts, so the screen points of nearby
     * positions are predictable.
     */
    static GTMapActivity openMap() {
        SGTSettings.getInstance().setMapCenter(new GTLatLon(LAT, LON));
        SGTSettings.getInstance().setMapZoom(15);
        return openMapFromMainMenu().get();
    }

    /** Holds a finger on the map at the position until the long press fires (500 ms), then lifts it. */
    private static void longPress(GTLatLon aAt) throws InterruptedException {
        View mapView = SGTMapManager.getInstance().getMap().getMapView();
        // geoToScreen gives map-view coordinates, and the touch events use them directly because
        // they are sent to the map view itself.
        Point p = SGTMapManager.getInstance().getMap().geoToScreen(aAt);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // The finger is lifted only once the dialog with the end-point choice shows, so it is
        // still down when the long press fires. The wait is bounded by waitFor's timeout.
        waitFor(() -> dialogWith(R.id.textsetasendpoint) != null);
        // The up comes 700 ms after the down, past the 500 ms long-press time.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** The showing dialog that holds the view, or null. */
    static Dialog dialogWith(int aId) {
        // The shown-dialog list also holds dialogs already dismissed, so only ones still showing
        // are considered, and the first match wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(aId) != null) {
                return d;
            }
        }
        return null;
    }

    /** Taps one of the choices of the showing dialog that holds it. */
    static void choose(int aId) {
        Dialog dialog = dialogWith(aId);
        // This throws if no showing dialog holds the view.
        dialog.findViewById(aId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each choice must close its dialog.
        assertFalse(dialog.isShowing());
    }

    static void waitFor(BooleanSupplier aCondition) throws InterruptedException {
        // Runs up to 1000 checks with a 10 ms sleep each, about 10 s of real time. The main looper
        // is idled on each pass so that results posted from background threads get delivered.
        for (int i = 0; !aCondition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertAt(double aLat, double aLon, GTLatLon aPoint, double aDelta) {
        assertEquals(aLat, aPoint.getLatitudeD(), aDelta);
        assertEquals(aLon, aPoint.getLongitudeD(), aDelta);
    }

    /** The dashed blue route line runs between the two positions (blue in 8 or more of 30 spots along it, a few hidden by the map cross). */
    private static void assertBlueLine(GTMapActivity aMap, GTLatLon aFrom, GTLatLon aTo) {
        Bitmap screen = draw(aMap);
        Point a = windowPoint(aFrom);
        Point b = windowPoint(aTo);
        int blue = 0;
        for (int i = 5; i < 35; i++) {
            // The integer steps i/40 for i from 5 to 34 keep the spots between 12.5% and 85% of
            // the way, clear of both ends. For example, with a.x = 100 and b.x = 500, i = 5 gives
            // x = 150.
            int x = a.x + (b.x - a.x) * i / 40;
            int y = a.y + (b.y - a.y) * i / 40;
            boolean found = false;
            // A 3×3 block around each spot allows for a pixel of rounding in where the line falls.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    found |= screen.getPixel(x + dx, y + dy) == 0xFF0000FF;
                }
            }
            blue += found ? 1 : 0;
        }
        assertTrue("blue spots: " + blue, blue >= 8);
    }

    @Test
    public void longPressEndPointRoutesFromTheFixAndDrawsTheActiveRoute() throws Exception {
        DirectionsServer.start();
        GTMapActivity map = openMap();
        // Only an end point is chosen, so the latest fix, at the centre, becomes the start.
        fix(LAT + 0.0002, LON, 0, 100);
        fix(LAT, LON, 0, 100);
        GTLatLon target = new GTLatLon(LAT - 0.002, LON + 0.003);
        longPress(target);
        choose(R.id.textsetasendpoint);

        SGTRouteManager routes = SGTRouteManager.getInstance();
        waitFor(() -> routes.getActiveRoute() != null);
        // The start flag equals the fix exactly, hence the tight 1e-6 tolerance. The end flag
        // comes from a screen press, so it matches only to 0.0001°.
        assertAt(LAT, LON, routes.getStartFlag(), 1e-6);
        assertAt(target.getLatitudeD(), target.getLongitudeD(), routes.getEndFlag(), 0.0001);
        // With no route type set by this test, the request carries mode=walking.
        assertTrue(DirectionsServer.requests().get(0).contains("mode=walking"));
        List<GTAddress> points = routes.getActiveRoute().getData();
        // The route holds exactly the points DirectionsServer returns, running from the fix to the
        // end flag.
        assertEquals(DirectionsServer.POINTS, points.size());
        assertAt(LAT, LON, points.get(0), 1e-5);
        assertAt(routes.getEndFlag().getLatitudeD(), routes.getEndFlag().getLongitudeD(), points.get(points.size() - 1), 1e-5);
        // Finding the route also turns navigation on and shows the route_found toast.
        assertTrue(routes.isNavigation());
        assertEquals(map.getString(R.string.route_found), ShadowToast.getTextOfLatestToast());

        // The blue route line is drawn between the flags.
        assertBlueLine(map, points.get(0), points.get(4));
    }

    @Test
    public void longPressStartPointWaitsForTheEndPointThenRoutesBetweenThem() throws Exception {
        DirectionsServer.start();
        // Car routing asks with mode=driving.
        SGTSettings.getInstance().setRouteType(EGTRouteType.ROUTE_TYPE_CAR);
        openMap();
        GTLatLon start = new GTLatLon(LAT + 0.002, LON - 0.002);
        longPress(start);
        choose(R.id.textsetasstartpoint);
        SGTRouteManager routes = SGTRouteManager.getInstance();
        // Setting a start point alone stores the flag and sends no request.
        assertAt(start.getLatitudeD(), start.getLongitudeD(), routes.getStartFlag(), 0.0001);
        assertTrue(DirectionsServer.requests().isEmpty());

        longPress(new GTLatLon(LAT - 0.002, LON + 0.002));
        choose(R.id.textsetasendpoint);
        waitFor(() -> routes.getActiveRoute() != null);
        String query = DirectionsServer.requests().get(0);
        assertTrue(query, query.contains("mode=driving"));
        // This test gives no fix, so the route begins at the chosen start flag.
        assertAt(routes.getStartFlag().getLatitudeD(), routes.getStartFlag().getLongitudeD(),
                routes.getActiveRoute().getData().get(0), 1e-5);
    }

    @Test
    public void beelineRouteTypeJoinsTheFlagsWithoutAskingTheServer() throws Exception {
        DirectionsServer.start();
        // Beeline routing yields exactly two points at the flags and makes no server request.
        SGTSettings.getInstance().setRouteType(EGTRouteType.ROUTE_TYPE_BEELINE);
        openMap();
        longPress(new GTLatLon(LAT + 0.002, LON));
        choose(R.id.textsetasstartpoint);
        longPress(new GTLatLon(LAT - 0.002, LON + 0.001));
        choose(R.id.textsetasendpoint);
        SGTRouteManager routes = SGTRouteManager.getInstance();
        waitFor(() -> routes.getActiveRoute() != null);
        List<GTAddress> points = routes.getActiveRoute().getData();
        assertEquals(2, points.size());
        assertAt(routes.getStartFlag().getLatitudeD(), routes.getStartFlag().getLongitudeD(), points.get(0), 1e-6);
        assertAt(routes.getEndFlag().getLatitudeD(), routes.getEndFlag().getLongitudeD(), points.get(1), 1e-6);
        assertTrue(DirectionsServer.requests().isEmpty());
    }

    @Test
    public void beelineFromTheFixShowsTheDistanceToGo() throws Exception {
        SGTSettings.getInstance().setRouteType(EGTRouteType.ROUTE_TYPE_BEELINE);
        SGTSettings.getInstance().setUnitLengthType(EGTUnitType.Unit_Type_Metric);
        GTMapActivity map = openMap();
        fix(LAT + 0.0002, LON, 0, 100);
        fix(LAT + 0.0001, LON, 0, 100);
        longPress(new GTLatLon(LAT - 0.0014, LON));
        choose(R.id.textsetasendpoint);
        // A further fix, given after the beeline exists, comes before the distance field is read.
        fix(LAT, LON, 0, 100);
        assertEquals("157 m", ((TextView) map.findViewById(R.id.textViewDistance)).getText().toString());
    }

    @Test
    public void refusedSearchShowsTheToastOfItsCode() throws Exception {
        DirectionsServer.start();
        GTMapActivity map = openMap();
        longPress(new GTLatLon(LAT + 0.002, LON));
        choose(R.id.textsetasstartpoint);
        // Each DirectionsServer status is paired with the toast text expected for it.
        // OVER_QUERY_LIMIT gets the generic message with the status code appended.
        String[][] answers = {
            {"ZERO_RESULTS", map.getString(R.string.route_not_found_no_map_data)},
            {"MAX_ROUTE_LENGTH_EXCEEDED", map.getString(R.string.route_not_found_exceed_10km)},
            {"OVER_QUERY_LIMIT", map.getString(R.string.route_not_found) + ". OVER_QUERY_LIMIT"},
        };
        try {
            for (String[] answer : answers) {
                // The answer status is chosen per search through a system property. It is cleared
                // in finally, so later tests get normal answers even if an assertion fails here.
                System.setProperty("stubs.directions.status", answer[0]);
                // Clearing the toasts lets waitFor see only the toast from this search.
                ShadowToast.reset();
                longPress(new GTLatLon(LAT - 0.002, LON));
                choose(R.id.textsetasendpoint);
                waitFor(() -> ShadowToast.getLatestToast() != null);
                assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
            }
        } finally {
            System.clearProperty("stubs.directions.status");
        }
        // Refused searches leave no active route. The start point alone sent nothing, so each of
        // the three end points made one request.
        assertNull(SGTRouteManager.getInstance().getActiveRoute());
        assertEquals(3, DirectionsServer.requests().size());
    }

    @Test
    public void longPressAddPoiAddsMyPoiAtThatSpot() throws Exception {
        GTMapActivity map = openMap();
        GTLatLon spot = new GTLatLon(LAT + 0.001, LON + 0.001);
        longPress(spot);
        // Add POI creates one MY_POI at the pressed spot and sets no route flag.
        choose(R.id.textaddpoi);
        List<GTPoi> pois = SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.MY_POI);
        assertEquals(1, pois.size());
        assertEquals(GTPoi.EGTPoiType.MY_POI, pois.get(0).getType());
        assertAt(spot.getLatitudeD(), spot.getLongitudeD(), pois.get(0).getLocation(), 0.0001);
        assertNull(SGTRouteManager.getInstance().getEndFlag());
    }

    @Test
    public void terrainRoutingWithTheAddOnAsksGroundGuidanceWhichRefusesOver10Km() throws Exception {
        // Owning the advanced-terrain add-on sends terrain searches to GroundGuidanceServer.
        AddOnsOwned.own(GTDBaseHandler.mAdvancedTerrain);
        GroundGuidanceServer.start();
        SGTSettings.getInstance().setRouteType(EGTRouteType.ROUTE_TYPE_TERRAIN);
        GTMapActivity map = openMap();
        // The fix is 11 km north: the missing start point is filled with it.
        fix(LAT + 0.1002, LON, 0, 100);
        fix(LAT + 0.1, LON, 0, 100);
        longPress(new GTLatLon(LAT - 0.002, LON + 0.002));
        choose(R.id.textsetasendpoint);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(map.getString(R.string.route_not_found_exceed_10km), ShadowToast.getTextOfLatestToast());

        // A start point about 0.004° from the end in each direction then gives a short route,
        // which is the second request to the server.
        longPress(new GTLatLon(LAT + 0.002, LON - 0.002));
        choose(R.id.textsetasstartpoint);
        SGTRouteManager routes = SGTRouteManager.getInstance();
        waitFor(() -> routes.getActiveRoute() != null);
        List<GTAddress> points = routes.getActiveRoute().getData();
        assertEquals(GroundGuidanceServer.POINTS, points.size());
        assertAt(routes.getStartFlag().getLatitudeD(), routes.getStartFlag().getLongitudeD(), points.get(0), 1e-5);
        assertAt(routes.getEndFlag().getLatitudeD(), routes.getEndFlag().getLongitudeD(), points.get(points.size() - 1), 1e-5);
        assertEquals(2, GroundGuidanceServer.requests().size());
    }

    @Test
    public void terrainWithoutTheAddOnSearchesAWalkingRoute() throws Exception {
        DirectionsServer.start();
        // Without the add-on, terrain falls back to a walking search and the stored route type
        // becomes pedestrian.
        SGTSettings.getInstance().setRouteType(EGTRouteType.ROUTE_TYPE_TERRAIN);
        openMap();
        longPress(new GTLatLon(LAT + 0.002, LON));
        choose(R.id.textsetasstartpoint);
        longPress(new GTLatLon(LAT - 0.002, LON));
        choose(R.id.textsetasendpoint);
        waitFor(() -> SGTRouteManager.getInstance().getActiveRoute() != null);
        assertTrue(DirectionsServer.requests().get(0).contains("mode=walking"));
        assertEquals(EGTRouteType.ROUTE_TYPE_PEDESTRIAN, SGTSettings.getInstance().getRouteType());
    }

    @Test
    public void goInPoiDetailsOpensTheMapWithARouteToThePoi() throws Exception {
        DirectionsServer.start();
        GTPoi poi = new GTPoi();
        poi.setName("Spring");
        poi.setType(GTPoi.EGTPoiType.MY_POI);
        poi.setLocation(new GTLocation(new GTLatLon(LAT - 0.003, LON + 0.002)));
        SGTPoiManager pois = SGTPoiManager.getInstance();
        pois.addPoi(GTPoi.EGTPoiType.MY_POI, poi);
        // Selected and opened as the map's tap on it does.
        pois.setSelectedPoiType(GTPoi.EGTPoiType.MY_POI);
        pois.setSelectedPoiIndex(0);
        SGTSettings.getInstance().setPoiDetailsFromMap(true);
        GTPoiSettingsActivity details = Robolectric.buildActivity(GTPoiSettingsActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), GTPoiSettingsActivity.class.getName())).setup().get();
        // The fixes come after the details screen opens but before Go, and the route below starts
        // at the last of them.
        fix(LAT + 0.0002, LON, 0, 100);
        fix(LAT, LON, 0, 100);
        shadowOf(details).clickMenuItem(R.id.Menu_Go);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(GTMapActivity.ACTION_POI_ROUTE_SEARCH, intent.getAction());
        // Opening the map with the started intent runs the search from the fix to the POI.
        Robolectric.buildActivity(GTMapActivity.class, intent).setup();

        SGTRouteManager routes = SGTRouteManager.getInstance();
        waitFor(() -> routes.getActiveRoute() != null);
        List<GTAddress> points = routes.getActiveRoute().getData();
        assertEquals(DirectionsServer.POINTS, points.size());
        assertAt(LAT, LON, points.get(0), 1e-5);
        assertAt(LAT - 0.003, LON + 0.002, points.get(points.size() - 1), 1e-5);
        assertTrue(routes.isNavigation());
    }

    @Test
    public void beelineFromTheRescueListDrawsTheTwoPointLineToThePoi() throws Exception {
        // The fixes are fed before any map exists, and the beeline below starts at the last of
        // them.
        fix(LAT + 0.0002, LON, 0, 100);
        fix(LAT, LON, 0, 100);
        // The rescue list keeps the chosen POI as the only, selected rescue POI and opens the map.
        GTPoi poi = new GTPoi();
        poi.setName("Shelter");
        poi.setType(GTPoi.EGTPoiType.RESCUE_POI);
        poi.setLocation(new GTLocation(new GTLatLon(LAT + 0.004, LON + 0.006)));
        List<GTPoi> rescue = new ArrayList<>();
        rescue.add(poi);
        SGTPoiManager pois = SGTPoiManager.getInstance();
        pois.setPoiList(GTPoi.EGTPoiType.RESCUE_POI, rescue);
        pois.setSelectedPoiType(GTPoi.EGTPoiType.RESCUE_POI);
        pois.setSelectedPoiIndex(0);
        // The map is built from an intent with action poi_beeline. The two-point route exists as
        // soon as setup returns, without any wait.
        Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setAction("poi_beeline")
                .setClassName("com.lanvedex.outdoornavigation", GTMapActivity.class.getName());
        GTMapActivity map = Robolectric.buildActivity(GTMapActivity.class, intent).setup().get();

        List<GTAddress> points = SGTRouteManager.getInstance().getActiveRoute().getData();
        assertEquals(2, points.size());
        assertAt(LAT, LON, points.get(0), 1e-5);
        assertAt(LAT + 0.004, LON + 0.006, points.get(1), 1e-5);
        // Opening the beeline also switches the rescue POI layer on.
        assertTrue(SGTSettings.getInstance().isLayersRescuePois());
        assertBlueLine(map, points.get(0), points.get(1));
    }

    @Test
    public void poiRouteSearchIsNotRepeatedWhenTheMapResumes() throws Exception {
        SGTSettings.getInstance().setRouteType(EGTRouteType.ROUTE_TYPE_BEELINE);
        SGTRouteManager routes = SGTRouteManager.getInstance();
        // The flags are set directly and the type is beeline, so the POI search needs no server.
        routes.setStartFlag(new GTLatLon(LAT, LON));
        routes.setEndFlag(new GTLatLon(LAT - 0.003, LON + 0.002));
        Intent intent = new Intent(GTMapActivity.ACTION_POI_ROUTE_SEARCH)
                .setClassName(RuntimeEnvironment.getApplication(), GTMapActivity.class.getName());
        ActivityController<GTMapActivity> map = Robolectric.buildActivity(GTMapActivity.class, intent).setup();
        waitFor(() -> routes.getActiveRoute() != null);
        // A pause and resume must not run the intent's search again; a single route in the list
        // shows it did not.
        map.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, routes.getRouteList().size());
    }

    @Test
    public void newRouteTypeInRouteSettingsOffersToReplanOnReturnToTheMap() throws Exception {
        DirectionsServer.start();
        SGTRouteManager routes = SGTRouteManager.getInstance();
        routes.setStartFlag(new GTLatLon(LAT + 0.002, LON));
        routes.setEndFlag(new GTLatLon(LAT - 0.002, LON));
        GTMapActivity map = openMap();
        // Map options and then route settings start the routing settings screen.
        shadowOf(map).clickMenuItem(R.id.Menu_Map_Options);
        choose(R.id.textroutesettings);
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(GTSettingsRoutingActivity.class.getName(), intent.getComponent().getClassName());
        GTSettingsRoutingActivity settings = Robolectric.buildActivity(GTSettingsRoutingActivity.class, intent).setup().get();
        // Bicycle is picked and back is pressed, and leaving the settings starts the map again
        // with a new intent.
        settings.findViewById(R.id.routingTypeBicycle).performClick();
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(GTMapActivity.class.getName(), intent.getComponent().getClassName());

        map = Robolectric.buildActivity(GTMapActivity.class, intent).setup().get();
        // On the new map, the changed type brings up a confirm dialog. Accepting it searches
        // between the existing flags with mode=bicycling.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.settings_routingType_Confirm), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> routes.getActiveRoute() != null);
        assertTrue(DirectionsServer.requests().get(0).contains("mode=bicycling"));
        // Asked once only.
        Robolectric.buildActivity(GTMapActivity.class, intent).setup();
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void stopNavigationAfterTwoSearchesLeavesNoRoute() throws Exception {
        DirectionsServer.start();
        GTMapActivity map = openMap();
        fix(LAT, LON, 0, 100);
        SGTRouteManager routes = SGTRouteManager.getInstance();
        // Two end points, 0.001° and 0.002° south, each add one route. The wait is on the list
        // length, so each search is seen to finish before the next.
        for (int i = 1; i <= 2; i++) {
            longPress(new GTLatLon(LAT - 0.001 * i, LON + 0.002));
            choose(R.id.textsetasendpoint);
            final int found = i;
            waitFor(() -> routes.getRouteList() != null && routes.getRouteList().size() == found);
        }
        shadowOf(map).clickMenuItem(R.id.Menu_Map_Options);
        // Stop navigation asks for confirmation. After the positive button, navigation is off and
        // no active route remains.
        choose(R.id.textstopnavigation);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(routes.isNavigation());
        assertNull(routes.getActiveRoute());
    }
}
