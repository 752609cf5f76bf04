/*
 * Robolectric tests for the POIs on the Google map screen: address search results, tapping a POI
 * marker, and wiki POIs fetched from GeoNamesServer. Geocoding goes through the GeocoderAnswers
 * shadow. Each test queues the points a search will find, and GeocoderAnswers records each query
 * the screen sends. Searches and downloads run off the main thread, so the tests poll with
 * TripTestSupport.waitFor or wait with idle before checking the POI lists and markers. markerOf
 * finds the marker of a given GTPoi through GTGooglePOIManager and fails the test if there is
 * none.
 */
package com.lanvedex.outdoornavigation.map.google;

import static com.lanvedex.outdoornavigation.map.google.GoogleMapKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.map.GeocoderAnswers;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.GTPoiSettingsActivity;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;
import com.lanvedex.outdoornavigation.tripmanager.TripTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.GeoNamesServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GeocoderAnswers.class)
public class GoogleMapPoiTest {
    /**
     * Controller of the screen opened by the current test, closed after each test.
     */
    private ActivityController<GTGoogleMapActivity> mScreen;

    @After
    public void closeScreen() {
        close(mScreen);
        // Calling answer with no points puts the geocoder back into the state where a search finds
        // nothing, the state anAddressNotFoundSaysSoAndAddsNoMarker runs in.
        GeocoderAnswers.answer();
    }

    @Test
    public void addressSearchResultsBecomeMarkersAndTheCameraFitsThem() {
        // The two points the next search will return, listed in result order.
        GeocoderAnswers.answer(LAT + 0.02, LON - 0.03, LAT - 0.01, LON + 0.02);
        mScreen = open(14);
        GTGoogleMapActivity screen = mScreen.get();
        shadowOf(screen).clickMenuItem(R.id.Menu_Search_Address);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.addressSearchPanel).getVisibility());
        EditText text = screen.findViewById(R.id.editTextAddressSearch);
        // The field is clicked before the text is set, the way a user would focus it before
        // typing.
        text.performClick();
        text.setText("Castle Hill");
        screen.findViewById(R.id.btnAddressSearchOk).performClick();
        // The search runs off the main thread, so the test waits until its results reach the POI
        // list.
        TripTestSupport.waitFor(() -> !SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.ADDRESS_SEARCH_POI).isEmpty());

        assertEquals(List.of("Castle Hill"), GeocoderAnswers.queries());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.addressSearchPanel).getVisibility());
        List<GTPoi> found = SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.ADDRESS_SEARCH_POI);
        assertEquals(2, found.size());
        assertEquals("Street 1", found.get(0).getName());
        List<Marker> markers = map().getMarkers();
        // The results are added as the last two markers, in the order the geocoder returned them.
        assertAt(LAT + 0.02, LON - 0.03, markers.get(markers.size() - 2).getPosition());
        assertAt(LAT - 0.01, LON + 0.02, last(markers).getPosition());
        // The camera shows both, centred between them.
        CameraPosition camera = map().getCameraPosition();
        assertTrue(map().getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(LAT + 0.02, LON - 0.03)));
        assertTrue(map().getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(LAT - 0.01, LON + 0.02)));
        // The camera centres between the two results: (LON - 0.03 + LON + 0.02) / 2 = LON - 0.005.
        assertEquals(LON - 0.005, camera.target.longitude, 1e-6);
        assertEquals("Address found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAddressNotFoundSaysSoAndAddsNoMarker() {
        mScreen = open(14);
        GTGoogleMapActivity screen = mScreen.get();
        int markers = map().getMarkers().size();
        shadowOf(screen).clickMenuItem(R.id.Menu_Search_Address);
        // No answer is queued and the field is empty, so the search finds nothing, and no marker
        // may be added.
        screen.findViewById(R.id.btnAddressSearchOk).performClick();
        TripTestSupport.waitFor(() -> "Address not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(markers, map().getMarkers().size());
    }

    @Test
    public void aSecondAddressSearchShowsItsOwnResult() throws Exception {
        mScreen = open(14);
        GTGoogleMapActivity screen = mScreen.get();
        // Both searches are sent before the screen handles either answer, so the two answers are
        // pending at the same time.
        searchUnanswered(screen, "Castle Hill", LAT + 0.02, LON - 0.03);
        searchUnanswered(screen, "Old Town", LAT - 0.01, LON + 0.02);
        TripTestSupport.waitFor(() -> !SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.ADDRESS_SEARCH_POI).isEmpty());

        List<GTPoi> found = SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.ADDRESS_SEARCH_POI);
        // Only the second search's point is listed, so the result of the older search was not
        // shown.
        assertEquals(1, found.size());
        assertEquals(LAT - 0.01, found.get(0).getLocation().getLatitudeD(), 1e-6);
    }

    /** Searches aName, which finds one address, and waits until the geocoder has answered, before the screen hears of it. */
    private static void searchUnanswered(GTGoogleMapActivity aScreen, String aName, double aLat, double aLon) throws InterruptedException {
        // The only point this search will find.
        GeocoderAnswers.answer(aLat, aLon);
        shadowOf(aScreen).clickMenuItem(R.id.Menu_Search_Address);
        ((EditText) aScreen.findViewById(R.id.editTextAddressSearch)).setText(aName);
        aScreen.findViewById(R.id.btnAddressSearchOk).performClick();
        // Polls until the geocoder has received the query; the main looper is never idled here, so
        // the screen cannot act on the answer yet.
        while (GeocoderAnswers.queries().isEmpty()) {
            Thread.sleep(10);
        }
        // The extra 100 ms gives the geocoder's answer time to be ready before the caller goes on.
        Thread.sleep(100);
    }

    @Test
    public void tappingAMyPoiOpensItsDetails() {
        TripTestSupport.poi("Spring", GTPoi.EGTPoiType.MY_POI, LAT + 0.001, LON);
        GTPoi cave = TripTestSupport.poi("Cave", GTPoi.EGTPoiType.MY_POI, LAT - 0.001, LON);
        mScreen = open(14);
        GTGoogleMapActivity screen = mScreen.get();
        // A MY_POI marker tap opens GTPoiSettingsActivity with that POI selected and finishes the
        // map screen.
        assertTrue(map().performMarkerClick(markerOf(cave)));
        assertEquals(GTPoiSettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertSame(cave, SGTPoiManager.getInstance().getSelectedPoi(null));
        assertTrue(SGTSettings.getInstance().isPoiDetailsFromMap());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tappingAPhotoPoiShowsItsPicture() throws Exception {
        // Writes a real 120 by 80 JPEG into the photos folder for the PHOTO_POI to point to.
        File jpeg = new File(SGTSettings.getInstance().getPhotosFolder(), "DSC_0001.jpg");
        jpeg.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        GTPoi photo = new GTPoi();
        photo.setLocation(new GTLocation(new GTLatLon(LAT, LON + 0.001)));
        photo.setType(GTPoi.EGTPoiType.PHOTO_POI);
        photo.setImageFilename(jpeg.getPath());
        SGTPoiManager.getInstance().addPoi(GTPoi.EGTPoiType.PHOTO_POI, photo);
        mScreen = open(14);
        assertTrue(map().performMarkerClick(markerOf(photo)));
        idle();
        Dialog picture = ShadowDialog.getLatestDialog();
        assertTrue(picture.isShowing());
        // The picture opens in a dialog that does not float, and its ImageView holds the decoded
        // file, as the width of 120 shows.
        assertFalse(picture.getWindow().isFloating());
        Drawable shown = ((ImageView) picture.findViewById(R.id.img)).getDrawable();
        assertEquals(120, ((BitmapDrawable) shown).getBitmap().getWidth());
    }

    @Test
    public void wikiPoisFromGeoNamesShowWhileTheLayerIsOnAndOpenTheirDetails() {
        GeoNamesServer.start();
        // Opens at zoom 15: the first zoom-in, with the layer off, reaches 16, and the second
        // reaches 17.
        mScreen = open(15);
        GTGoogleMapActivity screen = mScreen.get();
        screen.findViewById(R.id.btnZoomIn).performClick();
        tick();
        // While the wiki layer is off, zooming sends no request to GeoNamesServer.
        assertTrue("layer off: no query", GeoNamesServer.requests().isEmpty());
        SGTSettings.getInstance().setLayersWikiPois(true);
        screen.findViewById(R.id.btnZoomIn).performClick();
        idle();

        // Zoom 17 asks for the articles within 20 - 17 = 3 km of the camera target.
        String request = last(GeoNamesServer.requests());
        // The request is a findNearbyWikipedia query carrying the camera's latitude and a radius
        // of 3, the value traced in the comment above.
        assertTrue(request, request.startsWith("/findNearbyWikipedia?") && request.contains("&lat=47.5") && request.contains("radius=3"));
        List<GTPoi> wiki = SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.GEONAME_POI);
        // The POIs keep the order the server listed them in.
        assertEquals(List.of("Rakosmente", "Rakosliget", "Rakoscsaba"), wiki.stream().map(GTPoi::getName).collect(Collectors.toList()));
        // markerOf throws if a POI has no marker, so this line checks that every wiki POI was
        // drawn.
        wiki.forEach(GoogleMapPoiTest::markerOf);
        Marker rakosliget = markerOf(wiki.get(1));
        // At the stand-in's place for it (the app keeps coordinates as floats).
        assertEquals(47.496, rakosliget.getPosition().latitude, 1e-5);
        assertEquals(19.262, rakosliget.getPosition().longitude, 1e-5);
        assertTrue(map().performMarkerClick(rakosliget));
        assertEquals(GTPoiSettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertSame(wiki.get(1), SGTPoiManager.getInstance().getSelectedPoi(null));
    }

    /**
     * Returns the first map marker whose GTGooglePOIManager item holds this very POI, compared by
     * reference; markers with no item are skipped, and the test fails if no marker matches.
     */
    private static Marker markerOf(GTPoi aPoi) {
        for (Marker marker : map().getMarkers()) {
            GTMarkerPoi item = GTGooglePOIManager.getItem(marker.getId());
            if (item != null && item.getPoi() == aPoi) {
                return marker;
            }
        }
        throw new AssertionError("no marker for " + aPoi.getName());
    }
}
