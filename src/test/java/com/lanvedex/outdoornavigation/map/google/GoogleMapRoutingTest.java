package com.lanvedex.outdoornavigation.map.google;

import static com.lanvedex.outdoornavigation.map.google.GoogleMapKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTRouteType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTLatLon;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleMapRoutingTest {
    private ActivityController<GTGoogleMapActivity> mScreen;

    @Before
    public void beeline() {
        SGTSettings.getInstance().setRouteType(EGTRouteType.ROUTE_TYPE_BEELINE);
    }

    @After
    public void closeScreen() {
        close(mScreen);
    }

    @Test
    public void longPressSetsStartThenEndAndTheFoundRouteIsDrawnWithItsFlags() {
        mScreen = open(14);
        longPress(LAT, LON - 0.01, R.id.textsetasstartpoint);
        assertEquals(R.drawable.startpoint_flag, last(map().getMarkers()).getIcon().getResourceId());
        assertNull(SGTRouteManager.getInstance().getActiveRoute());

        longPress(LAT + 0.01, LON, R.id.textsetasendpoint);
        assertRouteShown(LAT, LON - 0.01, LAT + 0.01, LON);
        assertEquals("Route found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEndPointWithoutAStartPointRoutesFromTheFix() {
        mScreen = open(14);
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
        assertAt(LAT + 0.003, LON + 0.004, marker.getPosition());
        assertSame(mine.get(0), GTGooglePOIManager.getItem(marker.getId()).getPoi());
    }

    @Test
    public void drawnStrokeIsSimplifiedIntoAWalkingRouteThatOkMakesActive() {
        mScreen = open(14);
        GTGoogleMapActivity screen = mScreen.get();
        option(screen, R.id.textdrawroute);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.drawRoutePanel).getVisibility());
        Projection projection = map().getProjection();
        LatLng[] corners = {projection.fromScreenLocation(new Point(40, 100)),
                projection.fromScreenLocation(new Point(200, 100)), projection.fromScreenLocation(new Point(200, 300))};
        stroke(screen, lShape());
        assertEquals(List.of(corners), last(lines()));

        screen.findViewById(R.id.btnDrawRouteOk).performClick();
        GTRoute route = SGTRouteManager.getInstance().getActiveRoute();
        assertEquals("WALKING", route.getType());
        assertEquals(3, route.getData().size());
        for (int i = 0; i < 3; i++) {
            assertAt(corners[i].latitude, corners[i].longitude, latLng(route.getData().get(i)));
        }
        assertTrue(SGTRouteManager.getInstance().isNavigation());
        assertAt(corners[0].latitude, corners[0].longitude, latLng(SGTRouteManager.getInstance().getStartFlag()));
        assertAt(corners[2].latitude, corners[2].longitude, latLng(SGTRouteManager.getInstance().getEndFlag()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout1).getVisibility());
        List<Marker> markers = map().getMarkers();
        assertAt(corners[0].latitude, corners[0].longitude, markers.get(markers.size() - 2).getPosition());
        assertAt(corners[2].latitude, corners[2].longitude, last(markers).getPosition());
    }

    /** Window pixels of an L: right along y = 100, then down along x = 200, 10 px apart. */
    private static float[] lShape() {
        float[] xys = new float[2 * 37];
        for (int i = 0; i < 37; i++) {
            xys[2 * i] = i <= 16 ? 40 + 10 * i : 200;
            xys[2 * i + 1] = i <= 16 ? 100 : 100 + 10 * (i - 16);
        }
        return xys;
    }

    /** The map menu's Options, then the option with the text aId. */
    private static void option(GTGoogleMapActivity aScreen, int aId) {
        shadowOf(aScreen).clickMenuItem(R.id.Menu_Map_Options);
        ShadowDialog.getLatestDialog().findViewById(aId).performClick();
        idle();
    }

    /** The active, navigated route runs between the points, drawn as a line with both flags. */
    private static void assertRouteShown(double aLat1, double aLon1, double aLat2, double aLon2) {
        idle();
        GTRoute route = SGTRouteManager.getInstance().getActiveRoute();
        assertTrue(SGTRouteManager.getInstance().isNavigation());
        assertEquals(2, route.getData().size());
        List<LatLng> line = last(lines());
        assertAt(aLat1, aLon1, line.get(0));
        assertAt(aLat2, aLon2, line.get(1));
        List<Marker> markers = map().getMarkers();
        Marker start = markers.get(markers.size() - 2);
        assertEquals(R.drawable.startpoint_flag, start.getIcon().getResourceId());
        assertAt(aLat1, aLon1, start.getPosition());
        assertEquals(R.drawable.endpoint_flag, last(markers).getIcon().getResourceId());
        assertAt(aLat2, aLon2, last(markers).getPosition());
    }

    private static LatLng latLng(GTLatLon aPoint) {
        return new LatLng(aPoint.getLatitudeD(), aPoint.getLongitudeD());
    }

    private static <T> T last(List<T> aList) {
        return aList.get(aList.size() - 1);
    }
}
