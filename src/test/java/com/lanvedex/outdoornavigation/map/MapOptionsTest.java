/*
 * Exercises the items of the map screen's options dialog, each reached by opening Menu_Map_Options
 * and choosing an item. The items covered are drawing a route with a finger, measuring, saving a
 * route, stopping navigation, taking a photo POI and importing geotagged photos. Finger input is
 * built as MotionEvent sequences sent to the draw route view. Expected positions are computed back
 * from view pixels through the map's screenToGeo, so they follow the map's current projection
 * rather than fixed coordinates. A test that needs a route puts it into SGTRouteManager before the
 * map opens. Results are read back from the route, POI and settings singletons.
 */
package com.lanvedex.outdoornavigation.map;

import static com.lanvedex.outdoornavigation.map.MapTestKit.*;
import static com.lanvedex.outdoornavigation.map.RoutingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTUnitType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The map screen's options dialog (Menu_Map_Options) and what its items do. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapOptionsTest {
    /**
     * The fixed spot used for test routes, fixes and photos.
     */
    private static final double LAT = 47.5;
    private static final double LON = 19.25;

    /** Opens the options dialog and taps the item. */
    private static void option(GTMapActivity aMap, int aItem) {
        shadowOf(aMap).clickMenuItem(R.id.Menu_Map_Options);
        choose(aItem);
    }

    /**
     * The dialog is dismissed after reading the item's enabled state, so it does not stay open for
     * the next step of the test.
     */
    private static boolean enabledInOptions(GTMapActivity aMap, int aItem) {
        shadowOf(aMap).clickMenuItem(R.id.Menu_Map_Options);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        boolean enabled = options.findViewById(aItem).isEnabled();
        options.dismiss();
        return enabled;
    }

    /**
     * Only the direct children of mainRelativeLayout are searched, and the first GTDrawRouteView
     * found is returned.
     */
    private static GTDrawRouteView drawRouteView(GTMapActivity aMap) {
        ViewGroup main = aMap.findViewById(R.id.mainRelativeLayout);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof GTDrawRouteView) {
                return (GTDrawRouteView) main.getChildAt(i);
            }
        }
        throw new AssertionError("no draw route view");
    }

    /** A finger drawn through the corners on the view, a touch sample every 5 px. */
    private static void drawWithFinger(View aView, int... aCorners) {
        long t = SystemClock.uptimeMillis();
        aView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, aCorners[0], aCorners[1], 0));
        for (int c = 2; c < aCorners.length; c += 2) {
            int x0 = aCorners[c - 2], y0 = aCorners[c - 1], x1 = aCorners[c], y1 = aCorners[c + 1];
            // The number of samples is the longer axis distance divided by 5. For example, 60,250
            // to 260,250 gives 200 / 5 = 40 moves. A segment under 5 px gives 0 and adds no moves.
            int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 5;
            for (int s = 1; s <= steps; s++) {
                // Event time advances 10 ms per sample, so the line looks like a steady drag.
                aView.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE,
                        x0 + (x1 - x0) * s / steps, y0 + (y1 - y0) * s / steps, 0));
            }
        }
        int n = aCorners.length;
        // The finger lifts at the last corner, 10 ms after the last move.
        aView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, aCorners[n - 2], aCorners[n - 1], 0));
    }

    /** The map position under a point of the draw route view. */
    private static GTLatLon underDrawView(View aView, int aX, int aY) {
        IGTMap osm = SGTMapManager.getInstance().getMap();
        int[] view = new int[2];
        int[] mapView = new int[2];
        aView.getLocationInWindow(view);
        osm.getMapView().getLocationInWindow(mapView);
        return osm.screenToGeo(new Point(aX + view[0] - mapView[0], aY + view[1] - mapView[1]));
    }

    /**
     * A tolerance of 1e-5 degrees, which is about a metre.
     */
    private static void assertAt(GTLatLon aExpected, GTLatLon aPoint) {
        assertEquals(aExpected.getLatitudeD(), aPoint.getLatitudeD(), 1e-5);
        assertEquals(aExpected.getLongitudeD(), aPoint.getLongitudeD(), 1e-5);
    }

    /**
     * Takes latitude, longitude pairs, so an odd count would index past the end. The route gets a
     * fresh file name from the manager and becomes the active route.
     */
    private static GTRoute activeRoute(double... aLatLons) {
        GTRoute route = new GTRoute();
        route.setFileName(SGTRouteManager.getInstance().generateRouteFileName());
        for (int i = 0; i < aLatLons.length; i += 2) {
            route.getData().add(new GTAddress(new GTLatLon(aLatLons[i], aLatLons[i + 1])));
        }
        SGTRouteManager.getInstance().addActiveRoute(route);
        return route;
    }

    @Test
    public void drawRouteSimplifiesTheFingerLineIntoTheActiveRoute() {
        GTMapActivity map = openMap();
        option(map, R.id.textdrawroute);
        assertEquals(View.VISIBLE, map.findViewById(R.id.drawRoutePanel).getVisibility());
        GTDrawRouteView view = drawRouteView(map);
        draw(map);
        // An L: 200 px east, then 150 px north, sampled every 5 px.
        drawWithFinger(view, 60, 250, 260, 250, 260, 100);
        map.findViewById(R.id.btnDrawRouteOk).performClick();

        SGTRouteManager routes = SGTRouteManager.getInstance();
        List<GTAddress> points = routes.getActiveRoute().getData();
        // The two straight runs collapse into three points: the start, the corner and the end.
        assertEquals(3, points.size());
        assertAt(underDrawView(view, 60, 250), points.get(0));
        assertAt(underDrawView(view, 260, 250), points.get(1));
        assertAt(underDrawView(view, 260, 100), points.get(2));
        // Confirming the drawing starts navigation, with the start and end flags on the first and
        // last points.
        assertTrue(routes.isNavigation());
        assertAt(points.get(0), routes.getStartFlag());
        assertAt(points.get(2), routes.getEndFlag());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.drawRoutePanel).getVisibility());
    }

    @Test
    public void measureShowsTheDrawnLength() {
        // Metric units make the length read in metres, which the pattern below expects.
        SGTSettings.getInstance().setUnitLengthType(EGTUnitType.Unit_Type_Metric);
        GTMapActivity map = openMap();
        option(map, R.id.textmeasure);
        draw(map);
        drawWithFinger(drawRouteView(map), 40, 200, 240, 200);
        String text = ((TextView) map.findViewById(R.id.textViewDrawRouteLength)).getText().toString();
        // matches() needs the whole text to fit, so any extra words would fail the check.
        Matcher m = Pattern.compile("Length: (\\d+) m").matcher(text);
        assertTrue(text, m.matches());
        // 200 px at zoom 15 and 47.5° N: 200 * 156543 m * cos(47.5°) / 2^15 = 645 m.
        assertEquals(645, Integer.parseInt(m.group(1)), 5);
    }

    @Test
    public void cancelAfterMeasureKeepsTheDrawnRoute() {
        GTMapActivity map = openMap();
        option(map, R.id.textdrawroute);
        draw(map);
        drawWithFinger(drawRouteView(map), 60, 250, 260, 250);
        map.findViewById(R.id.btnDrawRouteOk).performClick();
        GTRoute drawn = SGTRouteManager.getInstance().getActiveRoute();
        option(map, R.id.textmeasure);
        drawWithFinger(drawRouteView(map), 40, 200, 240, 200);
        map.findViewById(R.id.btnDrawRouteCancel).performClick();
        assertSame(drawn, SGTRouteManager.getInstance().getActiveRoute());
    }

    @Test
    public void cancelAfterContinuingASavedRouteListsItOnce() {
        GTRoute saved = activeRoute(LAT, LON, LAT, LON + 0.005);
        // The route is saved to a file before the map opens, so it already has a place in the
        // route list.
        saved.save();
        GTMapActivity map = openMap();
        option(map, R.id.textdrawroute);
        draw(map);
        // The finger starts at the saved route's end, so the drawing continues that route.
        GTDrawRouteView view = drawRouteView(map);
        // windowPoint gives window pixels; subtracting the view's window position gives draw view
        // coordinates.
        Point end = windowPoint(new GTLatLon(LAT, LON + 0.005));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The finger starts on the saved route's end point and moves 100 px up.
        drawWithFinger(view, end.x - at[0], end.y - at[1], end.x - at[0], end.y - at[1] - 100);
        map.findViewById(R.id.btnDrawRouteCancel).performClick();
        // Cancelling does not add the continued route a second time.
        assertEquals(1, SGTRouteManager.getInstance().getRouteList().size());
    }

    @Test
    public void photoPoiTurnsTheCameraResultIntoAPoiWithThePhotoAtTheFix() throws Exception {
        GTMapActivity map = openMap();
        // Two fixes are given, and the POI must sit at the later one.
        fix(LAT + 0.0002, LON, 0, 100);
        fix(LAT, LON, 0, 100);
        option(map, R.id.textphotopoi);
        Intent camera = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to this Uri, so the fake photo is registered under it.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64 x 48 JPEG serves as the camera's picture.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(map.getContentResolver()).registerInputStream(shot, new ByteArrayInputStream(jpeg.toByteArray()));
        // Hands back a successful camera result, which makes the screen read the registered bytes.
        shadowOf(map).receiveResult(camera, Activity.RESULT_OK, null);

        List<GTPoi> pois = SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.MY_POI);
        assertEquals(1, pois.size());
        assertAt(new GTLatLon(LAT, LON), pois.get(0).getLocation());
        // The first photo POI is numbered 001. The image is stored as that name plus .jpg in the
        // photos folder.
        assertEquals("POI Photo 001", pois.get(0).getImageFilename());
        assertTrue(new File(SGTSettings.getInstance().getPhotosFolder(), "POI Photo 001.jpg").exists());
    }

    @Test
    public void saveRouteWritesTheActiveRouteOnceOnly() {
        GTRoute route = activeRoute(LAT, LON, LAT + 0.01, LON);
        GTMapActivity map = openMap();
        option(map, R.id.textsaveroute);
        // The file name is RouteFile with three digits and a .gt7 ending, inside a Routes folder.
        assertTrue(route.getFileName(), route.getFileName().matches(".*/Routes/RouteFile \\d{3}\\.gt7"));
        assertTrue(new File(route.getFileName()).exists());
        assertEquals(map.getString(R.string.route_saved), ShadowToast.getTextOfLatestToast());
        // After one save the item is disabled, so the route cannot be written again.
        assertFalse(enabledInOptions(map, R.id.textsaveroute));
    }

    @Test
    public void stopNavigationAsksFirstThenStops() {
        activeRoute(LAT, LON, LAT + 0.01, LON);
        SGTRouteManager routes = SGTRouteManager.getInstance();
        // Navigation is on before the map opens, so the stop item is available.
        routes.setNavigation(true);
        GTMapActivity map = openMap();
        option(map, R.id.textstopnavigation);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.stop_navigation_confirm), shadowOf(ask).getMessage().toString());
        // The negative answer leaves navigation running.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(routes.isNavigation());

        option(map, R.id.textstopnavigation);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button queued before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(routes.isNavigation());
        assertNull(routes.getActiveRoute());
        // Stopping also clears the active route and turns the route layer off.
        assertFalse(SGTSettings.getInstance().isLayersRoute());
        assertEquals(map.getString(R.string.navigation_stopped), ShadowToast.getTextOfLatestToast());
        assertFalse(enabledInOptions(map, R.id.textstopnavigation));
    }

    @Test
    public void importPhotosTurnsGeotaggedImagesIntoPhotoPois() throws Exception {
        // b.jpg is made without a location, so it gives no POI.
        PhotoLibrary.install();
        File a = PhotoLibrary.photo("a.jpg", Color.RED, LAT + 0.001, LON);
        PhotoLibrary.photo("b.jpg", Color.GREEN);
        File c = PhotoLibrary.photo("c.jpg", Color.BLUE, LAT, LON + 0.002);
        GTMapActivity map = openMap();
        option(map, R.id.textimportphotos);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.import_photos), shadowOf(progress).getTitle().toString());
        // The progress dialog closes when the import ends, so the POIs are read only after that.
        waitFor(() -> !progress.isShowing());

        List<GTPoi> pois = SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.PHOTO_POI);
        assertEquals(2, pois.size());
        // The POIs follow the order a.jpg then c.jpg, each with the path of its source file.
        assertAt(new GTLatLon(LAT + 0.001, LON), pois.get(0).getLocation());
        assertEquals(a.getPath(), pois.get(0).getImageFullFilename());
        assertAt(new GTLatLon(LAT, LON + 0.002), pois.get(1).getLocation());
        assertEquals(c.getPath(), pois.get(1).getImageFullFilename());
        // After one import the item is disabled.
        assertFalse(enabledInOptions(map, R.id.textimportphotos));
    }
}
