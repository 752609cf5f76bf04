/*
 * Robolectric tests that drive the offline map download flow end to end. Each one reaches the
 * download screen through the main menu and the map screen's menu, downloads from the stub tile
 * server, then checks the tile requests, the cache files, the list rows, the details screen and
 * the saved settings. setUp gives every test the same start: the add-on owned, the server started
 * with its request count noted, stubbed free storage and a map at LAT/LON, zoom 16. Background
 * download work is observed with waitFor, which also idles the main looper so UI updates posted by
 * workers land. restart simulates a new app start to check what persists.
 */
package com.lanvedex.outdoornavigation.map.download;

import static com.lanvedex.outdoornavigation.Instruments.fix;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.AddOnsOwned;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.TestGTMain;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.GTMapActivity;
import com.lanvedex.outdoornavigation.map.MapTestKit;
import com.lanvedex.outdoornavigation.map.SGTMapManager;
import com.lanvedex.outdoornavigation.map.SGTOnlineMapStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubs.TileServer;

/**
 * The map download screens behind add-on 7: a small box (the map window at zoom 16) fetched at
 * quality Low, that is zoom 0 to 14: 20 tiles of the Mapnik map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapDownloadTest {
    /**
     * Centre written to the settings before each test; with zoom 16 it fixes the box whose 20
     * tiles the tests expect at quality Low.
     */
    private static final double LAT = 47.5;
    private static final double LON = 19.25;
    /**
     * Tile cache folder of the Mapnik map; tile() maps a z/x/y string to a file under it, so tests
     * can see downloads arrive and deletes remove them.
     */
    private static final File CACHE = new File(OpenStreetMapTileProviderConstants.TILE_PATH_BASE, "OsmMapnik");

    /**
     * Size of the server's request log when this test began; tileRequests() skips that prefix so
     * earlier requests are not counted.
     */
    private int mRequestsBefore;

    @Before
    public void setUp() {
        // The download screens sit behind this add-on, so it is owned before any screen opens.
        AddOnsOwned.own(GTDBaseHandler.mAdvancedOfflineMaps);
        TileServer.start();
        // Read after start(), so only requests made from here on count as this test's.
        mRequestsBefore = TileServer.requests().size();
        // Stubs storage as 100000 blocks with 50000 free and available, enough for any quality;
        // the free-space tests register smaller figures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // The map screen opens at this centre and zoom, and the download box is taken from that
        // window.
        SGTSettings.getInstance().setMapCenter(new GTLatLon(LAT, LON));
        SGTSettings.getInstance().setMapZoom(16);
    }

    @After
    public void tearDown() {
        // Lets go of requests held by holdFrom and turns refusal off, so a test that held or broke
        // the server leaves neither to the next.
        TileServer.release();
        TileServer.fail(false);
    }

    /** Main menu, its map button, the map's menu Menu_Map_Download, then the screen it starts. */
    private static GTMapDownloadActivity openDownloads() {
        // The main menu's click only records the intent it starts; the other overload builds the
        // map screen from it.
        GTMainMenuActivity menu = Robolectric.buildActivity(GTMainMenuActivity.class).setup().get();
        menu.findViewById(R.id.main_menu_map).performClick();
        return openDownloads(shadowOf(menu).getNextStartedActivity());
    }

    /** The map screen that the intent starts, then its menu Menu_Map_Download. */
    private static GTMapDownloadActivity openDownloads(Intent aMapIntent) {
        // Fails at once if the intent leads anywhere but the tile map screen.
        assertEquals(GTMapActivity.class.getName(), aMapIntent.getComponent().getClassName());
        GTMapActivity map = Robolectric.buildActivity(GTMapActivity.class, aMapIntent).setup().get();
        // Robolectric records the menu item's started intent instead of launching it, so the
        // download screen is built from that intent by hand.
        shadowOf(map).clickMenuItem(R.id.Menu_Map_Download);
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(GTMapDownloadActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GTMapDownloadActivity.class, intent).setup().get();
    }

    /** Quality Low, then Download: the new area (first in the list). */
    private static GTMapArea startDownload(GTMapDownloadActivity aScreen) {
        ((Spinner) aScreen.findViewById(R.id.spinnerDownloadQuality)).setSelection(0);
        // The new area is read as item 0, which relies on new areas going to the head of the list,
        // as theListKeepsItsOrderOverARestart checks.
        aScreen.findViewById(R.id.btnDownloadMap).performClick();
        return SGTMapDownloadManager.getInstance().getMapAreaList().get(0);
    }

    private static GTMapArea download(GTMapDownloadActivity aScreen) throws InterruptedException {
        GTMapArea area = startDownload(aScreen);
        // Waits on the row text rather than on the area object, so the list's UI has caught up
        // too.
        waitFor(() -> "Downloaded".equals(state(aScreen, 0)));
        return area;
    }

    /**
     * Asks the adapter for a new row with no view to recycle, so the result shows the adapter's
     * current data whether or not the list has laid out its children.
     */
    private static View row(Activity aScreen, int aPosition) {
        ListView list = aScreen.findViewById(R.id.ListViewDownloads);
        return list.getAdapter().getView(aPosition, null, list);
    }

    /**
     * A row's status text, such as "Downloaded", "Download failed" or "25% (5/20)".
     */
    private static String state(Activity aScreen, int aPosition) {
        return text(row(aScreen, aPosition), R.id.textViewDownloadMap);
    }

    private static String text(View aView, int aId) {
        return ((TextView) aView.findViewById(aId)).getText().toString();
    }

    /**
     * Searches the whole window, for screens such as the details one whose fields are not list
     * rows.
     */
    private static String text(Activity aScreen, int aId) {
        return text(aScreen.getWindow().getDecorView(), aId);
    }

    /** Polls (running the main looper) for at most about 30 s. */
    private static void waitFor(BooleanSupplier aCondition) throws InterruptedException {
        // Up to 3000 rounds of a 10 ms sleep, about 30 s; the sleep lets download threads run and
        // the idle delivers what they post to the UI.
        for (int i = 0; i < 3000 && !aCondition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Evaluates the condition once more, so one met on the final round still passes.
        assertTrue("timed out", aCondition.getAsBoolean());
    }

    /** The z/x/y of each tile request of this test at the download zooms (0-14), in the order they came. */
    private List<String> tileRequests() {
        // A request such as "prefix/14/9068/5729.png" becomes "14/9068/5729"; the zoom filter then
        // keeps tiles fetched above zoom 14 for display out of the count.
        List<String> requests = TileServer.requests();
        return requests.subList(mRequestsBefore, requests.size()).stream()
                .map(r -> r.replaceFirst("^[^/]*/", "").replace(".png", ""))
                .filter(t -> Integer.parseInt(t.split("/")[0]) <= 14).collect(Collectors.toList());
    }

    private static File tile(String aZxy) {
        // For example "0/0/0" gives OsmMapnik/0/0/0.png.tile under the tile base path.
        return new File(CACHE, aZxy + ".png.tile");
    }

    /**
     * The app ended and started again, once the map screen's delayed re-centering (a pool thread,
     * 500 ms after the map opens, that reads the settings) has run, so it cannot load the
     * settings a second time into the new start.
     */
    private static void restart() throws InterruptedException {
        // 600 ms is past the 500 ms delay described above, so that thread has run before the
        // restart.
        Thread.sleep(600);
        TestGTMain.restart();
    }

    /**
     * Top is the north edge and bottom the south one; the centre must lie strictly inside the box.
     */
    private static void assertMapCentredIn(GTMapArea aArea) {
        GTLatLon centre = SGTMapManager.getInstance().getMap().getMapCenter();
        assertTrue(centre.getLatitudeD() < aArea.getTop() && centre.getLatitudeD() > aArea.getBottom());
        assertTrue(centre.getLongitudeD() > aArea.getLeft() && centre.getLongitudeD() < aArea.getRight());
    }

    /**
     * Presses the newest dialog's positive button, then idles the main looper so what the click
     * posts has run before the test goes on.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadFetchesTheBoxIntoTheTileCacheAndKeepsTheArea() throws Exception {
        GTMapDownloadActivity screen = openDownloads();
        Spinner quality = screen.findViewById(R.id.spinnerDownloadQuality);
        // Items 0 and 2 are Low (0-14) and High (0-16); startDownload picks item 0.
        assertTrue(quality.getAdapter().getItem(0).toString().startsWith("Low (0-14) "));
        assertTrue(quality.getAdapter().getItem(2).toString().startsWith("High (0-16) "));
        download(screen);

        List<String> tiles = tileRequests();
        // On a clean run each of the 20 tiles is asked for exactly once; any retry would raise the
        // count.
        assertEquals(20, tiles.size());
        assertTrue(tiles.contains("0/0/0"));
        // zoom 14 tile of the map centre
        assertTrue(tiles.contains("14/9068/5729"));
        // Sums the cached files' sizes; the saved settings must record this total as
        // downloadedsize.
        long size = 0;
        for (String t : tiles) {
            assertTrue(t, tile(t).isFile());
            size += tile(t).length();
        }
        ProgressBar progress = row(screen, 0).findViewById(R.id.progressBarDownloadMap);
        // The bar's maximum is the tile count, and the bar reaches it when done.
        assertEquals(20, progress.getMax());
        assertEquals(20, progress.getProgress());
        assertEquals("Map area 1", text(row(screen, 0), R.id.mapAreaName));
        assertEquals("Mapnik", text(row(screen, 0), R.id.timestamp));

        // After the restart, both the settings file on disk and the reloaded list must still hold
        // the area.
        restart();
        String settings = new String(Files.readAllBytes(new File(SGTSettings.getInstance().getSettingsFileName()).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(settings, settings.contains("<MAPDOWNLOAD maptype=\"Mapnik\""));
        assertTrue(settings, settings.contains("downloadedsize=\"" + size + "\""));
        screen = openDownloads();
        assertEquals(1, ((ListView) screen.findViewById(R.id.ListViewDownloads)).getAdapter().getCount());
        assertEquals("Map area 1", text(row(screen, 0), R.id.mapAreaName));
        assertEquals("Downloaded", state(screen, 0));
    }

    @Test
    public void backPausesAndTheNextVisitContinuesFromTheFirstTileNotDone() throws Exception {
        // Requests after the first five are held unanswered until release(), freezing the download
        // partway.
        TileServer.holdFrom(5);
        GTMapDownloadActivity screen = openDownloads();
        GTMapArea area = startDownload(screen);
        // Zooms 0-4 (one tile each) come; the two workers then wait on the tiles of zooms 5 and 6.
        waitFor(() -> tileRequests().size() == 7 && area.getDownloaded() == 5);
        // 5 of 20 tiles is 25%, shown as "25% (5/20)".
        assertEquals("25% (5/20)", state(screen, 0));

        // Back during a download asks first; its positive button is Pause, and confirming marks
        // the area paused and finishes the screen.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog pause = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Pause", pause.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm();
        assertEquals(GTMapArea.EGTMapAreaStatus.PAUSED, area.getStatus());
        assertTrue(screen.isFinishing());

        // The back press started the map screen; opening the downloads from it offers the paused
        // download in a dialog.
        screen = openDownloads(shadowOf(screen).getNextStartedActivity());
        AlertDialog resume = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Paused map downloads", shadowOf(resume).getTitle().toString());
        confirm();
        // The continued run asks again for the two held tiles and counts none of the five done
        // again (from the start it would count them: 10).
        waitFor(() -> tileRequests().size() == 9);
        // The two workers may ask in either order, so the retried tiles are sorted before
        // comparing.
        assertEquals(List.of("5/17/11", "6/35/22"), tileRequests().subList(7, 9).stream().sorted().collect(Collectors.toList()));
        assertEquals(5, area.getDownloaded());

        // Lets all four held requests through, those of the paused run and of the continued one.
        TileServer.release();
        GTMapDownloadActivity resumed = screen;
        waitFor(() -> "Downloaded".equals(state(resumed, 0)));
        assertEquals(20, area.getDownloaded());
        // The paused run's two workers finish their tiles too, beside the continued run.
        assertEquals(22, tileRequests().size());
        // distinct merges the duplicate requests of the two held tiles; all 20 tiles must end up
        // cached.
        assertEquals(20, tileRequests().stream().distinct().filter(t -> tile(t).isFile()).count());
    }

    @Test
    public void detailsShowTheAreaAndRenameIt() throws Exception {
        GTMapDownloadActivity screen = openDownloads();
        GTMapArea area = download(screen);
        GTMapDownloadDetailsActivity details = details(screen);

        assertEquals("Map area 1", text(details, R.id.editName));
        assertEquals("Mapnik", text(details, R.id.map_type));
        assertEquals("Low", text(details, R.id.quality));
        assertEquals("20", text(details, R.id.no_of_map_tiles));
        // The size text comes from the same formatter and the area's own byte count, so the check
        // does not hang on an exact size.
        assertEquals(GTMapArea.getLocalizedFileSize(details.getResources(), area.getDownloadedSize()),
                text(details, R.id.size));
        assertEquals("100% (20/20)", text(details, R.id.status));
        assertEquals(new Date(area.getCreatedTime()).toString(), text(details, R.id.time));
        assertMapCentredIn(area);

        TextView name = details.findViewById(R.id.editName);
        // The field writes through to the area on each change; a 51-character name is refused, so
        // the field and the area both keep "Lake".
        name.setText("Lake");
        assertEquals("Lake", area.getName());
        name.setText("x".repeat(51));
        assertEquals("Lake", name.getText().toString());
        assertEquals("Lake", area.getName());
    }

    /** Long click on the first row: the details screen that it starts. */
    private static GTMapDownloadDetailsActivity details(GTMapDownloadActivity aScreen) {
        return detailsScreen(aScreen).get();
    }

    /**
     * Calls the long-click listener directly with position 0, as a long press on the first row
     * would.
     */
    private static ActivityController<GTMapDownloadDetailsActivity> detailsScreen(GTMapDownloadActivity aScreen) {
        ListView list = aScreen.findViewById(R.id.ListViewDownloads);
        list.getOnItemLongClickListener().onItemLongClick(list, row(aScreen, 0), 0, 0);
        Intent intent = shadowOf(aScreen).getNextStartedActivity();
        // Returns the controller, not the activity, so a test can later drive the details screen's
        // lifecycle.
        return Robolectric.buildActivity(GTMapDownloadDetailsActivity.class, intent).setup();
    }

    @Test
    public void detailsGoOpensTheMapAtTheArea() throws Exception {
        GTMapDownloadActivity screen = openDownloads();
        GTMapArea area = download(screen);
        // The map moves elsewhere, following GPS; the area is then opened from the list.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Moves the stored centre one degree away and turns on following, so the next map screen
        // would not start inside the area by itself.
        SGTSettings.getInstance().setMapCenter(new GTLatLon(LAT + 1, LON + 1));
        SGTSettings.getInstance().setFollowMyLocation(true);
        screen = openDownloads(shadowOf(screen).getNextStartedActivity());
        GTMapDownloadDetailsActivity details = details(screen);
        shadowOf(details).clickMenuItem(R.id.Menu_Go);
        // Go finishes the details screen and starts the tile map screen.
        assertTrue(details.isFinishing());
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(GTMapActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(GTMapActivity.class, intent).setup();
        // Two fixes one degree away; the map must still be centred in the area, so following the
        // fixes does not undo what Go opened.
        fix(LAT + 1, LON + 1, 0, 0);
        fix(LAT + 1, LON + 1, 0, 0);
        assertMapCentredIn(area);
    }

    @Test
    public void detailsRefreshFetchesEverythingAgainAndDeleteRemovesTheTiles() throws Exception {
        GTMapDownloadActivity screen = openDownloads();
        GTMapArea area = download(screen);
        GTMapDownloadDetailsActivity details = details(screen);
        // Refresh fetches every tile again: 40 requests over the same 20 distinct tiles.
        shadowOf(details).clickMenuItem(R.id.Menu_Refresh);
        // Waits on the area rather than a row, since the details screen has no list.
        waitFor(area::isDownloaded);
        assertEquals(40, tileRequests().size());
        assertEquals(20, tileRequests().stream().distinct().count());
        assertEquals("100% (20/20)", text(details, R.id.status));

        // The area leaves the list at once after confirming; its files go in the background, so
        // the test polls until none of the requested tiles exists.
        shadowOf(details).clickMenuItem(R.id.Menu_Delete);
        confirm();
        assertTrue(details.isFinishing());
        assertTrue(SGTMapDownloadManager.getInstance().getMapAreaList().isEmpty());
        waitFor(() -> tileRequests().stream().noneMatch(t -> tile(t).exists()));
    }

    @Test
    public void deleteFromTheListRemovesTheTilesAndTheEntry() throws Exception {
        GTMapDownloadActivity screen = openDownloads();
        download(screen);
        ListView list = screen.findViewById(R.id.ListViewDownloads);
        // The click selects the row, which the screen's delete menu item then acts on.
        list.performItemClick(row(screen, 0), 0, 0);
        shadowOf(screen).clickMenuItem(R.id.Menu_MapDownload_Delete);
        assertEquals("Delete this map area and its downloaded tiles?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals(0, ((ListView) screen.findViewById(R.id.ListViewDownloads)).getAdapter().getCount());
        waitFor(() -> tileRequests().stream().noneMatch(t -> tile(t).exists()));

        // After the restart the list must still be empty, so the delete was saved.
        restart();
        assertTrue(SGTMapDownloadManager.getInstance().getMapAreaList().isEmpty());
    }

    @Test
    public void theMapDrawsTheDownloadedAreasWithTheLayerOn() throws Exception {
        GTMapDownloadActivity screen = openDownloads();
        download(screen);
        // The layer is turned on before the map screen is built, so it draws the area overlay from
        // the start.
        SGTSettings.getInstance().setLayersDownloadedMaps(true);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GTMapActivity map = Robolectric.buildActivity(GTMapActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The area is the whole window; at the map centre the zoom 16 tile 36272/22916 shows its
        // ground (232, 136, 196) under the area's half-transparent grey 0x4b4b4b.
        waitFor(() -> {
            Point p = MapTestKit.windowPoint(new GTLatLon(LAT, LON));
            // Samples 30 pixels right of and below the centre's window point, still inside the
            // area.
            int pixel = MapTestKit.draw(map).getPixel(p.x + 30, p.y + 30);
            // A roughly half-and-half blend of ground and grey 75: red (232+75)/2 ≈ 154, green
            // (136+75)/2 ≈ 106, blue (196+75)/2 ≈ 136, within a summed difference of 6.
            return Math.abs(Color.red(pixel) - 154) + Math.abs(Color.green(pixel) - 106) + Math.abs(Color.blue(pixel) - 136) <= 6;
        });
    }

    @Test
    public void tilesTheServerRefusesAreTriedAgainThenReportedFailed() throws Exception {
        // Every tile request is refused from here on.
        TileServer.fail(true);
        GTMapDownloadActivity screen = openDownloads();
        startDownload(screen);
        waitFor(() -> "Download failed".equals(state(screen, 0)));
        List<String> tiles = tileRequests();
        // Each tile is tried once and then retried MAX_RETRY times before it is marked failed, and
        // no failed tile leaves a cache file.
        assertEquals(20 * (GTMapTileInfo.MAX_RETRY + 1), tiles.size());
        assertEquals(20, tiles.stream().distinct().count());
        assertTrue(tiles.stream().noneMatch(t -> tile(t).exists()));
    }

    @Test
    public void withoutEnoughFreeSpaceNothingIsDownloaded() {
        // Only 10 free blocks, so whichever quality the spinner starts on does not fit: no area is
        // added and a toast says why.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10, 10);
        GTMapDownloadActivity screen = openDownloads();
        screen.findViewById(R.id.btnDownloadMap).performClick();
        assertTrue(SGTMapDownloadManager.getInstance().getMapAreaList().isEmpty());
        assertEquals("Not enough free space for this download", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQualityTooBigForTheFreeSpaceLeavesASmallerOneToPick() throws Exception {
        // Room for quality Low (20 tiles at the map's average tile size), not for High.
        int blocks = (int) (20 * SGTOnlineMapStore.getInstance().getOnlineMap(SGTSettings.getInstance().getMapId()).getAvgTileSize() / 4096 + 1);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, blocks, blocks);
        GTMapDownloadActivity screen = openDownloads();
        ((Spinner) screen.findViewById(R.id.spinnerDownloadQuality)).setSelection(2);
        screen.findViewById(R.id.btnDownloadMap).performClick();
        assertEquals("Not enough free space for this download", ShadowToast.getTextOfLatestToast());
        // High is refused, but the quality spinner and the button stay usable, so Low can be
        // picked and downloaded on the same screen.
        assertTrue(screen.findViewById(R.id.spinnerDownloadQuality).isEnabled());
        assertTrue(screen.findViewById(R.id.btnDownloadMap).isEnabled());
        download(screen);
        assertEquals(1, SGTMapDownloadManager.getInstance().getMapAreaList().size());
    }


    @Test
    public void trafficStaysOnTheMapThatGoOpens() throws Exception {
        // With traffic on, the map opened by Go must keep asking for traffic tiles even after the
        // screen turns off and on.
        SGTSettings.getInstance().setLayersTraffic(true);
        GTMapDownloadActivity screen = openDownloads();
        download(screen);
        ActivityController<GTMapDownloadDetailsActivity> details = detailsScreen(screen);
        // Lets the details screen's delayed work run for a second before Go is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(details.get()).clickMenuItem(R.id.Menu_Go);
        ActivityController<GTMapActivity> map = Robolectric.buildActivity(GTMapActivity.class,
                shadowOf(details.get()).getNextStartedActivity()).setup();
        // The details screen goes after the map has come; the screen then turns off and on.
        details.pause().stop().destroy();
        map.pause().resume();
        // Zooming in makes the map load new tiles; drawUntil redraws until a request made after
        // this point contains google.com/mapstt.
        map.get().findViewById(R.id.btnZoomIn).performClick();
        int from = TileServer.requests().size();
        MapTestKit.drawUntil(map.get(), () -> TileServer.requests().subList(from, TileServer.requests().size()).stream().anyMatch(r -> r.contains("google.com/mapstt")));
    }

    @Test
    public void theListKeepsItsOrderOverARestart() throws Exception {
        GTMapDownloadActivity screen = openDownloads();
        download(screen);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen = openDownloads(shadowOf(screen).getNextStartedActivity());
        download(screen);
        // The second area is listed first, because new areas go to the head of the list.
        assertEquals("Map area 2", text(row(screen, 0), R.id.mapAreaName));
        restart();
        screen = openDownloads();
        // The same order after the settings are reloaded shows that the saved list keeps it.
        assertEquals("Map area 2", text(row(screen, 0), R.id.mapAreaName));
        assertEquals("Map area 1", text(row(screen, 1), R.id.mapAreaName));
    }
}
