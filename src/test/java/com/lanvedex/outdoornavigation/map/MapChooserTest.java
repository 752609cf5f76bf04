package com.lanvedex.outdoornavigation.map;

import static com.lanvedex.outdoornavigation.map.MapTestKit.openMapFromMainMenu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.TileServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapChooserTest {
    @After
    public void allThumbnailsServed() {
        System.clearProperty("stubs.mapthumb.missing");
    }

    /** The map screen's menu item Map type: the dialog of map groups. */
    private static Dialog openChooser(GTMapActivity aMap) {
        shadowOf(aMap).clickMenuItem(R.id.Menu_Map_Type);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the image above the label that reads aLabel in the open chooser dialog. */
    private static Dialog pick(Dialog aDialog, String aLabel) {
        List<View> views = new ArrayList<>();
        collect(aDialog.findViewById(R.id.linearLayout1), views);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof TextView && aLabel.equals(((TextView) views.get(i)).getText().toString())) {
                // Rows alternate: images, then their labels in the same order.
                int column = indexInRow(views.get(i));
                ViewGroup labels = (ViewGroup) views.get(i).getParent();
                ViewGroup images = (ViewGroup) ((ViewGroup) labels.getParent()).getChildAt(((ViewGroup) labels.getParent()).indexOfChild(labels) - 1);
                View image = images.getChildAt(column);
                (image instanceof ViewGroup ? ((ViewGroup) image).getChildAt(0) : image).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no " + aLabel);
    }

    private static int indexInRow(View aView) {
        return ((ViewGroup) aView.getParent()).indexOfChild(aView);
    }

    private static void collect(View aView, List<View> aOut) {
        aOut.add(aView);
        if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                collect(((ViewGroup) aView).getChildAt(i), aOut);
            }
        }
    }

    private static List<String> texts(Dialog aDialog) {
        List<View> views = new ArrayList<>();
        collect(aDialog.findViewById(R.id.linearLayout1), views);
        List<String> out = new ArrayList<>();
        for (View v : views) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** The thumbnail image of the map labelled aLabel. */
    private static ImageView thumbnail(Dialog aDialog, String aLabel) {
        List<View> views = new ArrayList<>();
        collect(aDialog.findViewById(R.id.linearLayout1), views);
        for (View v : views) {
            if (v instanceof TextView && aLabel.equals(((TextView) v).getText().toString())) {
                ViewGroup labels = (ViewGroup) v.getParent();
                ViewGroup parent = (ViewGroup) labels.getParent();
                ViewGroup images = (ViewGroup) parent.getChildAt(parent.indexOfChild(labels) - 1);
                return (ImageView) ((ViewGroup) images.getChildAt(indexInRow(v))).getChildAt(0);
            }
        }
        throw new AssertionError("no " + aLabel);
    }

    @Test
    public void chooserShowsTheGroupsThenTheirMapsWithThumbnails() {
        System.setProperty("stubs.mapthumb.missing", "MapquestOSM");
        GTMapActivity map = openMapFromMainMenu().get();
        Dialog groups = openChooser(map);
        assertEquals(List.of("Groups: 2", "Maps: 4", "OSM (2)", "Google (2)"), texts(groups));

        Dialog maps = pick(groups, "OSM (2)");
        assertEquals(List.of("Mapnik", "MapQuest OSM"), texts(maps));
        // Mapnik's thumbnail comes from the thumbnail host and is kept on the card.
        assertTrue(thumbnail(maps, "Mapnik").getDrawable() instanceof BitmapDrawable);
        assertEquals(140, ((BitmapDrawable) thumbnail(maps, "Mapnik").getDrawable()).getBitmap().getWidth());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "lanvedex7/mapthumb140/Mapnik.png").isFile());
        // The host has none for MapQuest OSM: the generic icon shows.
        assertEquals(R.drawable.map_categories_other,
                shadowOf(thumbnail(maps, "MapQuest OSM").getDrawable()).getCreatedFromResId());
        // The map in use carries the active mark.
        ViewGroup mapnikCard = (ViewGroup) thumbnail(maps, "Mapnik").getParent();
        assertEquals(2, mapnikCard.getChildCount());
        assertEquals(1, ((ViewGroup) thumbnail(maps, "MapQuest OSM").getParent()).getChildCount());

        // Opened again, the chooser shows the kept thumbnail without asking the host.
        maps.cancel();
        long asked = TileServer.requests().stream().filter(r -> r.endsWith("/Mapnik.png")).count();
        maps = pick(openChooser(map), "OSM (2)");
        assertTrue(thumbnail(maps, "Mapnik").getDrawable() instanceof BitmapDrawable);
        assertEquals(asked, TileServer.requests().stream().filter(r -> r.endsWith("/Mapnik.png")).count());
    }

    @Test
    public void pickingAMapChangesTheTileSource() {
        GTMapActivity map = openMapFromMainMenu().get();
        pick(pick(openChooser(map), "OSM (2)"), "MapQuest OSM");
        MapView view = (MapView) SGTMapManager.getInstance().getMap().getMapView();
        assertEquals("MapquestOsm", view.getTileProvider().getTileSource().name());
        assertEquals("MapquestOSM", SGTSettings.getInstance().getMapId());
    }

    @Test
    public void pickingAGoogleMapHandsOverToTheGoogleScreen() {
        GTMapActivity map = openMapFromMainMenu().get();
        pick(pick(openChooser(map), "Google (2)"), "Google Satellite");
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(GTGoogleMapActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(map.isFinishing());
        assertEquals("GoogleSatellite", SGTSettings.getInstance().getMapId());
    }
}
