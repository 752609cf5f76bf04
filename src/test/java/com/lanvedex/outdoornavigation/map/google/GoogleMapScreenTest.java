/*
 * Robolectric tests for the Google map screen itself, apart from its options. They cover where the
 * camera starts and how it is zoomed, the my-location marker, the drawing of tracks, routes and
 * downloaded areas, the header text, and switching to the OSM map screen. Tests set their state in
 * the SGTSettings, route, track and download singletons before open. They then drive the screen
 * with fixes, clicks and pixel strokes and read the result back from the map and the views. pick
 * and collect move through the map chooser dialog by its labels, and assertLine compares a drawn
 * line with flat lat/lon pairs.
 */
package com.lanvedex.outdoornavigation.map.google;

import static com.lanvedex.outdoornavigation.map.google.GoogleMapKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTLatLonFormat;
import com.lanvedex.outdoornavigation.common.EGTUnitType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTMapActivity;
import com.lanvedex.outdoornavigation.map.SGTLocationService;

import com.google.android.gms.maps.model.LatLng;
import com.lanvedex.outdoornavigation.map.download.GTMapArea;
import com.lanvedex.outdoornavigation.map.download.SGTMapDownloadManager;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;
import com.lanvedex.outdoornavigation.tripmanager.TripTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleMapScreenTest {
    /**
     * Controller of the screen opened by the current test, closed after each test.
     */
    private ActivityController<GTGoogleMapActivity> mScreen;

    @After
    public void closeScreen() {
        close(mScreen);
    }

    @Test
    public void cameraStartsAtTheStoredCentreAndAZoomOfZeroBecomesEight() {
        // A stored zoom of 0 is replaced by 8, both on the camera and in the settings.
        mScreen = open(0);
        CameraPosition camera = map().getCameraPosition();
        assertAt(LAT, LON, camera.target);
        assertEquals(8f, camera.zoom, 0);
        assertEquals(8f, SGTSettings.getInstance().getMapZoom(), 0);
    }

    @Test
    public void aRecreatedMapKeepsNoObserversOfTheOldOne() {
        mScreen = open(14);
        // The observer lists are read by reflection, because the tests need to know that
        // recreating the screen adds no observers and leaves no old ones behind.
        SGTLocationService location = ReflectionHelpers.getField(GTMain.getInstance(), "mLocationServ");
        List<?> routeObservers = ReflectionHelpers.getField(SGTRouteManager.getInstance(), "mObservers");
        int locationObservers = location.getAllObservers().size();
        int routeObserverCount = routeObservers.size();
        // Recreating destroys the old screen and builds a new one; the observer counts must be the
        // same as before.
        mScreen.recreate();
        assertEquals(locationObservers, location.getAllObservers().size());
        assertEquals(routeObserverCount, routeObservers.size());
    }

    @Test
    public void addOnBannerShowsAboveTheMap() {
        mScreen = open(14);
        View map = mScreen.get().findViewById(R.id.mainRelativeLayout);
        // The first child of the map's parent is the banner; it must have a height, and the map
        // must begin below it.
        View banner = ((ViewGroup) map.getParent()).getChildAt(0);
        assertTrue(banner.getHeight() > 0 && map.getTop() >= banner.getBottom());
    }

    @Test
    public void myLocationMarkerShowsTheStoredPositionDisabledThenFollowsTheFixes() {
        SGTSettings.getInstance().setLastLocation(new GTLocation(new GTLatLon(LAT + 0.01, LON)));
        mScreen = open(14);
        // Before any fix, the marker stands at the stored last location with the disabled cursor
        // icon.
        Marker me = SGTGoogleMapManager.getInstance().getMyLocationMarker();
        assertTrue(me.isVisible());
        assertAt(LAT + 0.01, LON, me.getPosition());
        assertEquals(R.drawable.cursor_disabled, me.getIcon().getResourceId());

        // The first fix only primes the screen; the second one moves the marker and switches its
        // icon to the normal cursor.
        fix(LAT, LON, 0, 100);
        fix(LAT + 0.001, LON + 0.002, 0, 100);
        assertAt(LAT + 0.001, LON + 0.002, me.getPosition());
        assertEquals(R.drawable.cursor, me.getIcon().getResourceId());
    }

    @Test
    public void visibleTracksTheCurrentTrackTheRouteWithItsFlagsAndDownloadedAreasAreDrawn() {
        // The saved track gets its own line, which the test expects after the route's line.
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
        // The downloaded area is drawn as a polygon only when the downloaded-maps layer is on.
        SGTMapDownloadManager.getInstance().addMapArea(area);
        SGTSettings.getInstance().setLayersDownloadedMaps(true);
        // Saved tracks load hidden; the layers screen's track tab shows this one.
        mScreen = open(14, () -> SGTTrackManager.getInstance().getTrack(0).setVisible(true));

        List<List<LatLng>> lines = lines();
        assertEquals(2, lines.size());
        // The route is drawn first, then the visible track, with the route's flags as the first
        // two markers.
        assertLine(lines.get(0), LAT, LON - 0.01, LAT + 0.005, LON - 0.005, LAT + 0.01, LON);
        assertLine(lines.get(1), LAT - 0.01, LON, LAT - 0.01, LON + 0.01);
        List<Marker> markers = map().getMarkers();
        assertEquals(R.drawable.startpoint_flag, markers.get(0).getIcon().getResourceId());
        assertAt(LAT, LON - 0.01, markers.get(0).getPosition());
        assertEquals(R.drawable.endpoint_flag, markers.get(1).getIcon().getResourceId());
        assertAt(LAT + 0.01, LON, markers.get(1).getPosition());
        Polygon downloaded = map().getPolygons().get(0);
        assertEquals(4, downloaded.getPoints().size());
        // The area's polygon starts at its top-left corner; its third point is the bottom-right
        // corner.
        assertAt(LAT + 0.02, LON - 0.03, downloaded.getPoints().get(0));
        assertAt(LAT - 0.02, LON + 0.03, downloaded.getPoints().get(2));

        // The current track is one line that grows with the fixes (the first one is not reported).
        for (int i = 0; i < 4; i++) {
            // Four fixes along the same latitude give a current track of three points, LON + 0.001
            // to LON + 0.003.
            fix(LAT, LON + 0.001 * i, 1, 100);
        }
        lines = lines();
        assertEquals(3, lines.size());
        assertLine(lines.get(2), LAT, LON + 0.001, LAT, LON + 0.002, LAT, LON + 0.003);
    }

    @Test
    public void headerShowsTheMapCentreAndTheFixInTheChosenUnitsAndTheRestOfTheRoute() {
        SGTSettings settings = SGTSettings.getInstance();
        settings.setUnitLengthType(EGTUnitType.Unit_Type_Metric);
        settings.setUnitSpeedType(EGTUnitType.Unit_Type_Metric);
        settings.setUnitAlitudeType(EGTUnitType.Unit_Type_Metric);
        settings.setUnitCoordType(EGTLatLonFormat.D);
        mScreen = open(12);
        GTGoogleMapActivity screen = mScreen.get();
        // The fix arguments are latitude, longitude, speed in m/s and altitude: 10 m/s × 3.6 = 36
        // km/h, and the altitude of 120 m is read from the second fix.
        fix(LAT + 0.0002, LON, 10, 100);
        fix(LAT, LON, 10, 120);
        tick();
        assertEquals(String.format("%.5f° N", LAT), text(screen, R.id.textViewLatitude));
        assertEquals(String.format("%.5f° E", LON), text(screen, R.id.textViewLongitude));
        assertEquals("36 km/h", text(screen, R.id.textViewSpeed));
        assertEquals("120 m", text(screen, R.id.textViewAltitude));
        // With no route being navigated, the distance field stays empty.
        assertEquals("", text(screen, R.id.textViewDistance));

        // Navigating a route of two 556 m legs northwards from the fix.
        SGTRouteManager.getInstance().addActiveRoute(TripTestSupport.route("North", LAT, LON, LAT + 0.005, LON, LAT + 0.01, LON));
        SGTRouteManager.getInstance().setNavigation(true);
        fix(LAT + 0.0002, LON, 10, 100);
        fix(LAT, LON, 10, 100);
        // The remaining 1112 m reads as 1.11 km, and 1112 m at 10 m/s takes 111 s, which is
        // 0:01:51.
        assertEquals("1.11 km", text(screen, R.id.textViewDistance));
        assertEquals("0:01:51", text(screen, R.id.textViewEte));
    }

    @Test
    public void minutesThatRoundTo60CarryIntoTheNextDegree() {
        SGTSettings.getInstance().setUnitCoordType(EGTLatLonFormat.DM);
        mScreen = open(12);
        // 0.9999995° × 60 = 59.99997', which rounds to 60.000' at three decimals and must carry
        // into 48° 0.000'.
        map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(47.9999995, LON)));
        tick();
        assertEquals("48° 0.000' N", text(mScreen.get(), R.id.textViewLatitude));
    }

    @Test
    public void zoomOutStillWorksAfterZoomInAtTheHighestZoom() {
        // Zoom 21 is the highest here, so zooming in does not raise it; one zoom-out must then
        // still bring the camera to 20.
        mScreen = open(21);
        mScreen.get().findViewById(R.id.btnZoomIn).performClick();
        tick();
        mScreen.get().findViewById(R.id.btnZoomOut).performClick();
        assertEquals(20f, map().getCameraPosition().zoom, 0);
    }

    @Test
    public void zoomButtonsStepTheZoomAndFollowGpsCentresOnTheFixesUntilTheMapIsTouched() {
        mScreen = open(12);
        GTGoogleMapActivity screen = mScreen.get();
        screen.findViewById(R.id.btnZoomIn).performClick();
        // Each zoom button changes the zoom by one step; tick lets each camera move finish before
        // the next click.
        assertEquals(13f, map().getCameraPosition().zoom, 0);
        tick();
        screen.findViewById(R.id.btnZoomOut).performClick();
        tick();
        screen.findViewById(R.id.btnZoomOut).performClick();
        assertEquals(11f, map().getCameraPosition().zoom, 0);

        fix(LAT + 0.0002, LON, 0, 100);
        fix(LAT + 0.01, LON + 0.01, 0, 100);
        screen.findViewById(R.id.btnFollowGPS).performClick();
        // Follow GPS moves the camera to the latest fix at zoom 16 and hides its own button.
        assertEquals(16f, map().getCameraPosition().zoom, 0);
        assertAt(LAT + 0.01, LON + 0.01, map().getCameraPosition().target);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnFollowGPS).getVisibility());
        fix(LAT + 0.02, LON, 0, 100);
        // While following, each new fix moves the camera.
        assertAt(LAT + 0.02, LON, map().getCameraPosition().target);

        // A touch at a single point counts as touching the map, which stops the following and
        // shows the button again.
        stroke(screen, 40, 300, 40, 300);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnFollowGPS).getVisibility());
        fix(LAT, LON, 0, 100);
        // After the touch, a new fix leaves the camera where it was.
        assertAt(LAT + 0.02, LON, map().getCameraPosition().target);
    }

    @Test
    public void theCentreDraggedToIsKeptWhenTheScreenOpensAgain() {
        mScreen = open(12);
        // A leftward drag at y = 300 moves the camera centre away from LON.
        stroke(mScreen.get(), 200, 300, 150, 300, 100, 300);
        tick();
        LatLng centre = map().getCameraPosition().target;
        assertNotEquals(LON, centre.longitude, 1e-3);
        close(mScreen);
        // The screen is built directly instead of through open, so the stored centre is what the
        // camera starts at.
        mScreen = Robolectric.buildActivity(GTGoogleMapActivity.class).setup();
        idle();
        assertAt(centre.latitude, centre.longitude, map().getCameraPosition().target);
    }

    @Test
    public void choosingAMapThatIsNotGoogleReturnsToTheOsmMapScreen() {
        mScreen = open(12);
        GTGoogleMapActivity screen = mScreen.get();
        shadowOf(screen).clickMenuItem(R.id.Menu_Map_Type);
        // The chooser opens in steps: picking the OSM group shows its own dialog, and picking
        // Mapnik in that dialog leaves the Google map.
        pick(pick(ShadowDialog.getLatestDialog(), "OSM (2)"), "Mapnik");
        tick();
        assertEquals(GTMapActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A map that is not a Google map sends the user to GTMapActivity and finishes this screen.
        assertTrue(screen.isFinishing());
    }

    /** Clicks the image above the label that reads aLabel in the map chooser; the dialog shown next. */
    private static Dialog pick(Dialog aDialog, String aLabel) {
        // Every view of the dialog is collected, so a label at any depth can be found.
        List<View> views = new ArrayList<>();
        collect(aDialog.getWindow().getDecorView(), views);
        for (View v : views) {
            // The label's parent is a row of labels, and the row just before it in the same parent
            // holds the images; the image at the label's index is clicked, or that image's first
            // child if it is a group.
            if (v instanceof TextView && aLabel.equals(((TextView) v).getText().toString())) {
                ViewGroup labels = (ViewGroup) v.getParent();
                ViewGroup rows = (ViewGroup) labels.getParent();
                View image = ((ViewGroup) rows.getChildAt(rows.indexOfChild(labels) - 1)).getChildAt(labels.indexOfChild(v));
                (image instanceof ViewGroup ? ((ViewGroup) image).getChildAt(0) : image).performClick();
                idle();
                return ShadowDialog.getLatestDialog();
            }
        }
        // Fails the test when no text view in the dialog reads aLabel.
        throw new AssertionError("no " + aLabel);
    }

    /**
     * Adds aView and then its children depth first, each view before its descendants.
     */
    private static void collect(View aView, List<View> aOut) {
        aOut.add(aView);
        if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                collect(((ViewGroup) aView).getChildAt(i), aOut);
            }
        }
    }

    private static String text(GTGoogleMapActivity aScreen, int aId) {
        return ((TextView) aScreen.findViewById(aId)).getText().toString();
    }

    private static void assertLine(List<LatLng> aLine, double... aLatLons) {
        // aLatLons holds latitude, longitude pairs, so the line must have half as many points as
        // there are numbers, and point i / 2 is compared with the pair that starts at i.
        assertEquals(aLatLons.length / 2, aLine.size());
        for (int i = 0; i < aLatLons.length; i += 2) {
            assertAt(aLatLons[i], aLatLons[i + 1], aLine.get(i / 2));
        }
    }
}
