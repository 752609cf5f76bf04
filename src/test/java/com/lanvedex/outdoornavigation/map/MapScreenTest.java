/*
 * Tests the map screen end to end under Robolectric with native graphics. Each test seeds the
 * settings and route singletons with map centre, zoom, units or a route, opens the screen through
 * the main menu with MapTestKit, and feeds simulated GPS fixes. It then checks pixels of the drawn
 * window, info panel texts, the map object's zoom and centre, or the saved settings file. Screen
 * positions come from windowPoint, so pixel checks follow the map's own projection rather than
 * fixed coordinates. Work done off the main thread, such as tile downloads and delayed centring,
 * is polled with drawUntil, and zoom animations are run to the end with settle.
 */
package com.lanvedex.outdoornavigation.map;

import static com.lanvedex.outdoornavigation.map.MapTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTLatLonFormat;
import com.lanvedex.outdoornavigation.common.EGTUnitType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.TileServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreenTest {
    /**
     * Every test places its positions at offsets of a few thousandths of a degree from this
     * centre; 0.001° of latitude is about 111 m.
     */
    private static final double LAT = 47.5;
    private static final double LON = 19.25;

    /** The map as stored in settings before the screen opens: centre LAT/LON at the given zoom. */
    private static GTMapActivity openMapAt(int aZoom) {
        // Both values must be in settings before openMapFromMainMenu, whose setup runs the whole
        // start of the screen.
        SGTSettings.getInstance().setMapCenter(new GTLatLon(LAT, LON));
        SGTSettings.getInstance().setMapZoom(aZoom);
        return openMapFromMainMenu().get();
    }

    private static String text(GTMapActivity aMap, int aId) {
        // The id must name a TextView in the activity's layout; any other view fails the cast.
        return ((TextView) aMap.findViewById(aId)).getText().toString();
    }

    @Test
    public void mapShowsTilesFetchedFromTheTileServer() throws Exception {
        // This is the osmdroid tile cache folder for the Mapnik source. It is wiped first, so the
        // tile can only reach disk through a fresh download from TileServer.
        File cache = new File(OpenStreetMapTileProviderConstants.TILE_PATH_BASE, "OsmMapnik");
        deleteTree(cache);
        GTMapActivity map = openMapAt(12);
        // Tile of the centre at zoom 12: x = 2267, y = 1432.
        File tile = new File(cache, "12/2267/1432.png.tile");
        // The download runs in the background, so the window is redrawn and the looper idled until
        // the file exists or drawUntil times out. The tile x is floor((19.25 + 180) / 360 × 4096)
        // = 2267.
        drawUntil(map, tile::exists);
        // The request path ends in zoom/x/y.png, which names the same tile as the cache file.
        assertTrue(TileServer.requests().stream().anyMatch(r -> r.endsWith("/12/2267/1432.png")));
        // Once loaded from the cache, the tile's own ground colour shows on the screen.
        int ground = 0xFF000000 | (120 + (12 * 37) % 120) << 16 | (120 + (2267 * 53) % 120) << 8 | (120 + (1432 * 71) % 120);
        // The expected colour traces to red 120 + 444 % 120 = 204, green 120 + 120151 % 120 = 151
        // and blue 120 + 101672 % 120 = 152, i.e. 0xFFCC9798. The sampled pixel is 30 px right of
        // and below the centre, and polling repeats until the cached tile has been drawn there.
        drawUntil(map, () -> {
            Point centre = windowPoint(new GTLatLon(LAT, LON));
            return draw(map).getPixel(centre.x + 30, centre.y + 30) == ground;
        });
    }

    @Test
    public void cursorShowsTheStoredPositionInactiveThenFollowsTheFixes() {
        // Both points lie about 222 m north of the centre and 0.008° apart in longitude, so their
        // cursor pixels differ.
        GTLatLon a = new GTLatLon(LAT + 0.002, LON - 0.004);
        GTLatLon b = new GTLatLon(LAT + 0.002, LON + 0.004);
        GTLocation stored = new GTLocation(a);
        // The stored last location gives the screen a cursor at a before any live fix arrives,
        // which is the inactive cursor checked next.
        SGTSettings.getInstance().setLastLocation(stored);
        GTMapActivity map = openMapAt(15);
        Point pa = windowPoint(a);
        assertEquals(0xFF909090, draw(map).getPixel(pa.x, pa.y));

        // After a fix at the centre and then one at b, the cursor must be drawn at b in the active
        // colour and no longer in the inactive colour at a.
        fix(LAT, LON, 0, 100);
        fix(b.getLatitudeD(), b.getLongitudeD(), 0, 100);
        Point pb = windowPoint(b);
        Bitmap screen = draw(map);
        assertEquals(0xFF0000FF, screen.getPixel(pb.x, pb.y));
        assertNotEquals(0xFF909090, screen.getPixel(pa.x, pa.y));
    }

    @Test
    public void infoPanelShowsTheFixInTheChosenUnitsAndTheRestOfTheRoute() {
        SGTSettings settings = SGTSettings.getInstance();
        // Metric units and decimal degrees pin down the exact strings checked below.
        settings.setUnitLengthType(EGTUnitType.Unit_Type_Metric);
        settings.setUnitSpeedType(EGTUnitType.Unit_Type_Metric);
        settings.setUnitAlitudeType(EGTUnitType.Unit_Type_Metric);
        settings.setUnitCoordType(EGTLatLonFormat.D);
        GTMapActivity map = openMapAt(12);
        // Speed 10 m/s shows as 10 × 3.6 = 36 km/h. The first fix lies 0.0002° (about 22 m) north
        // of the second, and the panel shows the second.
        fix(LAT + 0.0002, LON, 10, 100);
        fix(LAT, LON, 10, 100);
        map.findViewById(R.id.btnFollowGPS).performClick();

        assertDegrees(LAT, "N", text(map, R.id.textViewLatitude));
        assertDegrees(LON, "E", text(map, R.id.textViewLongitude));
        assertEquals("36 km/h", text(map, R.id.textViewSpeed));
        assertEquals("100 m", text(map, R.id.textViewAltitude));
        // With no route being navigated, the distance field stays empty.
        assertEquals("", text(map, R.id.textViewDistance));

        // Navigating a route of two 556 m legs northwards from the fix.
        List<GTAddress> points = new ArrayList<>();
        // Each 0.005° of latitude is about 556 m, so the route from the fix totals 2 × 556 = 1112
        // m.
        for (double lat : new double[] {LAT, LAT + 0.005, LAT + 0.01}) {
            points.add(new GTAddress(new GTLatLon(lat, LON)));
        }
        GTRoute route = new GTRoute();
        route.setData(points);
        SGTRouteManager.getInstance().addActiveRoute(route);
        SGTRouteManager.getInstance().setNavigation(true);
        // These fixes arrive after navigation starts, and the distance and time shown below are
        // read after them.
        fix(LAT + 0.0002, LON, 10, 100);
        fix(LAT, LON, 10, 100);
        // 1112 m shows as 1.11 km. At 10 m/s the time en route is 1112 / 10 ≈ 111 s, shown as
        // 0:01:51.
        assertEquals("1.11 km", text(map, R.id.textViewDistance));
        assertEquals("0:01:51", text(map, R.id.textViewEte));
    }

    private static void assertDegrees(double aExpected, String aHemisphere, String aText) {
        // The text must be digits, exactly five decimals, a degree sign, a space and a single
        // hemisphere letter. The value is then compared within 0.0001°.
        Matcher m = Pattern.compile("(\\d+\\.\\d{5})° (\\w)").matcher(aText);
        assertTrue(aText, m.matches());
        assertEquals(aExpected, Double.parseDouble(m.group(1)), 0.0001);
        assertEquals(aHemisphere, m.group(2));
    }

    @Test
    public void zoomButtonsZoomAndFollowGpsCentresUntilTheMapIsTouched() throws Exception {
        GTMapActivity map = openMapAt(12);
        // This is the map behind the screen, taken from the manager singleton so that its zoom and
        // centre can be read directly.
        IGTMap osm = SGTMapManager.getInstance().getMap();
        map.findViewById(R.id.btnZoomIn).performClick();
        // The zoom animates as frames are drawn, so settle runs five 200 ms steps before the zoom
        // is read.
        settle(map);
        assertEquals(13f, osm.getZoom(), 0);
        // The new zoom reaches settings at once, without waiting for a pause.
        assertEquals(13f, SGTSettings.getInstance().getMapZoom(), 0);
        map.findViewById(R.id.btnZoomOut).performClick();
        settle(map);
        map.findViewById(R.id.btnZoomOut).performClick();
        settle(map);
        // Two zoom-outs from 13 give 11.
        assertEquals(11f, osm.getZoom(), 0);

        fix(LAT + 0.0002, LON, 0, 100);
        // This second fix is about 1.1 km north-east of the centre, so centring on it is clearly
        // visible.
        fix(LAT + 0.01, LON + 0.01, 0, 100);
        map.findViewById(R.id.btnFollowGPS).performClick();
        // Follow GPS jumps to zoom 16, hides its own button and centres on the latest fix.
        assertEquals(16f, osm.getZoom(), 0);
        assertEquals(View.INVISIBLE, map.findViewById(R.id.btnFollowGPS).getVisibility());
        assertCentre(osm, LAT + 0.01, LON + 0.01);
        // The button centres once more after 500 ms (GTOsmMap.setMapCenterDelayed); the map is
        // moved away meanwhile, to a shorter latitude, to see that second centring happen and
        // the latitude label widen again to one line.
        osm.setMapCenter(new GTLatLon(9.5, LON));
        // Polling waits for the delayed second centring to bring the latitude back to LAT + 0.01.
        drawUntil(map, () -> Math.abs(osm.getMapCenter().getLatitudeD() - (LAT + 0.01)) < 0.0001);
        draw(map);
        // After one more draw, the latitude label must fit on one line again.
        assertEquals(1, ((TextView) map.findViewById(R.id.textViewLatitude)).getLayout().getLineCount());
        // While following is on, each new fix re-centres the map.
        fix(LAT + 0.02, LON, 0, 100);
        assertCentre(osm, LAT + 0.02, LON);

        View mapView = osm.getMapView();
        long now = SystemClock.uptimeMillis();
        // A tap on the map view ends following: a down and an up 50 ms later at the same pixel.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(View.VISIBLE, map.findViewById(R.id.btnFollowGPS).getVisibility());
        assertFalse(SGTSettings.getInstance().isFollowMyLocation());
        // After the touch, a new fix no longer moves the centre.
        fix(LAT, LON, 0, 100);
        assertCentre(osm, LAT + 0.02, LON);
    }

    private static void assertCentre(IGTMap aMap, double aLat, double aLon) {
        // The tolerance of 0.0001° is about 11 m on the ground.
        assertEquals(aLat, aMap.getMapCenter().getLatitudeD(), 0.0001);
        assertEquals(aLon, aMap.getMapCenter().getLongitudeD(), 0.0001);
    }

    @Test
    public void centreAndZoomAreStoredInSettingsXmlWhenTheScreenPauses() throws Exception {
        // Settings are seeded here directly because this test keeps the controller in order to
        // pause the screen.
        SGTSettings.getInstance().setMapCenter(new GTLatLon(LAT, LON));
        SGTSettings.getInstance().setMapZoom(12);
        ActivityController<GTMapActivity> controller = openMapFromMainMenu();
        controller.get().findViewById(R.id.btnZoomIn).performClick();
        // Pausing writes the settings file; zoom 12 plus one step is stored as 13.
        controller.pause();
        String xml = new String(Files.readAllBytes(new File(SGTSettings.getInstance().getSettingsFileName()).toPath()), StandardCharsets.UTF_8);
        // The regex expects these attributes in this order on the MAP element. Its [0-9.]+ groups
        // match only unsigned decimals, which holds for the positive LAT and LON.
        Matcher m = Pattern.compile("<MAP maptype=\"Mapnik\" latitude=\"([0-9.]+)\" longitude=\"([0-9.]+)\" zoomlevel=\"13\"").matcher(xml);
        assertTrue(xml, m.find());
        assertEquals(LAT, Double.parseDouble(m.group(1)), 0.001);
        assertEquals(LON, Double.parseDouble(m.group(2)), 0.001);
    }

    @Test
    public void activeRouteIsDrawnWithItsStartAndEndFlags() {
        GTMapActivity map = openMapAt(16);
        List<GTAddress> points = new ArrayList<>();
        // The three points share one latitude, about 90 m south of the centre and 0.0015° of
        // longitude apart. The whole route therefore fits on screen at zoom 16 and lies on a
        // single pixel row.
        for (double lon : new double[] {LON - 0.0015, LON, LON + 0.0015}) {
            points.add(new GTAddress(new GTLatLon(LAT - 0.0008, lon)));
        }
        GTRoute route = new GTRoute();
        route.setData(points);
        SGTRouteManager.getInstance().addActiveRoute(route);
        SGTRouteManager.getInstance().setNavigation(true);

        Bitmap screen = draw(map);
        // Flags stand above their points (GTRouteView: 12 px left, 47 px up on this screen).
        Point start = windowPoint(points.get(0));
        Point end = windowPoint(points.get(2));
        // A pixel 30 px above each point falls inside that point's flag; the start and end flags
        // are told apart by colour.
        assertEquals(0xFF00A000, screen.getPixel(start.x, start.y - 30));
        assertEquals(0xFFFF8000, screen.getPixel(end.x, end.y - 30));
        // The dashed blue line runs between them.
        int blue = 0;
        // The loop samples every third pixel along the route's row, keeping 20 px clear of each
        // end where the flags stand. More than five blue hits show a drawn line rather than a
        // stray pixel.
        for (int x = start.x + 20; x < end.x - 20; x += 3) {
            blue += screen.getPixel(x, start.y) == 0xFF0000FF ? 1 : 0;
        }
        assertTrue("blue samples: " + blue, blue > 5);
    }

    @Test
    public void fixDatedAfterTheExpiryDateShowsTheExpiryDialog() {
        GTMapActivity map = openMapAt(12);
        // The fixes are dated far beyond the app's expiry, and the second comes one second after
        // the first.
        long after = new java.util.GregorianCalendar(2099, 5, 21).getTimeInMillis();
        fixAt(LAT + 0.0002, LON, 0, 100, after);
        fixAt(LAT, LON, 0, 100, after + 1000);
        // The latest alert dialog must be showing and carry the expiry message from the app's
        // resources.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(map.getString(R.string.appExpired), shadowOf(dialog).getMessage().toString());
    }

    /**
     * Deletes depth-first. listFiles returns null for a plain file or a missing path, which ends
     * the recursion, and a failed delete is ignored, so a cache that does not exist is fine.
     */
    private static void deleteTree(File aFile) {
        File[] children = aFile.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        aFile.delete();
    }
}
