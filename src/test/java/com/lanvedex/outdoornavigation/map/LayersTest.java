/*
 * These tests exercise the layers screen, which is reached from the map screen's options dialog,
 * and its two tabs: layer toggles and the track list. Because Robolectric records started
 * activities and starts none, openLayersFrom, tab and back each build the next activity from the
 * intent the previous one recorded. Native graphics mode lets draw() results be read pixel by
 * pixel, and helpers imported from MapTestKit open the map, feed fixes and draw until a condition
 * holds. The track test checks drawn pixels against the track's colour at a point worked out from
 * LAT and LON.
 */
package com.lanvedex.outdoornavigation.map;

import static com.lanvedex.outdoornavigation.map.MapTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.AddOnsOwned;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.TileServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayersTest {
    /**
     * LAT and LON are where the track test places its fixes, and the map centre and pixel checks
     * are offsets from them.
     */
    private static final double LAT = 47.5;
    private static final double LON = 19.25;

    /** The map screen's options dialog, then its Layers item: the layers screen that it starts. */
    private static GTLayersActivity openLayersFromTheMap() {
        return openLayersFrom(openMapFromMainMenu().get());
    }

    private static GTLayersActivity openLayersFrom(GTMapActivity map) {
        shadowOf(map).clickMenuItem(R.id.Menu_Map_Options);
        // The latest alert is the map's options dialog just opened by the menu item, and its
        // textlayers view opens the layers screen.
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        options.findViewById(R.id.textlayers).performClick();
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(GTLayersActivity.class.getName(), intent.getComponent().getClassName());
        // Opening layers also finishes the map screen, so back() must build a new map screen
        // later.
        assertTrue(map.isFinishing());
        return Robolectric.buildActivity(GTLayersActivity.class, intent).setup().get();
    }

    /**
     * The activity of a tab, built from the intent that the layers screen gives the tab (the
     * tab host of the host here records the tabs and starts none).
     */
    private static Activity tab(GTLayersActivity aLayers, int aIndex) {
        TabHost host = aLayers.findViewById(android.R.id.tabhost);
        // Selecting the tab first is needed, because the shadow returns the spec of the current
        // tab only.
        host.setCurrentTab(aIndex);
        TabHost.TabSpec spec = shadowOf(host).getCurrentTabSpec();
        Intent intent = shadowOf(spec).getContentAsIntent();
        try {
            // The tab's intent names its activity by class name, so the class is loaded by that
            // name and checked to be an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Back on a tab: the map screen that it starts, built. */
    private static GTMapActivity back(Activity aTab) {
        // Back on a tab starts the map screen and finishes the tab, and the map is rebuilt from
        // the recorded intent.
        aTab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent intent = shadowOf(aTab).getNextStartedActivity();
        assertEquals(GTMapActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(aTab.isFinishing());
        return Robolectric.buildActivity(GTMapActivity.class, intent).setup().get();
    }

    /**
     * A depth-first walk in child order, so the list keeps the order in which views sit in the
     * layout; the POI order check below relies on this.
     */
    private static <T extends View> List<T> viewsOf(Class<T> aType, View aRoot) {
        List<T> out = new ArrayList<>();
        if (aType.isInstance(aRoot)) {
            out.add(aType.cast(aRoot));
        }
        if (aRoot instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aRoot).getChildCount(); i++) {
                out.addAll(viewsOf(aType, ((ViewGroup) aRoot).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void mapTabTogglesAreStoredAndChangeWhatTheMapDraws() throws Exception {
        Activity tab = tab(openLayersFromTheMap(), 0);
        SGTSettings s = SGTSettings.getInstance();
        // Each row pairs a toggle with its label, and stored[i] must read the same layer as
        // rows[i], so the two arrays keep one order.
        int[][] rows = {
            {R.id.toggleButtonRoute, R.id.textViewRoute}, {R.id.toggleButtonMyPois, R.id.textViewMyPois},
            {R.id.toggleButtonMyPhotos, R.id.textViewMyPhotos}, {R.id.toggleButtonTracks, R.id.textViewTracks},
            {R.id.toggleButtonImportedPois, R.id.textViewImportedPois}, {R.id.toggleButtonWiki, R.id.textViewWikiPois},
            {R.id.toggleButtonAddressSearchResult, R.id.textViewAddressSearchResult},
            {R.id.toggleButtonTraffic, R.id.textViewTraffic}, {R.id.toggleButtonWeather, R.id.textViewWeather},
            {R.id.toggleButtonClouds, R.id.textViewClouds}, {R.id.toggleButtonDownloadedMaps, R.id.textViewDownloadedMaps},
        };
        BooleanSupplier[] stored = {
            s::isLayersRoute, s::isLayersMyPois, s::isLayersMyPhotos, s::isLayersTracks, s::isLayersImportedPois,
            s::isLayersWikiPois, s::isLayersAddressSearchResult, s::isLayersTraffic, s::isLayersWeather,
            s::isLayersClouds, s::isLayersDownloadedMaps,
        };
        for (int i = 0; i < rows.length; i++) {
            // Each click flips the stored value once, and the label shows the new state: a layer
            // that was on becomes off and reads "Off".
            boolean before = stored[i].getAsBoolean();
            tab.findViewById(rows[i][0]).performClick();
            assertEquals(!before, stored[i].getAsBoolean());
            assertEquals(before ? "Off" : "On", ((TextView) tab.findViewById(rows[i][1])).getText().toString());
        }
        // Without add-on 7 the downloaded-maps row is hidden.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.toggleButtonDownloadedMaps).getVisibility());

        // After every row was flipped once, the new map screen hides the route and track views
        // and, of the POI layers, draws only the wiki one.
        GTMapActivity map = back(tab);
        View main = map.findViewById(R.id.mainRelativeLayout);
        assertEquals(View.INVISIBLE, viewsOf(GTRouteView.class, main).get(0).getVisibility());
        assertEquals(View.INVISIBLE, viewsOf(GTTrackView.class, main).get(0).getVisibility());
        // POI layers in the order the map adds them: my POIs, imported, photos, search results, wiki, rescue.
        int[] poiVisibility = {View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE};
        List<GTPoiView> pois = viewsOf(GTPoiView.class, main);
        for (int i = 0; i < pois.size(); i++) {
            assertEquals("POI layer " + i, poiVisibility[i], pois.get(i).getVisibility());
        }
        // The map reports the traffic, weather and clouds layers as on after the flips.
        IGTMap osm = SGTMapManager.getInstance().getMap();
        assertTrue(osm.isLayer(IGTMap.EGTMapLayer.TRAFFIC));
        assertTrue(osm.isLayer(IGTMap.EGTMapLayer.WEATHER));
        assertTrue(osm.isLayer(IGTMap.EGTMapLayer.CLOUDS));
        // The traffic layer's tiles are fetched as the map draws.
        int from = TileServer.requests().size();
        drawUntil(map, () -> TileServer.requests().subList(from, TileServer.requests().size()).stream()
                .anyMatch(r -> r.contains("google.com/mapstt")));
    }

    @Test
    public void togglesThatStartOffSayOff() {
        Activity tab = tab(openLayersFromTheMap(), 0);
        assertEquals("Off", ((TextView) tab.findViewById(R.id.textViewWeather)).getText().toString());
    }

    @Test
    public void downloadedMapsToggleShowsWithTheOfflineMapsAddOn() {
        AddOnsOwned.own(GTDBaseHandler.mAdvancedOfflineMaps);
        Activity tab = tab(openLayersFromTheMap(), 0);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.toggleButtonDownloadedMaps).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.textViewDownloadedMapsLabel).getVisibility());
    }

    @Test
    public void trackTabListsTheTracksAndItsCheckBoxesSetWhichTracksTheMapDraws() throws Exception {
        // Six fixes 0.0005 apart span LON to LON + 0.0025, so LON + 0.00125 is the track's middle,
        // and the map is centred there at zoom 16.
        SGTSettings.getInstance().setMapCenter(new GTLatLon(LAT - 0.0005, LON + 0.00125));
        SGTSettings.getInstance().setMapZoom(16);
        GTMapActivity map = openMapFromMainMenu().get();
        for (int i = 0; i < 6; i++) {
            fix(LAT, LON + i * 0.0005, 5, 100);
        }
        // Stopping recording ends the track, and drawing continues until the manager holds exactly
        // one track.
        SGTTrackManager.getInstance().stopRecording();
        drawUntil(map, () -> SGTTrackManager.getInstance().getNumberOfTracks() == 1);
        GTTrack track = SGTTrackManager.getInstance().getTrack(0);
        Point middle = windowPoint(new GTLatLon(LAT, LON + 0.00125));
        // At the track's middle point the drawn pixel is the track's colour.
        assertEquals(track.getColor(), draw(map).getPixel(middle.x, middle.y));

        Activity tab = tab(openLayersFrom(map), 1);
        ListView list = tab.findViewById(R.id.ListView01);
        // Row 0 is built through the adapter, and clicking it hides that track, which the map then
        // no longer draws.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(track.getTrackName(), ((TextView) row.findViewById(R.id.trackName)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertFalse(track.isVisible());

        GTMapActivity again = back(tab);
        // The point is converted again for the new map screen before its pixel is read.
        middle = windowPoint(new GTLatLon(LAT, LON + 0.00125));
        assertNotEquals(track.getColor(), draw(again).getPixel(middle.x, middle.y));
    }

    @Test
    public void backReopensTheMapScreenThatMatchesTheMapId() {
        SGTSettings.getInstance().setMapId("GoogleMap");
        // The layers screen is built directly here, with no map screen behind it, so only the map
        // id picks where back goes.
        GTLayersActivity layers = Robolectric.buildActivity(GTLayersActivity.class).setup().get();
        Activity tab = tab(layers, 0);
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(GTGoogleMapActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        // The map id is changed before the second tab's back, and the same layers screen is reused
        // for that tab.
        SGTSettings.getInstance().setMapId("Mapnik");
        tab = tab(layers, 1);
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(GTMapActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }
}
