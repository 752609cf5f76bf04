/*
 * Robolectric tests for the Google map screen's options menu, each opening a fresh
 * GTGoogleMapActivity through GoogleMapKit's open and choosing one option. They drive the screen
 * the way a user would, through strokes in window pixels, button clicks, dialog answers, location
 * fixes and camera results. Each test then checks the shared route, POI and settings singletons
 * together with the lines and markers on the map. Route state is set up before open, so the screen
 * draws it when it starts. closeScreen runs after every test and closes whichever screen the test
 * left in mScreen.
 */
package com.lanvedex.outdoornavigation.map.google;

import static com.lanvedex.outdoornavigation.map.google.GoogleMapKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTUnitType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTLayersActivity;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;
import com.lanvedex.outdoornavigation.settings.GTSettingsRoutingActivity;
import com.lanvedex.outdoornavigation.tripmanager.TripTestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleMapOptionsTest {
    /**
     * Controller of the screen the current test opened; it stays null if the test never calls
     * open, and closeScreen passes it to close either way.
     */
    private ActivityController<GTGoogleMapActivity> mScreen;

    @After
    public void closeScreen() {
        close(mScreen);
    }

    @Test
    public void drawnStrokeIsSimplifiedIntoAWalkingRouteThatOkMakesActive() {
        // The argument is the zoom the screen starts at; every test here uses 14 so the pixel
        // strokes cover the same ground.
        mScreen = open(14);
        GTGoogleMapActivity screen = mScreen.get();
        // option picks one entry of the map options dialog by its view id; draw route shows the
        // drawing panel and sends the following strokes to it.
        option(screen, R.id.textdrawroute);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.drawRoutePanel).getVisibility());
        // The expected corners come from the same projection, before the stroke, so they are the
        // exact points under lShape's three corner pixels.
        Projection projection = map().getProjection();
        LatLng[] corners = {projection.fromScreenLocation(new Point(40, 100)),
                projection.fromScreenLocation(new Point(200, 100)), projection.fromScreenLocation(new Point(200, 300))};
        // The 37 pixels of the L come back as a single line of only its three corners, which means
        // the points along the straight legs were dropped.
        stroke(screen, lShape());
        assertEquals(List.of(corners), last(lines()));

        // OK turns the drawn line into the active route and starts navigating it, with start and
        // end flags at its first and last points.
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
        // Once drawing ends, linearLayout1 must be visible again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout1).getVisibility());
        List<Marker> markers = map().getMarkers();
        // The start flag and the end flag are added last, in that order, so they are the last two
        // markers.
        assertAt(corners[0].latitude, corners[0].longitude, markers.get(markers.size() - 2).getPosition());
        assertAt(corners[2].latitude, corners[2].longitude, last(markers).getPosition());
    }

    @Test
    public void measureShowsTheDrawnLengthAndMakesNoRoute() {
        // Metric length units make the drawn length read in kilometres.
        SGTSettings.getInstance().setUnitLengthType(EGTUnitType.Unit_Type_Metric);
        mScreen = open(14);
        GTGoogleMapActivity screen = mScreen.get();
        option(screen, R.id.textmeasure);
        stroke(screen, lShape());
        // tick lets the screen refresh the length text after the stroke.
        tick();
        // In measure mode the OK button stays invisible, so the stroke can only be measured and
        // never becomes a route.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnDrawRouteOk).getVisibility());
        assertEquals("Length: 2.32 km", ((TextView) screen.findViewById(R.id.textViewDrawRouteLength)).getText().toString());
        assertNull(SGTRouteManager.getInstance().getActiveRoute());
    }

    @Test
    public void cancelRestoresTheRouteAndNavigationOfBeforeDrawing() {
        // A two-point route that is active and navigated before drawing starts, so cancel has
        // something to restore.
        GTRoute route = TripTestSupport.route("Hill", LAT, LON - 0.01, LAT + 0.01, LON);
        SGTRouteManager.getInstance().addActiveRoute(route);
        SGTRouteManager.getInstance().setNavigation(true);
        mScreen = open(14);
        GTGoogleMapActivity screen = mScreen.get();
        option(screen, R.id.textdrawroute);
        stroke(screen, lShape());
        screen.findViewById(R.id.btnDrawRouteCancel).performClick();
        // tick lets the map be redrawn after cancel.
        tick();

        assertSame(route, SGTRouteManager.getInstance().getActiveRoute());
        assertTrue(SGTRouteManager.getInstance().isNavigation());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout1).getVisibility());
        List<List<LatLng>> lines = lines();
        // The drawn stroke is gone, and only the restored route's two-point line is left.
        assertEquals(1, lines.size());
        assertEquals(List.of(new LatLng(LAT, LON - 0.01), new LatLng(LAT + 0.01, LON)), lines.get(0));
        List<Marker> markers = map().getMarkers();
        // The restored route gets its flags back at the same marker positions as a newly shown
        // route.
        assertEquals(R.drawable.startpoint_flag, markers.get(markers.size() - 2).getIcon().getResourceId());
        assertEquals(R.drawable.endpoint_flag, last(markers).getIcon().getResourceId());
    }

    @Test
    public void saveRouteWritesTheActiveRoute() {
        GTRoute route = TripTestSupport.route("Hill", LAT, LON - 0.01, LAT + 0.01, LON);
        SGTRouteManager.getInstance().addActiveRoute(route);
        mScreen = open(14);
        option(mScreen.get(), R.id.textsaveroute);
        // Save marks the route as saved and writes a real file to the path the route reports.
        assertTrue(route.isSaved());
        assertTrue(new File(route.getFileName()).isFile());
        assertEquals("Route saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopNavigationAsksFirstThenDropsTheRouteFromTheMap() {
        SGTRouteManager.getInstance().addActiveRoute(TripTestSupport.route("Hill", LAT, LON - 0.01, LAT + 0.01, LON));
        SGTRouteManager.getInstance().setNavigation(true);
        mScreen = open(14);
        GTGoogleMapActivity screen = mScreen.get();
        option(screen, R.id.textstopnavigation);
        // Stop navigation first asks for confirmation and changes nothing until the dialog is
        // answered.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.stop_navigation_confirm), shadowOf(ask).getMessage().toString());
        // Answering no keeps navigation running and leaves the route's line on the map.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tick();
        assertTrue(SGTRouteManager.getInstance().isNavigation());
        assertEquals(1, lines().size());

        option(screen, R.id.textstopnavigation);
        // Asking again and answering yes clears both the route and navigation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tick();
        assertFalse(SGTRouteManager.getInstance().isNavigation());
        assertNull(SGTRouteManager.getInstance().getActiveRoute());
        assertEquals(0, lines().size());
        assertEquals(1, map().getMarkers().size()); // only my location
        assertEquals("Navigation stopped", ShadowToast.getTextOfLatestToast());
        // With nothing to save or stop, both options are greyed out.
        shadowOf(screen).clickMenuItem(R.id.Menu_Map_Options);
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.textsaveroute).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.textstopnavigation).isEnabled());
    }

    @Test
    public void layersOpensTheLayersScreenInsteadOfTheMap() {
        mScreen = open(14);
        option(mScreen.get(), R.id.textlayers);
        // Layers starts GTLayersActivity and finishes the map screen instead of keeping it
        // underneath.
        assertEquals(GTLayersActivity.class.getName(), shadowOf(mScreen.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mScreen.get().isFinishing());
    }

    @Test
    public void routeSettingsOpensTheRoutingTabMarkedAsComingFromTheMap() {
        mScreen = open(14);
        option(mScreen.get(), R.id.textroutesettings);
        assertEquals(GTSettingsRoutingActivity.class.getName(), shadowOf(mScreen.get()).getNextStartedActivity().getComponent().getClassName());
        // The flag tells the routing settings screen that it was opened from the map.
        assertTrue(SGTSettings.getInstance().isTempRoutingSettingsFromMap());
        assertTrue(mScreen.get().isFinishing());
    }

    @Test
    public void photoPoiTakesAPictureThatBecomesAPoiAtTheFix() throws Exception {
        mScreen = open(14);
        GTGoogleMapActivity screen = mScreen.get();
        // Two fixes in a row: the second one, at LAT, LON, is the position the new POI must take.
        fix(LAT + 0.0002, LON, 0, 100);
        fix(LAT, LON, 0, 100);
        option(screen, R.id.textphotopoi);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its picture where the app asked.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 64 by 48 JPEG is served from the Uri the camera was asked to write to, so the screen
        // can read a real picture back.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(screen.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(jpeg.toByteArray()));
        // The camera's RESULT_OK is delivered, and idle lets the screen store the picture and add
        // the POI.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        idle();

        GTPoi poi = SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.MY_POI).get(0);
        assertTrue(new File(poi.getImageFullFilename()).isFile());
        assertAt(LAT, LON, latLng(poi.getLocation()));
        Marker marker = last(map().getMarkers());
        // The newest marker belongs to the POI just made: it maps back to the same GTPoi through
        // GTGooglePOIManager and stands at the fix.
        assertSame(poi, GTGooglePOIManager.getItem(marker.getId()).getPoi());
        assertAt(LAT, LON, marker.getPosition());
    }

    /** Window pixels of an L: right along y = 100, then down along x = 200, 10 px apart. */
    private static float[] lShape() {
        // Traced: i from 0 to 16 gives x = 40, 50 … 200 at y = 100, which is 17 points; i from 17
        // to 36 gives y = 110 … 300 at x = 200, which is 20 points. That makes 37 x, y pairs in 74
        // floats, with corners at (40,100), (200,100) and (200,300).
        float[] xys = new float[2 * 37];
        for (int i = 0; i < 37; i++) {
            xys[2 * i] = i <= 16 ? 40 + 10 * i : 200;
            xys[2 * i + 1] = i <= 16 ? 100 : 100 + 10 * (i - 16);
        }
        return xys;
    }
}
