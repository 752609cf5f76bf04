/*
 * Drives the map type chooser through Robolectric. A menu click on the map screen opens a dialog
 * of map groups, a tap on a group's image opens a dialog of its maps, and a tap on a map's image
 * switches the map. The helpers walk the dialog's view tree from linearLayout1 in depth-first
 * order and pair each label with the image in the row above it. The main looper is idled after
 * each click, so the next dialog is already showing when ShadowDialog.getLatestDialog reads it.
 * The tests cover thumbnails and their reuse, the tile source and map id after a pick, the
 * hand-over to the Google screen, and a delayed re-centre after that hand-over.
 */
package com.lanvedex.outdoornavigation.map;

import static com.lanvedex.outdoornavigation.map.MapTestKit.openMapFromMainMenu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.Instruments;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.google.android.gms.maps.GoogleMap;
import com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity;
import com.lanvedex.outdoornavigation.map.google.SGTGoogleMapManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.TileServer;

/**
 * Native graphics mode gives bitmaps real pixels and sizes, which the thumbnail width check reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapChooserTest {
    /**
     * Runs after every test. The first test sets this property, and system properties are shared
     * across the JVM, so clearing it here means later tests start without it.
     */
    @After
    public void allThumbnailsServed() {
        System.clearProperty("stubs.mapthumb.missing");
    }

    /** The map screen's menu item Map type: the dialog of map groups. */
    private static Dialog openChooser(Activity aMap) {
        shadowOf(aMap).clickMenuItem(R.id.Menu_Map_Type);
        // Runs the tasks the click queued on the main thread, so the dialog read next is the one
        // this click opened.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The image above the label that reads aLabel: rows of images (a group image, or a map's card
     * with its thumbnail first) alternate with rows of their labels, in the same order.
     */
    private static ImageView imageAbove(Dialog aDialog, String aLabel) {
        // Views come in tree order and the first matching label wins, so if two labels were equal,
        // only the first one's image could be reached.
        for (View v : views(aDialog)) {
            if (v instanceof TextView && aLabel.equals(((TextView) v).getText().toString())) {
                // A label's parent is its row of labels. That row's parent holds the rows, and the
                // image row comes just before the label row.
                ViewGroup labels = (ViewGroup) v.getParent();
                ViewGroup rows = (ViewGroup) labels.getParent();
                // The image has the same index in its row as the label has in its row. For
                // example, a label at index 1 of the row at index 3 gives child 1 of the row at
                // index 2.
                View image = ((ViewGroup) rows.getChildAt(rows.indexOfChild(labels) - 1)).getChildAt(labels.indexOfChild(v));
                // A map's card is a ViewGroup whose first child is the thumbnail, so it is
                // unwrapped. A group's image is returned as it is.
                return (ImageView) (image instanceof ViewGroup ? ((ViewGroup) image).getChildAt(0) : image);
            }
        }
        // Fails the calling test when no TextView shows that exact text.
        throw new AssertionError("no " + aLabel);
    }

    /** Clicks the image above aLabel; the dialog that is shown next. */
    private static Dialog pick(Dialog aDialog, String aLabel) {
        imageAbove(aDialog, aLabel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Collects every view under linearLayout1 in pre-order, with the root first.
     */
    private static List<View> views(Dialog aDialog) {
        List<View> views = new ArrayList<>();
        collect(aDialog.findViewById(R.id.linearLayout1), views);
        return views;
    }

    /**
     * Adds the view itself and then, recursively, each child in index order, so parents always
     * precede their children.
     */
    private static void collect(View aView, List<View> aOut) {
        aOut.add(aView);
        if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                collect(((ViewGroup) aView).getChildAt(i), aOut);
            }
        }
    }

    /**
     * The texts are compared with exact lists, so both their order and their count matter, headers
     * included.
     */
    private static List<String> texts(Dialog aDialog) {
        List<String> out = new ArrayList<>();
        for (View v : views(aDialog)) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    @Test
    public void chooserShowsTheGroupsThenTheirMapsWithThumbnails() {
        // Cleared again in allThumbnailsServed.
        System.setProperty("stubs.mapthumb.missing", "MapquestOSM");
        GTMapActivity map = openMapFromMainMenu().get();
        Dialog groups = openChooser(map);
        // Two header texts come first, then one label per group with the number of maps in it.
        assertEquals(List.of("Groups: 2", "Maps: 4", "OSM (2)", "Google (2)"), texts(groups));

        // The thumbnails load off the UI thread: the maps show while the host has not answered.
        TileServer.holdThumbs();
        // The pick happens while the thumbnail host is held, so the cards exist before any
        // thumbnail arrives.
        Dialog maps = pick(groups, "OSM (2)");
        assertEquals(List.of("Mapnik", "MapQuest OSM"), texts(maps));
        // No drawable yet, because the host has not answered.
        assertNull(imageAbove(maps, "Mapnik").getDrawable());
        TileServer.release();
        // Mapnik's thumbnail comes from the thumbnail host and is kept on the card.
        File kept = new File(Environment.getExternalStorageDirectory(), "lanvedex7/mapthumb140/Mapnik.png");
        // The lambda needs an effectively final variable, and maps is reassigned further down.
        final Dialog shown = maps;
        // Waits until the file is written to disk and both cards show a drawable, whether a
        // thumbnail or the generic icon.
        Instruments.await("the thumbnails", () -> kept.isFile() && imageAbove(shown, "Mapnik").getDrawable() != null
                && imageAbove(shown, "MapQuest OSM").getDrawable() != null);
        assertTrue(imageAbove(maps, "Mapnik").getDrawable() instanceof BitmapDrawable);
        // The bitmap is 140 px wide, the same number that appears in the mapthumb140 folder name.
        assertEquals(140, ((BitmapDrawable) imageAbove(maps, "Mapnik").getDrawable()).getBitmap().getWidth());
        // The host has none for MapQuest OSM: the generic icon shows.
        assertEquals(R.drawable.map_categories_other,
                shadowOf(imageAbove(maps, "MapQuest OSM").getDrawable()).getCreatedFromResId());
        // The map in use carries the active mark.
        ViewGroup mapnikCard = (ViewGroup) imageAbove(maps, "Mapnik").getParent();
        // The active card holds the thumbnail plus one more view, the mark. The other card holds
        // only its thumbnail.
        assertEquals(2, mapnikCard.getChildCount());
        assertEquals(1, ((ViewGroup) imageAbove(maps, "MapQuest OSM").getParent()).getChildCount());

        // Opened again, the chooser shows the kept thumbnail without asking the host.
        maps.cancel();
        // Counts the host requests for Mapnik before the chooser is reopened.
        long asked = TileServer.requests().stream().filter(r -> r.endsWith("/Mapnik.png")).count();
        maps = pick(openChooser(map), "OSM (2)");
        assertTrue(imageAbove(maps, "Mapnik").getDrawable() instanceof BitmapDrawable);
        // An unchanged count means the second showing took the thumbnail from the kept file.
        assertEquals(asked, TileServer.requests().stream().filter(r -> r.endsWith("/Mapnik.png")).count());
    }

    @Test
    public void pickingAMapChangesTheTileSource() {
        GTMapActivity map = openMapFromMainMenu().get();
        pick(pick(openChooser(map), "OSM (2)"), "MapQuest OSM");
        MapView view = (MapView) SGTMapManager.getInstance().getMap().getMapView();
        // The osmdroid tile source name and the stored map id are different strings for the same
        // map, so each is checked on its own.
        assertEquals("MapquestOsm", view.getTileProvider().getTileSource().name());
        assertEquals("MapquestOSM", SGTSettings.getInstance().getMapId());
    }

    @Test
    public void pickingAGoogleMapHandsOverToTheGoogleScreen() {
        ActivityController<GTMapActivity> controller = openMapFromMainMenu();
        GTMapActivity map = controller.get();
        pick(pick(openChooser(map), "Google (2)"), "Google Map");
        // Picking a Google map starts the Google screen and finishes the osmdroid one.
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(GTGoogleMapActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(map.isFinishing());
        assertEquals("GoogleMap", SGTSettings.getInstance().getMapId());
        // The map screen is gone; the Google screen's own chooser switches its map.
        controller.pause().stop().destroy();
        GTGoogleMapActivity google = Robolectric.buildActivity(GTGoogleMapActivity.class, next).setup().get();
        pick(pick(openChooser(google), "Google (2)"), "Google Satellite");
        // Runs the main-thread tasks due in the next 100 ms before the map type is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, SGTGoogleMapManager.getInstance().getGoogleMap().getMapType());
    }

    @Test
    public void aPendingReCentreDoesNoHarmAfterTheMapScreenIsGone() {
        ActivityController<GTMapActivity> controller = openMapFromMainMenu();
        GTMapActivity map = controller.get();
        // A fix at 47.5, 19.05 while following the GPS makes the map post a re-centre.
        MapTestKit.fix(47.5, 19.05, 0, 100);
        map.findViewById(R.id.btnFollowGPS).performClick();
        pick(pick(openChooser(map), "Google (2)"), "Google Map");
        controller.pause().stop().destroy();
        // The re-centre posted with the fix runs 500 ms later on the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The chosen map id is still the Google one, and the test passes only if the late task
        // threw nothing.
        assertEquals("GoogleMap", SGTSettings.getInstance().getMapId());
    }
}
