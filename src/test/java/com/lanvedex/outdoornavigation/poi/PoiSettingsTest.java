/*
 * Drives the POI details screen under Robolectric and checks the results in the shared
 * SGTPoiManager and SGTSettings singletons, in files in the photos folder, and in the intents the
 * screen starts. Most tests seed one MY_POI and open the screen with details(), which long-presses
 * the POIs tab's first row. The wiki test instead sets the manager's selection and opens the
 * screen with an explicit intent. Edits to coordinates are read back at once through location().
 * Saved names, descriptions and deletions are checked after restartApp(), so they must survive a
 * reload and not just sit in memory. Dialogs are answered through confirm().
 */
package com.lanvedex.outdoornavigation.poi;

import static com.lanvedex.outdoornavigation.tripmanager.TripTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTPoiView;
import com.lanvedex.outdoornavigation.poi.GTPoi.EGTPoiType;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;
import com.lanvedex.outdoornavigation.tripmanager.dropbox.GTDropboxExportPoiActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** POI details (GTPoiSettingsActivity), opened from the POIs tab, or from the map for a wiki POI. */
@RunWith(RobolectricTestRunner.class)
public class PoiSettingsTest {
    /** The POIs tab's long press on the POI's row, then the screen it starts. */
    private static ActivityController<? extends Activity> details(String aName) {
        // Seeds the POI at 47.5, 19.0, the position the coordinate tests start from; the tests
        // also expect it to have an altitude of 250 m.
        poi(aName, EGTPoiType.MY_POI, 47.5, 19.0);
        Activity tab = openTab("tab_poi");
        ListView list = tab.findViewById(R.id.ListViewPois);
        // Calls the tab's long-press listener directly for row 0, with id 0, rather than
        // dispatching a touch event.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        // Runs after the long press and before launchNext, so it is in place before the details
        // screen is created.
        seedMapStore();
        return launchNext(tab);
    }

    private static GTLocation location() {
        // Reads the first MY_POI from the manager on every call, so it shows what the screen has
        // just written, without any save or restart.
        return SGTPoiManager.getInstance().getPoiList(EGTPoiType.MY_POI).get(0).getLocation();
    }

    /**
     * Sets the text straight on the field, so any text watcher on it fires just as it would for
     * typing.
     */
    private static void type(Activity aScreen, int aId, String aText) {
        ((EditText) aScreen.findViewById(aId)).setText(aText);
    }

    private static void confirm() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void showsMapAndSavesNameAndDescription() {
        Activity screen = details("Spring").get();
        RelativeLayout panel = screen.findViewById(R.id.rlCenterPanel);
        // Checks the order of the children: the map is at index 0 and the POI overlay at index 1,
        // so the overlay sits above the map.
        assertTrue(panel.getChildAt(0) instanceof MapView);
        assertTrue(panel.getChildAt(1) instanceof GTPoiView);
        EditText name = screen.findViewById(R.id.editPoiName);
        EditText description = screen.findViewById(R.id.editPoiDescription);
        assertEquals("Spring", name.getText().toString());
        // An empty description shows this placeholder text rather than an empty field.
        assertEquals("Enter a description", description.getText().toString());
        // Names are at most 50 characters; a longer one is put back.
        name.setText("A spring whose name goes on and on and on for more than fifty");
        assertEquals("Spring", name.getText().toString());
        name.setText("Cold spring");
        // Clicks the description field, as a user would, before replacing its placeholder text.
        description.performClick();
        description.setText("Fresh water");
        // Name and description are read after a restart, which shows both were saved to storage.
        restartApp();
        GTPoi saved = SGTPoiManager.getInstance().getPoiList(EGTPoiType.MY_POI).get(0);
        assertEquals("Cold spring", saved.getName());
        assertEquals("Fresh water", saved.getDescription());
    }

    @Test
    public void coordinatesEditInDDmDmsAndAltitudeInFeet() {
        Activity screen = details("Spring").get();
        screen.findViewById(R.id.btnCoordinates).performClick();
        // 47.5 is shown with five decimals and a hemisphere letter.
        assertEquals("47.50000° N", ((TextView) screen.findViewById(R.id.tvLat1)).getText().toString());
        // The POI's 250 m altitude is shown in feet: 250 × 3.28084 ≈ 820.2, shown as "820 ft".
        assertEquals("820 ft", ((TextView) screen.findViewById(R.id.tvAlt)).getText().toString());
        // Tapping the read-only table switches it to the editable fields.
        screen.findViewById(R.id.tableLayoutCoordinates).performClick();

        // Each edit is written straight to the POI's location, so location() shows 47.25 without
        // any save step.
        type(screen, R.id.etLatDDD, "47.25");
        assertEquals(47.25, location().getLatitudeD(), 1e-6);
        // "47.2.5" does not parse, so the field is put back to its last valid text and the
        // location keeps 47.25.
        type(screen, R.id.etLatDDD, "47.2.5");
        assertEquals("47.25", ((EditText) screen.findViewById(R.id.etLatDDD)).getText().toString());

        // The first switch goes to degrees and decimal minutes, so 47.25 becomes 47 in the degrees
        // field. Typing 30 minutes then gives 47 + 30/60 = 47.5.
        screen.findViewById(R.id.btnCoordinateChange).performClick();
        assertEquals("47", ((EditText) screen.findViewById(R.id.etLatD)).getText().toString());
        type(screen, R.id.etLatMM, "30");
        assertEquals(47.5, location().getLatitudeD(), 1e-6);

        // The second switch goes to degrees, minutes and seconds. Longitude 19.0 has 0 minutes, so
        // 36 seconds gives 19 + 36/3600 = 19.01.
        screen.findViewById(R.id.btnCoordinateChange).performClick();
        type(screen, R.id.etLonS, "36");
        assertEquals(19.01, location().getLongitudeD(), 1e-6);

        // The N/S button flips the sign of the latitude: 47.5 becomes -47.5.
        screen.findViewById(R.id.btnLatNS).performClick();
        assertEquals(-47.5, location().getLatitudeD(), 1e-6);

        assertEquals("ft", ((TextView) screen.findViewById(R.id.tvAltUnit)).getText().toString());
        // The altitude is typed in feet and stored in meters: 328 × 0.3048 = 99.97.
        type(screen, R.id.etAlt, "328");
        assertEquals(99.97, location().getAltitude(), 0.01);
    }

    @Test
    public void coordinatesButtonTurnsEditingBackToReadOnlyValues() {
        Activity screen = details("Spring").get();
        screen.findViewById(R.id.btnCoordinates).performClick();
        screen.findViewById(R.id.tableLayoutCoordinates).performClick();
        type(screen, R.id.etLatDDD, "47.25");
        // A second press on the coordinates button leaves editing and shows the read-only views
        // again, now with the edited value.
        screen.findViewById(R.id.btnCoordinates).performClick();
        TextView lat = screen.findViewById(R.id.tvLat1);
        assertEquals(View.VISIBLE, lat.getVisibility());
        assertEquals("47.25000° N", lat.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvAlt).getVisibility());
    }

    @Test
    public void anUnreadableAltitudeIsPutBackInFeet() {
        Activity screen = details("Spring").get();
        screen.findViewById(R.id.btnCoordinates).performClick();
        screen.findViewById(R.id.tableLayoutCoordinates).performClick();
        // "-" is not a number, so the field is put back to the stored 250 m in feet ("820") and
        // the location keeps 250 m.
        type(screen, R.id.etAlt, "-");
        assertEquals("820", ((EditText) screen.findViewById(R.id.etAlt)).getText().toString());
        assertEquals(250, location().getAltitude(), 0.1);
    }

    @Test
    public void imageComesFromCameraOrGalleryAndCanBeDeleted() {
        Activity screen = details("Spring").get();
        // The image button shows the photo, change and delete buttons.
        screen.findViewById(R.id.btnImage).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnImagePhoto).getVisibility());
        File photos = new File(SGTSettings.getInstance().getPhotosFolder());

        screen.findViewById(R.id.btnImagePhoto).performClick();
        // The camera intent carries an output URI. The test registers a PNG stream for that URI,
        // so the screen reads the "shot" from there. The result is then delivered with null data,
        // since the picture travels through the output URI and not the result intent.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(screen.getContentResolver()).registerInputStream(shot, picture());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        GTPoi poi = SGTPoiManager.getInstance().getPoiList(EGTPoiType.MY_POI).get(0);
        // The stored name has no extension and a three-digit counter; the file on disk is that
        // name plus ".jpg".
        assertEquals("POI Photo 001", poi.getImageFilename());
        assertTrue(new File(photos, "POI Photo 001.jpg").exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnImageDelete).getVisibility());

        screen.findViewById(R.id.btnImageChange).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // An image that the gallery already holds.
        Uri picked = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new ContentValues());
        shadowOf(screen.getContentResolver()).registerInputStream(picked, picture());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The gallery image gets the next number, 002, and the file for 001 is removed, so only
        // the current image stays on disk.
        assertEquals("POI Photo 002", poi.getImageFilename());
        assertFalse(new File(photos, "POI Photo 001.jpg").exists());

        screen.findViewById(R.id.btnImageDelete).performClick();
        // Deleting asks first; only after confirm() are the filename cleared and the delete button
        // hidden as INVISIBLE rather than GONE.
        confirm();
        assertNull(poi.getImageFilename());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnImageDelete).getVisibility());
    }

    /**
     * Returns a new stream on each call, because a registered stream is read once. The content is
     * a blank 64×48 bitmap encoded as PNG in memory.
     */
    private static ByteArrayInputStream picture() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return new ByteArrayInputStream(png.toByteArray());
    }

    @Test
    public void goRoutesFromTheCurrentPositionToThePoiOnTheMap() {
        Activity screen = details("Spring").get();
        // Two fixes are reported; the route's start flag takes the later one, 47.491, and the end
        // flag takes the POI's 47.5.
        fix(47.4905, 19.0, System.currentTimeMillis());
        fix(47.491, 19.0, System.currentTimeMillis());
        shadowOf(screen).clickMenuItem(R.id.Menu_Go);
        SGTRouteManager routes = SGTRouteManager.getInstance();
        assertEquals(47.491, routes.getStartFlag().getLatitudeD(), 1e-6);
        assertEquals(47.5, routes.getEndFlag().getLatitudeD(), 1e-6);
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals("poi_route", map.getAction());
        // Go starts the map activity with the "poi_route" action and then finishes the details
        // screen.
        assertEquals("com.lanvedex.outdoornavigation.map.GTMapActivity", map.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deleteRemovesThePoi() {
        Activity screen = details("Spring").get();
        shadowOf(screen).clickMenuItem(R.id.Menu_Delete);
        confirm();
        assertTrue(screen.isFinishing());
        // Deleting finishes the screen without starting another one. The check after the restart
        // shows the removal was saved.
        assertNull(shadowOf(screen).getNextStartedActivity());
        restartApp();
        assertTrue(SGTPoiManager.getInstance().getPoiList(EGTPoiType.MY_POI).isEmpty());
    }

    @Test
    public void deleteRemovesTheShownPoiThatTheMainListSelected() {
        // The POIs tab hands its list to the details; the Dropbox export's POI tab then opens a
        // POI that it selects in the main list.
        details("Spring");
        // "Well" is added after the details screen for "Spring" has opened. The check of the name
        // below shows that position 1 in the export list is "Well".
        poi("Well", EGTPoiType.MY_POI, 47.6, 19.0);
        Activity export = Robolectric.buildActivity(GTDropboxExportPoiActivity.class).setup().get();
        ListView list = export.findViewById(R.id.ListView);
        // The row view is passed as null; the listener is given only the position and id, both 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Activity screen = launchNext(export).get();
        assertEquals("Well", ((EditText) screen.findViewById(R.id.editPoiName)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.Menu_Delete);
        confirm();
        List<GTPoi> left = SGTPoiManager.getInstance().getPoiList(EGTPoiType.MY_POI);
        // Only the shown POI, "Well", is deleted; "Spring", which the first details screen was
        // opened on, is left.
        assertEquals(1, left.size());
        assertEquals("Spring", left.get(0).getName());
    }

    @Test
    public void aPhotoPoiMadeFromAFileKeepsItsCopyInThePhotosFolder() throws Exception {
        File picture = new File(SGTSettings.getInstance().getPhotosFolder(), "camera.png");
        // Puts a PNG file named camera.png into the photos folder as the source for the photo POI.
        Files.copy(picture(), picture.toPath());
        // Passes null for the context-free fields and a default GTLocation; only the image path
        // and the PHOTO_POI type carry data here.
        SGTPoiManager.getInstance().addPoi(RuntimeEnvironment.getApplication(), null, new GTLocation(),
                null, null, picture.getPath(), EGTPoiType.PHOTO_POI);
        GTPoi photo = SGTPoiManager.getInstance().getPoiList(EGTPoiType.PHOTO_POI).get(0);
        // The POI's full image path must lie in the photos folder and point to an existing file.
        assertTrue(photo.getImageFullFilename().startsWith(SGTSettings.getInstance().getPhotosFolder()));
        assertTrue(new File(photo.getImageFullFilename()).isFile());
    }

    @Test
    public void wikiPoiOpensReadOnlyWithItsWikipediaButton() {
        poi("Lake Balaton", EGTPoiType.GEONAME_POI, 47.5, 19.0);
        SGTPoiManager manager = SGTPoiManager.getInstance();
        // As the map does for a tapped wiki POI.
        manager.setSelectedPoiType(EGTPoiType.GEONAME_POI);
        manager.setSelectedPoiIndex(0);
        // Marks the details as opened from the map, which together with the GEONAME_POI selection
        // gives the read-only view.
        SGTSettings.getInstance().setPoiDetailsFromMap(true);
        seedMapStore();
        Activity screen = start(new Intent().setClassName("com.lanvedex.outdoornavigation",
                "com.lanvedex.outdoornavigation.poi.GTPoiSettingsActivity"));

        assertEquals("Lake Balaton", ((EditText) screen.findViewById(R.id.editPoiName)).getText().toString());
        // Both text fields are disabled, so a wiki POI's name and description cannot be edited.
        assertFalse(screen.findViewById(R.id.editPoiName).isEnabled());
        assertFalse(screen.findViewById(R.id.editPoiDescription).isEnabled());
        RoboMenu menu = new RoboMenu(screen);
        // Builds the options menu by hand: Go is offered, but Delete is not added for a wiki POI.
        screen.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.Menu_Go));
        assertNull(menu.findItem(R.id.Menu_Delete));

        // For a wiki POI the image button opens the Wikipedia screen instead of the image buttons.
        screen.findViewById(R.id.btnImage).performClick();
        assertEquals("com.lanvedex.outdoornavigation.poi.geonames.GTWikipediaActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
