/*
 * Robolectric tests of the rescue POI screen, which downloads area lists from Dropbox and shows
 * each area's points in a list. Before each test a temporary folder is made the Dropbox directory
 * through DropboxAPI.DIR_PROPERTY and filled with an index of two areas and their CSV files; the
 * screen is then opened with the intent the map screen sends, and the property is cleared after
 * the test. importPois goes through sign-in and then waits until the import button is enabled
 * again. The tests check the downloaded files, the area spinner and the sort radios, the distances
 * and arrows computed from sensor and GPS input, and the map intents for going to a POI or going
 * back.
 */
package com.lanvedex.outdoornavigation.dropbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AuthActivity;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.map.GTMapActivity;
import com.lanvedex.outdoornavigation.map.SGTSensorService;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GTRescuePoiActivityTest {
    @Rule
    public TemporaryFolder mDropbox = new TemporaryFolder();

    private ActivityController<GTRescuePoiActivity> mController;
    private GTRescuePoiActivity mScreen;

    /** The user's Dropbox: an index of two areas and their CSV files under outdoor_navigation/. */
    @Before
    public void fillDropboxAndOpenFromMap() throws Exception {
        // The property has to be set before the activity is built so that Dropbox calls read from
        // this folder.
        System.setProperty(DropboxAPI.DIR_PROPERTY, mDropbox.getRoot().getPath());
        File dir = mDropbox.newFolder("outdoor_navigation");
        // Pest comes first in the index, yet the spinner later shows Buda at position 0 and Pest
        // at position 1, so areas end up in name order.
        write(new File(dir, "index.txt"), "\"Pest\",\"pest.csv\"\n\"Buda\",\"buda.csv\"\n");
        // Positions are given in degrees, minutes and seconds; Vár utca 2 at 47°30'36" N, 19°2'24"
        // E is 47.51, 19.04, the spot of the GPS fix in rowsShowNameDistanceAndArrow.
        String header = "\"id\",\"kind\",\"address\",\"lot\",\"lon_d\",\"lon_m\",\"lon_s\",\"lat_d\",\"lat_m\",\"lat_s\"\n";
        write(new File(dir, "buda.csv"), header
                + "\"1\",\"h\",\"Vár utca 2\",\"045\",\"19\",\"2\",\"24\",\"47\",\"30\",\"36\"\n"
                + "\"2\",\"h\",\"Budai út 10\",\"0123\",\"19\",\"1\",\"48\",\"47\",\"30\",\"0\"\n");
        write(new File(dir, "pest.csv"), header
                + "\"3\",\"h\",\"Andrássy út 1\",\"7\",\"19\",\"3\",\"0\",\"47\",\"30\",\"0\"\n");
        // The map screen's Menu_Map_Poi_list opens the rescue screen with this intent.
        Intent fromMap = new Intent();
        fromMap.setClassName("com.lanvedex.outdoornavigation", "com.lanvedex.outdoornavigation.dropbox.GTRescuePoiActivity");
        // The new-task flag matches the intent the map screen sends.
        fromMap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mController = Robolectric.buildActivity(GTRescuePoiActivity.class, fromMap).setup();
        mScreen = mController.get();
    }

    @After
    public void dropboxBackToDefault() {
        // Clearing the property keeps the folder of one test from leaking into later tests.
        System.clearProperty(DropboxAPI.DIR_PROPERTY);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Import: one tap opens Dropbox's sign-in screen, which returns at once; back on the screen, the download runs. */
    private void importPois() {
        View importButton = mScreen.findViewById(R.id.bImportPois);
        importButton.performClick();
        Intent signIn = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in activity finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(AuthActivity.class, signIn).setup().get().isFinishing());
        // Pausing and resuming is what brings the screen back from sign-in, and the download
        // starts on resume.
        mController.pause().resume();
        // The main looper is advanced 100 ms at a time, for at most 20 seconds of real time, until
        // the import button is enabled again, which marks the end of the download; the assert
        // after the loop fails on timeout.
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (!importButton.isEnabled() && System.currentTimeMillis() < end);
        assertTrue(importButton.isEnabled());
    }

    private ListView list() {
        return mScreen.findViewById(R.id.ListViewPois);
    }

    private String rowText(int position, int id) {
        // A fresh row view is built from the adapter, so rows can be read without laying out the
        // list.
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void importLinksDropboxAndDownloadsIndexAndCsvFilesIntoTheDataFolder() throws Exception {
        importPois();
        // Each file must reach the data folder, lanvedex7 on external storage, byte for byte.
        File data = new File(Environment.getExternalStorageDirectory(), "lanvedex7");
        for (String name : new String[] {"index.txt", "buda.csv", "pest.csv"}) {
            assertArrayEquals(Files.readAllBytes(new File(mDropbox.getRoot(), "outdoor_navigation/" + name).toPath()),
                    Files.readAllBytes(new File(data, name).toPath()));
        }
        Spinner areas = mScreen.findViewById(R.id.spinner1);
        assertEquals(2, areas.getCount());
        assertEquals("Buda", areas.getSelectedItem());
        // Buda, the selected area, has two rows in buda.csv.
        assertEquals(2, list().getAdapter().getCount());
    }

    @Test
    public void importWithoutIndexInDropboxFailsAndKeepsImportUsable() throws Exception {
        Files.delete(new File(mDropbox.getRoot(), "outdoor_navigation/index.txt").toPath());
        importPois();
        assertEquals("Let\ufffdlt\ufffds nem siker\ufffdlt", ShadowToast.getTextOfLatestToast());
        // The failure is reported by a toast and no area is loaded; importPois has already checked
        // that the import button works again.
        assertEquals(0, ((Spinner) mScreen.findViewById(R.id.spinner1)).getCount());
    }

    @Test
    public void spinnerChoosesTheAreaAndRadiosSortByAddressOrLotNumber() {
        importPois();
        // Rows are ordered by address by default, so Budai comes before Vár.
        assertEquals("Budai út 10", rowText(0, R.id.textViewPoiName));
        assertEquals("Vár utca 2", rowText(1, R.id.textViewPoiName));
        // By lot number one leading 0 is dropped: "045" sorts as "45", after "123".
        mScreen.findViewById(R.id.radio1).performClick();
        // The comparison is textual: "123" sorts before "45" because '1' comes before '4',
        // although 45 is the smaller number.
        assertEquals("0123", rowText(0, R.id.textViewPoiDescription));
        assertEquals("045", rowText(1, R.id.textViewPoiDescription));

        ((Spinner) mScreen.findViewById(R.id.spinner1)).setSelection(1);
        // Idling lets the spinner's selection callback run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Andrássy út 1", rowText(0, R.id.textViewPoiName));
    }

    @Test
    public void areaWithoutPoisShowsNoRowsOfTheAreaBefore() throws Exception {
        // pest.csv keeps only its header row, so Pest has no points.
        write(new File(mDropbox.getRoot(), "outdoor_navigation/pest.csv"),
                "\"id\",\"kind\",\"address\",\"lot\",\"lon_d\",\"lon_m\",\"lon_s\",\"lat_d\",\"lat_m\",\"lat_s\"\n");
        importPois();
        assertEquals(2, list().getCount());
        ((Spinner) mScreen.findViewById(R.id.spinner1)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Switching to the empty area clears the list instead of leaving Buda's two rows.
        assertEquals(0, list().getCount());
    }

    @Test
    public void rowsShowNameDistanceAndArrow() {
        importPois();
        // A heading from the orientation sensor, then a GPS fix at Vár utca 2.
        SGTSensorService.getInstance(RuntimeEnvironment.getApplication()).onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
                .setValues(new float[] {90f, 0f, 0f}).setTimestamp(1).build());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Two fixes one second apart on both clocks: the first is 0.001 degrees south, and the
        // second is at 47.51, 19.04, exactly on Vár utca 2.
        for (int i = 0; i < 2; i++) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(47.51 - (1 - i) * 0.001);
            l.setLongitude(19.04);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis() + i * 1000);
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + i * 1_000_000_000L);
            shadowOf(lm).simulateLocation(l);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Budai út 10", rowText(0, R.id.textViewPoiName));
        // Budai út 10 lies at 47.50, 19.03: 0.01 degrees of latitude is about 1.11 km, 0.01
        // degrees of longitude at 47.5 N is about 0.75 km, about 1.34 km in all, which is 0.83 mi.
        assertEquals("0.83 mi", rowText(0, R.id.textViewDistance));
        assertEquals("0 ft", rowText(1, R.id.textViewDistance));
        ViewGroup compass = list().getAdapter().getView(0, null, list()).findViewById(R.id.rlCompass);
        // Once a heading and a position are known, the row's first compass child, its arrow, is
        // visible.
        assertEquals(View.VISIBLE, compass.getChildAt(0).getVisibility());
    }

    @Test
    public void goFromMenuOrLongPressOpensTheMapWithTheBeelineToTheChosenPoi() {
        importPois();
        ListView list = list();
        // Position 1 in address order is Vár utca 2; clicking it selects that POI before Menu_Go
        // is used.
        shadowOf(list).performItemClick(1);
        assertTrue(shadowOf(mScreen).clickMenuItem(R.id.Menu_Go));
        assertBeelineTo("Vár utca 2");

        // A second screen is built without an intent; idling lets it load the area data already
        // downloaded, and the long press on position 0 chooses Budai út 10.
        mController = Robolectric.buildActivity(GTRescuePoiActivity.class).setup();
        mScreen = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        assertBeelineTo("Budai út 10");
    }

    private void assertBeelineTo(String name) {
        // The map must be started with the POI beeline action, and the chosen POI is read back
        // from the SGTPoiManager singleton.
        Intent map = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(GTMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(GTMapActivity.ACTION_POI_BEELINE, map.getAction());
        SGTPoiManager pois = SGTPoiManager.getInstance();
        assertEquals(name, pois.getSelectedPoi().getName());
        assertTrue(mScreen.isFinishing());
    }

    @Test
    public void backReturnsToTheMap() {
        // Only the key-down event is sent; it is enough to start the map with no action and to
        // finish this screen.
        mScreen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent map = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(GTMapActivity.class.getName(), map.getComponent().getClassName());
        assertNull(map.getAction());
        assertTrue(mScreen.isFinishing());
    }
}
