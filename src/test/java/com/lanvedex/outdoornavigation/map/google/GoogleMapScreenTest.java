package com.lanvedex.outdoornavigation.map.google;

import static com.lanvedex.outdoornavigation.map.google.GoogleMapKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;

import com.google.android.gms.maps.model.LatLng;
import com.lanvedex.outdoornavigation.map.download.GTMapArea;
import com.lanvedex.outdoornavigation.map.download.SGTMapDownloadManager;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;
import com.lanvedex.outdoornavigation.tripmanager.TripTestSupport;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleMapScreenTest {
    private ActivityController<GTGoogleMapActivity> mScreen;

    @After
    public void closeScreen() {
        if (mScreen != null) {
            mScreen.pause().stop().destroy();
        }
    }

    @Test
    public void cameraStartsAtTheStoredCentreAndAZoomOfZeroBecomesEight() {
        mScreen = open(0);
        CameraPosition camera = map().getCameraPosition();
        assertAt(LAT, LON, camera.target);
        assertEquals(8f, camera.zoom, 0);
        assertEquals(8f, SGTSettings.getInstance().getMapZoom(), 0);
    }

    @Test
    public void myLocationMarkerShowsTheStoredPositionDisabledThenFollowsTheFixes() {
        SGTSettings.getInstance().setLastLocation(new GTLocation(new GTLatLon(LAT + 0.01, LON)));
        mScreen = open(14);
        Marker me = SGTGoogleMapManager.getInstance().getMyLocationMarker();
        assertTrue(me.isVisible());
        assertAt(LAT + 0.01, LON, me.getPosition());
        assertEquals(R.drawable.cursor_disabled, me.getIcon().getResourceId());

        fix(LAT, LON, 0, 100);
        fix(LAT + 0.001, LON + 0.002, 0, 100);
        assertAt(LAT + 0.001, LON + 0.002, me.getPosition());
        assertEquals(R.drawable.cursor, me.getIcon().getResourceId());
    }

    @Test
    public void visibleTracksTheCurrentTrackTheRouteWithItsFlagsAndDownloadedAreasAreDrawn() {
        GTTrack walk = TripTestSupport.savedTrack("Walk", LAT - 0.01, LON, LAT - 0.01, LON + 0.01);
        GTRoute route = TripTestSupport.route("Hill", LAT, LON - 0.01, LAT + 0.005, LON - 0.005, LAT + 0.01, LON);
        SGTRouteManager.getInstance().addActiveRoute(route);
        SGTRouteManager.getInstance().setNavigation(true);
        GTMapArea area = new GTMapArea();
        area.setMapId("Mapnik");
        area.setTop(LAT + 0.02);
        area.setBottom(LAT - 0.02);
        area.setLeft(LON - 0.03);
        area.setRight(LON + 0.03);
        SGTMapDownloadManager.getInstance().addMapArea(area);
        SGTSettings.getInstance().setLayersDownloadedMaps(true);
        // Saved tracks load hidden; the layers screen's track tab shows this one.
        mScreen = open(14, () -> SGTTrackManager.getInstance().getTrack(0).setVisible(true));

        List<List<LatLng>> lines = lines();
        assertEquals(2, lines.size());
        assertLine(lines.get(0), LAT, LON - 0.01, LAT + 0.005, LON - 0.005, LAT + 0.01, LON);
        assertLine(lines.get(1), LAT - 0.01, LON, LAT - 0.01, LON + 0.01);
        List<Marker> markers = map().getMarkers();
        assertEquals(R.drawable.startpoint_flag, markers.get(0).getIcon().getResourceId());
        assertAt(LAT, LON - 0.01, markers.get(0).getPosition());
        assertEquals(R.drawable.endpoint_flag, markers.get(1).getIcon().getResourceId());
        assertAt(LAT + 0.01, LON, markers.get(1).getPosition());
        Polygon downloaded = map().getPolygons().get(0);
        assertEquals(4, downloaded.getPoints().size());
        assertAt(LAT + 0.02, LON - 0.03, downloaded.getPoints().get(0));
        assertAt(LAT - 0.02, LON + 0.03, downloaded.getPoints().get(2));

        // The current track is one line that grows with the fixes (the first one is not reported).
        for (int i = 0; i < 4; i++) {
            fix(LAT, LON + 0.001 * i, 1, 100);
        }
        lines = lines();
        assertEquals(3, lines.size());
        assertLine(lines.get(2), LAT, LON + 0.001, LAT, LON + 0.002, LAT, LON + 0.003);
    }

    private static void assertLine(List<LatLng> aLine, double... aLatLons) {
        assertEquals(aLatLons.length / 2, aLine.size());
        for (int i = 0; i < aLatLons.length; i += 2) {
            assertAt(aLatLons[i], aLatLons[i + 1], aLine.get(i / 2));
        }
    }
}
