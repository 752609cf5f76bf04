/*
 * Robolectric tests for routing from the Google map's long-press menu: choosing a start point and
 * an end point, routing from the current fix, and adding a POI. beeline runs before each test and
 * sets the beeline route type, so a found route is exactly the two points chosen. assertRouteShown
 * then checks both the route manager and the map: a navigated two-point route, its line, and the
 * start and end flags as the last two markers.
 */
package com.lanvedex.outdoornavigation.map.google;

import static com.lanvedex.outdoornavigation.map.google.GoogleMapKit.*;
import static org.junit.Assert.*;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTRouteType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleMapRoutingTest {
    /**
     * Controller of the screen opened by the current test, closed after each test.
     */
    private ActivityController<GTGoogleMapActivity> mScreen;

    @Before
    public void beeline() {
        // Beeline routing joins the two points with a straight line, so each route has exactly two
        // points and tests need not wait for a routing service.
        SGTSettings.getInstance().setRouteType(EGTRouteType.ROUTE_TYPE_BEELINE);
    }

    @After
    public void closeScreen() {
        close(mScreen);
    }

    @Test
    public void longPressSetsStartThenEndAndTheFoundRouteIsDrawnWithItsFlags() {
        mScreen = open(14);
        // longPress holds the map at a point and chooses the given item from the menu that
        // appears; a start point alone draws only its flag and makes no route.
        longPress(LAT, LON - 0.01, R.id.textsetasstartpoint);
        assertEquals(R.drawable.startpoint_flag, last(map().getMarkers()).getIcon().getResourceId());
        assertNull(SGTRouteManager.getInstance().getActiveRoute());

        // Adding the end point is what triggers the routing.
        longPress(LAT + 0.01, LON, R.id.textsetasendpoint);
        assertRouteShown(LAT, LON - 0.01, LAT + 0.01, LON);
        assertEquals("Route found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEndPointWithoutAStartPointRoutesFromTheFix() {
        mScreen = open(14);
        // Two fixes in a row, so that LAT, LON becomes the fix the route starts from.
        fix(LAT + 0.0002, LON, 0, 100);
        fix(LAT, LON, 0, 100);
        longPress(LAT + 0.01, LON, R.id.textsetasendpoint);
        assertRouteShown(LAT, LON, LAT + 0.01, LON);
    }

    @Test
    public void longPressAddPoiPutsAMyPoiMarkerThere() {
        mScreen = open(14);
        longPress(LAT + 0.003, LON + 0.004, R.id.textaddpoi);
        List<GTPoi> mine = SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.MY_POI);
        assertEquals(1, mine.size());
        Marker marker = last(map().getMarkers());
        // The new MY_POI is drawn as the newest marker, at the pressed point.
        assertAt(LAT + 0.003, LON + 0.004, marker.getPosition());
        assertSame(mine.get(0), GTGooglePOIManager.getItem(marker.getId()).getPoi());
    }

    /** The active, navigated route runs between the points, drawn as a line with both flags. */
    private static void assertRouteShown(double aLat1, double aLon1, double aLat2, double aLon2) {
        // idle lets the route search finish, and the map be redrawn, before anything is checked.
        idle();
        GTRoute route = SGTRouteManager.getInstance().getActiveRoute();
        assertTrue(SGTRouteManager.getInstance().isNavigation());
        assertEquals(2, route.getData().size());
        // The route is drawn as the newest line, running from the first point to the second.
        List<LatLng> line = last(lines());
        assertAt(aLat1, aLon1, line.get(0));
        assertAt(aLat2, aLon2, line.get(1));
        List<Marker> markers = map().getMarkers();
        // The start flag comes second to last and the end flag last, so they are the last two
        // markers.
        Marker start = markers.get(markers.size() - 2);
        assertEquals(R.drawable.startpoint_flag, start.getIcon().getResourceId());
        assertAt(aLat1, aLon1, start.getPosition());
        assertEquals(R.drawable.endpoint_flag, last(markers).getIcon().getResourceId());
        assertAt(aLat2, aLon2, last(markers).getPosition());
    }
}
