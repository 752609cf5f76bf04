/*
 * Tests POIs on the osmdroid map screen, with Geocoder answers coming from the GeocoderAnswers
 * shadow and wiki articles from the GeoNamesServer in the stubs package. Address search is driven
 * through the menu item, the search panel and its OK button or Enter key. Each test waits for the
 * toast that ends the search before checking the ADDRESS_SEARCH_POI list, the map centre and the
 * zoom. POI taps are real touch events sent to the window at the centre of the box GTPoiDrawer
 * computes for the POI, so they follow how POIs are drawn. The wiki tests set the layer, centre
 * and zoom before opening the map, then check the request URLs and the GEONAME_POI list.
 */
package com.lanvedex.outdoornavigation.map;

import static com.lanvedex.outdoornavigation.map.RoutingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTLanguageType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.GTPoiDrawer;
import com.lanvedex.outdoornavigation.poi.GTPoiSettingsActivity;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;
import com.lanvedex.outdoornavigation.poi.geonames.GTGeoNamePoi;
import com.lanvedex.outdoornavigation.poi.geonames.GTWikipediaActivity;
import com.lanvedex.outdoornavigation.poi.geonames.SGTGeonameParser;
import com.lanvedex.outdoornavigation.tripmanager.TripTestSupport;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.GeoNamesServer;

/** POIs on the osmdroid map screen: address search results, taps on POIs, wiki POIs from GeoNames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GeocoderAnswers.class)
public class MapPoiTest {
    /**
     * The map centre and base point for the answers, photos and POIs below.
     */
    private static final double LAT = 47.5;
    private static final double LON = 19.25;

    private static List<GTPoi> pois(GTPoi.EGTPoiType aType) {
        return SGTPoiManager.getInstance().getPoiList(aType);
    }

    /**
     * Checks latitude and longitude to within 1e-5 degrees.
     */
    private static void assertAt(double aLat, double aLon, GTLatLon aPoint) {
        assertEquals(aLat, aPoint.getLatitudeD(), 1e-5);
        assertEquals(aLon, aPoint.getLongitudeD(), 1e-5);
    }

    /** Menu_Search_Address, the text typed into the panel, OK; then the search's answer. */
    private static void searchAddress(GTMapActivity aMap, String aText) throws InterruptedException {
        // The map centres itself once more 500 ms after it opens (GTOsmMap.setMapCenterDelayed).
        Thread.sleep(600);
        shadowOf(aMap).clickMenuItem(R.id.Menu_Search_Address);
        assertEquals(View.VISIBLE, aMap.findViewById(R.id.addressSearchPanel).getVisibility());
        ((EditText) aMap.findViewById(R.id.editTextAddressSearch)).setText(aText);
        // Resetting first means the wait below sees only the toast from this search.
        ShadowToast.reset();
        aMap.findViewById(R.id.btnAddressSearchOk).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The panel hides once the search has answered.
        assertEquals(View.INVISIBLE, aMap.findViewById(R.id.addressSearchPanel).getVisibility());
    }

    /** A finger tap in the middle of the POI's drawn box. */
    private static void tap(GTMapActivity aMap, GTPoi aPoi) {
        // Drawing first brings the map's layout and projection up to date before geoToScreen is
        // used.
        MapTestKit.draw(aMap);
        Point at = SGTMapManager.getInstance().getMap().geoToScreen(aPoi.getLocation());
        // The box is in map view pixels and depends on the screen density.
        Rect box = new GTPoiDrawer(aMap).backgroundRect(aPoi, at, aMap.getResources().getDisplayMetrics().density);
        int[] offset = new int[2];
        // The events go to the decor view, so the map view's window offset is added to the box
        // centre.
        SGTMapManager.getInstance().getMap().getMapView().getLocationInWindow(offset);
        View window = aMap.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, box.centerX() + offset[0], box.centerY() + offset[1], 0));
        // The finger lifts 80 ms after touching down at the same spot, a short tap.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, box.centerX() + offset[0], box.centerY() + offset[1], 0));
        MapTestKit.draw(aMap);
    }

    /** The wiki layer on; the map at LAT/LON at the zoom; the wiki POIs it shows once GeoNames answered. */
    private static GTMapActivity openMapWithWikiPois(int aZoom) throws InterruptedException {
        // The GeoNames server runs before the map opens, so the first request reaches it.
        GeoNamesServer.start();
        SGTSettings.getInstance().setLayersWikiPois(true);
        SGTSettings.getInstance().setMapCenter(new GTLatLon(LAT, LON));
        SGTSettings.getInstance().setMapZoom(aZoom);
        GTMapActivity map = MapTestKit.openMapFromMainMenu().get();
        // Waits for at least one request and at least one wiki POI.
        waitFor(() -> !GeoNamesServer.requests().isEmpty() && !pois(GTPoi.EGTPoiType.GEONAME_POI).isEmpty());
        return map;
    }

    private static List<String> names(List<GTPoi> aPois) {
        return aPois.stream().map(GTPoi::getName).collect(Collectors.toList());
    }

    @Test
    public void oneAddressFoundIsCentredOnTheMap() throws Exception {
        // One answer, which the search names after the query text.
        GeocoderAnswers.answer(LAT + 0.01, LON + 0.02);
        GTMapActivity map = openMap();
        searchAddress(map, "Street 1");
        assertEquals(List.of("Street 1"), GeocoderAnswers.queries());
        assertEquals(map.getString(R.string.address_found), ShadowToast.getTextOfLatestToast());
        List<GTPoi> found = pois(GTPoi.EGTPoiType.ADDRESS_SEARCH_POI);
        assertEquals(List.of("Street 1"), names(found));
        assertAt(LAT + 0.01, LON + 0.02, found.get(0).getLocation());
        GTLatLon centre = SGTMapManager.getInstance().getMap().getMapCenter();
        // The centre is checked with a looser 1e-4 degrees, since centring goes through the map's
        // projection.
        assertEquals(LAT + 0.01, centre.getLatitudeD(), 1e-4);
        assertEquals(LON + 0.02, centre.getLongitudeD(), 1e-4);
    }

    @Test
    public void severalAddressesBecomeAtMostFivePoisAllOnTheMap() throws Exception {
        // Six answers are given; the sixth, 0.3 degrees away, is past the five that become POIs.
        GeocoderAnswers.answer(LAT, LON, LAT + 0.05, LON, LAT, LON + 0.08, LAT - 0.04, LON - 0.06, LAT + 0.02, LON + 0.03,
                LAT + 0.3, LON + 0.3);
        GTMapActivity map = openMap();
        searchAddress(map, "Street");
        List<GTPoi> found = pois(GTPoi.EGTPoiType.ADDRESS_SEARCH_POI);
        assertEquals(List.of("Street 1", "Street 2", "Street 3", "Street 4", "Street 5"), names(found));
        // After the map settles, each of the five POIs must fall inside the view, from 0 to width
        // - 1 and 0 to height - 1.
        MapTestKit.settle(map);
        IGTMap osm = SGTMapManager.getInstance().getMap();
        View mapView = osm.getMapView();
        for (GTPoi poi : found) {
            Point p = osm.geoToScreen(poi.getLocation());
            assertTrue(poi.getName() + " at " + p, p.x >= 0 && p.y >= 0 && p.x < mapView.getWidth() && p.y < mapView.getHeight());
        }
    }

    @Test
    public void enterInTheAddressFieldSearchesOnce() throws Exception {
        GeocoderAnswers.answer(LAT + 0.01, LON + 0.02);
        GTMapActivity map = openMap();
        shadowOf(map).clickMenuItem(R.id.Menu_Search_Address);
        EditText field = map.findViewById(R.id.editTextAddressSearch);
        field.setText("Street 1");
        ShadowToast.reset();
        // Both the key down and key up events are sent, so a search fired on each would be counted
        // twice.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Extra time lets a second search show up before the queries are counted.
        Thread.sleep(200);
        assertEquals(List.of("Street 1"), GeocoderAnswers.queries());
    }

    @Test
    public void twoAddressesAtOneSpotZoomInOnIt() throws Exception {
        // Two answers at one spot give no area to fit, so the map zooms in on that spot.
        GeocoderAnswers.answer(LAT + 0.01, LON + 0.02, LAT + 0.01, LON + 0.02);
        GTMapActivity map = openMap();
        searchAddress(map, "Street");
        IGTMap osm = SGTMapManager.getInstance().getMap();
        // The zoom is 18, or the map's maximum if that is lower. A maximum of 19 gives 18; a
        // maximum of 17 gives 17.
        assertEquals(Math.min(18, ((org.osmdroid.views.MapView) osm.getMapView()).getMaxZoomLevel()), osm.getZoom(), 0);
    }

    @Test
    public void noAddressFoundSaysSo() throws Exception {
        // No answers at all.
        GeocoderAnswers.answer();
        GTMapActivity map = openMap();
        searchAddress(map, "Nowhere");
        assertEquals(map.getString(R.string.address_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(pois(GTPoi.EGTPoiType.ADDRESS_SEARCH_POI).isEmpty());
    }

    @Test
    public void tapOnMyPoiOpensItsDetails() {
        GTPoi poi = new GTPoi();
        poi.setName("Spring");
        poi.setType(GTPoi.EGTPoiType.MY_POI);
        poi.setLocation(new GTLocation(new GTLatLon(LAT - 0.001, LON)));
        SGTPoiManager.getInstance().addPoi(GTPoi.EGTPoiType.MY_POI, poi);
        GTMapActivity map = openMap();
        tap(map, poi);
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(GTPoiSettingsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen works on the very POI instance that was tapped, and the settings
        // record that it was opened from the map.
        assertSame(poi, SGTPoiManager.getInstance().getSelectedPoi());
        assertTrue(SGTSettings.getInstance().isPoiDetailsFromMap());
        // The map screen finishes when the details screen starts.
        assertTrue(map.isFinishing());
    }

    @Test
    public void deleteAfterATapOnTheMapRemovesTheTappedPoi() {
        TripTestSupport.poi("Spring", GTPoi.EGTPoiType.MY_POI, LAT + 0.001, LON);
        TripTestSupport.poi("Hut", GTPoi.EGTPoiType.IMPORTED_POI, LAT + 0.002, LON);
        // Details opened once from the POIs tab (long press), before a new POI is added.
        ListView list = TripTestSupport.openTab("tab_poi").findViewById(R.id.ListViewPois);
        list.getOnItemLongClickListener().onItemLongClick(list, TripTestSupport.row(list, 0), 0, 0);
        // Cave is added after the list was used and is the one tapped on the map.
        GTPoi cave = TripTestSupport.poi("Cave", GTPoi.EGTPoiType.MY_POI, LAT - 0.001, LON);
        GTMapActivity map = openMap();
        tap(map, cave);
        TripTestSupport.seedMapStore();
        Activity details = TripTestSupport.launchNext(map).get();
        shadowOf(details).clickMenuItem(R.id.Menu_Delete);
        ((AlertDialog) TripTestSupport.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TripTestSupport.idle();
        // Only Cave is gone, so the delete acted on the tapped POI and not on the row opened
        // earlier from the list.
        assertEquals(List.of("Spring"), names(pois(GTPoi.EGTPoiType.MY_POI)));
        assertEquals(List.of("Hut"), names(pois(GTPoi.EGTPoiType.IMPORTED_POI)));
    }

    @Test
    public void tapOnPhotoPoiShowsItsPicture() throws Exception {
        PhotoLibrary.install();
        PhotoLibrary.photo("a.jpg", Color.RED, LAT - 0.001, LON);
        GTMapActivity map = openMap();
        shadowOf(map).clickMenuItem(R.id.Menu_Map_Options);
        choose(R.id.textimportphotos);
        // Waits until the one photo POI exists and the import dialog has closed.
        waitFor(() -> pois(GTPoi.EGTPoiType.PHOTO_POI).size() == 1 && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        tap(map, pois(GTPoi.EGTPoiType.PHOTO_POI).get(0));
        Dialog picture = ShadowDialog.getLatestDialog();
        assertTrue(picture.isShowing());
        Bitmap shown = ((BitmapDrawable) ((ImageView) picture.findViewById(R.id.img)).getDrawable()).getBitmap();
        // The picture is shown 80 px wide.
        assertEquals(80, shown.getWidth());
        // A pixel inside the picture must still be close to the red of a.jpg.
        int middle = shown.getPixel(40, 30);
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 230 && Color.green(middle) < 30 && Color.blue(middle) < 30);
    }

    @Test
    public void wikiLayerShowsNearbyArticlesThatOpenTheirWikipediaPage() throws Exception {
        GTMapActivity map = openMapWithWikiPois(15);
        // Zoom 15 asks for the articles within 20 - 15 = 5 km of the centre, nearest first.
        String request = GeoNamesServer.requests().get(0);
        assertTrue(request, request.startsWith("/findNearbyWikipedia?") && request.contains("radius=5"));
        List<GTPoi> wiki = pois(GTPoi.EGTPoiType.GEONAME_POI);
        assertEquals(List.of("Rakosmente", "Rakosliget", "Rakoscsaba"), names(wiki));
        // The nearest article comes first, at its own position.
        assertAt(47.504, 19.243, wiki.get(0).getLocation());

        tap(map, wiki.get(0));
        // The details screen is built from the intent the tap started.
        Activity details = Robolectric.buildActivity(GTPoiSettingsActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.btnImage).performClick();
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals(GTWikipediaActivity.class.getName(), page.getComponent().getClassName());
        Activity wikipedia = Robolectric.buildActivity(GTWikipediaActivity.class, page).setup().get();
        WebView web = wikipedia.findViewById(R.id.webkitWebView1);
        // The page address for the article's name, loaded without a scheme.
        assertEquals("en.wikipedia.org/wiki/Rakosmente", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void wikiAnswerKeepsTheLastFix() throws Exception {
        // Two fixes, so the check can tell the later one apart from the earlier one.
        MapTestKit.fix(LAT + 0.0002, LON, 0, 100);
        MapTestKit.fix(LAT, LON, 0, 100);
        openMapWithWikiPois(15);
        // The last location stays the later fix after the wiki answer arrives.
        assertAt(LAT, LON, SGTSettings.getInstance().getLastLocation());
    }

    @Test
    public void belowZoom15TheWikiLayerAsksForTheArticlesInTheMiddleOfTheMap() throws Exception {
        // Zoom 13 uses a bounding box request instead of a radius, and it returns two articles.
        openMapWithWikiPois(13);
        String request = GeoNamesServer.requests().get(0);
        assertTrue(request, request.startsWith("/wikipediaBoundingBox?"));
        assertEquals(List.of("Rakosmente", "Rakosliget"), names(pois(GTPoi.EGTPoiType.GEONAME_POI)));
    }

    @Test
    public void wikiPoisFoundBeforeStayOnTheMapAfterZoomingIn() throws Exception {
        GTMapActivity map = openMapWithWikiPois(13);
        SGTGeonameParser wiki = SGTGeonameParser.getInstance();
        // The current results are kept so the wait can tell when a newer answer has replaced them.
        List<GTGeoNamePoi> first = wiki.getLastResults();
        map.findViewById(R.id.btnZoomIn).performClick();
        // Zoom 14 asks for the middle of the view, where neither of the two is; both are still shown.
        waitFor(() -> wiki.getLastResults() != first && pois(GTPoi.EGTPoiType.GEONAME_POI).equals(wiki.getLastResults()));
        assertEquals(List.of("Rakosmente", "Rakosliget"), names(pois(GTPoi.EGTPoiType.GEONAME_POI)));
    }

    @Test
    public void wikiRequestKeepsItsDecimalPointsInAnyLanguage() throws Exception {
        // German is chosen so that the request is built in a locale that writes decimals with a
        // comma.
        SGTSettings.getInstance().setLanguage(EGTLanguageType.Language_Type_German);
        openMapWithWikiPois(16);
        String request = GeoNamesServer.requests().get(0);
        // The coordinates keep a decimal point, and the language goes out as de.
        assertTrue(request, request.matches(".*&lat=47\\.\\d+&lng=19\\.\\d+&.*&lang=de"));
        assertEquals("Rakosmente", pois(GTPoi.EGTPoiType.GEONAME_POI).get(0).getName());
    }
}
