/*
 * Drives the trip computer screen with Robolectric. The screen is opened through the main menu's
 * intent and fed GPS fixes through the shared fix helper. Each tile view is then watched through
 * the texts it draws, which come in the order title, value, unit. Tiles are found by the id 2048
 * plus their position, and their tools and units come from the SGTSettings singleton, which the
 * tests change before opening the screen. Values reach the tiles only after the fixes, so most
 * checks poll with await. Other tests check what the screen stores: layout and tool choice in
 * settings.xml, statistics in tripcomputer.xml, and the observer list of SGTTripComputer.
 */
package com.lanvedex.outdoornavigation.triptools;

import static com.lanvedex.outdoornavigation.Instruments.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTToolType;
import com.lanvedex.outdoornavigation.common.EGTUnitType;
import com.lanvedex.outdoornavigation.common.GTToolView;
import com.lanvedex.outdoornavigation.common.GTTripComputerData;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTTripComputer;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TripToolsTest {
    /** Tile 9 shows the distance by default. */
    private static final int DISTANCE_TILE = 2048 + 9;

    /**
     * The intent comes from the main menu item, so this also checks that the menu leads to this
     * screen. setup() then takes the activity through create, start and resume.
     */
    private static ActivityController<GTTripToolsActivity> openTripComputer() {
        Intent intent = fromMainMenu(R.id.main_menu_trip_computer);
        assertEquals(GTTripToolsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GTTripToolsActivity.class, intent).setup();
    }

    /** Fixes 0.001 degrees (111 m) apart to the north, rising 10 m each, at 10 m/s. */
    private static void walkNorth(double aFromLat, int aFixes) {
        // With 4 fixes from 48.0, the latitudes are 48.000 to 48.003 and the altitudes 100, 110,
        // 120 and 130 m.
        for (int i = 0; i < aFixes; i++) {
            fix(aFromLat + i * 0.001, 17.0, 100 + 10 * i, 10f);
        }
    }

    private static void awaitTile(GTTripToolsActivity aActivity, int aTileId, String aValue) {
        View tile = aActivity.findViewById(aTileId);
        // Polls until the tile draws the value among its texts. A single check right after the
        // fixes could run before the tile has updated.
        await("tile " + aTileId + " to show " + aValue, () -> drawnTexts(tile).contains(aValue));
    }

    @Test
    public void theScreenListensToTheTripComputerOnlyWhileStarted() {
        // getField returns the list object itself, not a copy, so the checks below see the
        // observers that the screen adds and removes later.
        List<?> observers = ReflectionHelpers.getField(SGTTripComputer.getInstance(), "mRefresObservers");
        ActivityController<GTTripToolsActivity> screen = openTripComputer();
        // After a full pause, stop, restart and resume cycle, a frequency of exactly 1 means that
        // resuming again did not register the screen a second time.
        screen.pause().stop().restart().resume();
        assertEquals(1, Collections.frequency(observers, screen.get()));
        screen.pause().stop();
        assertFalse(observers.contains(screen.get()));
    }

    @Test
    public void tripDataLengthInFormat7000IsWhatItsSaveWrites() {
        GTTripComputerData data = new GTTripComputerData();
        // The buffer must be larger than one save, or put throws BufferOverflowException. The
        // position starts at 0, so after the save it equals the number of bytes written.
        ByteBuffer buffer = ByteBuffer.allocate(4096);
        data.saveDataFormat7000(buffer);
        assertEquals(data.getDataLength7000(), buffer.position());
    }

    @Test
    public void tilesShowTheTripFromTheFixes() {
        GTTripToolsActivity activity = openTripComputer().get();
        TableLayout table = activity.findViewById(R.id.TripTool_Layout_Table);
        assertEquals(3, table.getChildCount());
        // Only the first row is counted: the default layout puts 8 tiles in it.
        assertEquals(8, ((TableRow) table.getChildAt(0)).getChildCount());

        walkNorth(48.0, 4);
        // Three reported fixes: two steps of 111 m are 729 ft, shown in miles.
        awaitTile(activity, DISTANCE_TILE, "0.14");
        List<String> texts = drawnTexts(activity.findViewById(DISTANCE_TILE));
        // With no unit settings changed, the distance is shown in miles.
        assertEquals(List.of("Distance", "0.14", "mi"), texts);
        // The moving average (tile 16) is 10 m/s = 22 mph.
        awaitTile(activity, 2048 + 16, "22");
    }

    @Test
    public void speedTilesFollowTheSpeedUnit() {
        // As the units settings store them: lengths in metres, speeds in mph.
        SGTSettings.getInstance().setUnitLengthType(EGTUnitType.Unit_Type_Metric);
        SGTSettings.getInstance().setUnitSpeedType(EGTUnitType.Unit_Type_Imperial);
        GTTripToolsActivity activity = openTripComputer().get();
        walkNorth(48.0, 4);
        // Two steps of 0.001° latitude are about 2 × 111.2 m = 222.4 m, shown as 222 m.
        awaitTile(activity, DISTANCE_TILE, "222");
        assertEquals("m", drawnTexts(activity.findViewById(DISTANCE_TILE)).get(2));
        awaitTile(activity, 2048 + 16, "22");
        // The speed tile stays in mph while lengths are metric, so it follows only the speed unit.
        assertEquals(List.of("Moving average", "22", "mph"), drawnTexts(activity.findViewById(2048 + 16)));
    }

    /** Opens the trip computer with the tool on tile 0, draws it once, then sends fixes 11 m apart. */
    private static GTToolView firstTile(EGTToolType aTool, double[] aAlts, float[] aSpeeds) {
        // The tool is set before the screen opens, so tile 0 (id 2048) is built with it.
        SGTSettings.getInstance().setTripComputerToolType(0, aTool);
        GTToolView tile = openTripComputer().get().findViewById(2048);
        drawnTexts(tile);
        for (int i = 0; i < aAlts.length; i++) {
            // Steps of 0.0001° latitude are about 11 m. aSpeeds must be at least as long as aAlts,
            // or the loop throws ArrayIndexOutOfBoundsException.
            fix(48.0 + i * 0.0001, 17.0, aAlts[i], aSpeeds[i]);
        }
        return tile;
    }

    @Test
    public void accelerationFollowsTheAccelerationUnit() {
        // Lengths in metres, acceleration left at ft/s²; the speed grows by 1 m/s a second.
        SGTSettings.getInstance().setUnitLengthType(EGTUnitType.Unit_Type_Metric);
        GTToolView tile = firstTile(EGTToolType.Tool_AccelMax, new double[6], new float[] {0, 0, 0, 1, 2, 3});
        // Each forceUpdate redraws the tile with the units in force at that moment. Redrawing in
        // ft/s² and then again after switching to m/s² shows the same value in both units.
        tile.forceUpdate();
        List<String> feet = drawnTexts(tile);
        SGTSettings.getInstance().setUnitAccelType(EGTUnitType.Unit_Type_Metric);
        tile.forceUpdate();
        double metres = Double.parseDouble(drawnTexts(tile).get(1));
        assertEquals("ft/s²", feet.get(2));
        // 1 m = 3.2808 ft, so for example 1.00 m/s² is shown as 3.28 ft/s². The tolerance of 0.03
        // allows for the rounding of both shown texts.
        assertEquals(metres * 3.2808, Double.parseDouble(feet.get(1)), 0.03);
    }

    @Test
    public void verticalSpeedIsShownInTheSpeedUnit() {
        SGTSettings.getInstance().setUnitSpeedType(EGTUnitType.Unit_Type_Metric);
        // The climb grows to 1 m/s (the altitude is averaged over three fixes): 3.6 km/h.
        GTToolView tile = firstTile(EGTToolType.Tool_SpeedVert, new double[] {100, 100, 100, 100, 101, 102, 103},
                new float[] {1, 1, 1, 1, 1, 1, 1});
        // 1 m/s × 3.6 = 3.6 km/h, which the tile rounds to 4. Polling is needed because the
        // averaged climb only reaches 1 m/s after the later fixes.
        await("4 km/h", () -> drawnTexts(tile).equals(List.of("Vertical speed", "4", "km/h")));
    }

    @Test
    public void tiltIsShownInDegrees() {
        // Empty arrays send no fixes at all. The tile still shows a value, with two decimals and a
        // degree sign.
        assertEquals("0.00°", drawnTexts(firstTile(EGTToolType.Tool_Tilt, new double[0], new float[0])).get(1));
    }

    @Test
    public void altitudeTileFollowsAGentleRise() {
        // 500 m to 503 m, below the climb threshold; 503 m is 1650 ft.
        GTToolView tile = firstTile(EGTToolType.Tool_Altitude, new double[] {500, 500, 500, 501, 502, 503, 503, 503},
                new float[] {1, 1, 1, 1, 1, 1, 1, 1});
        // 503 / 0.3048 = 1650.3 ft, shown as 1650.
        await("1650 ft", () -> drawnTexts(tile).get(1).equals("1650"));
    }

    @Test
    public void altitudeTileRisesWithARiseBelowSeaLevel() {
        // -20 m to -10 m: each of the five steps is clamped to 2.5 % of the last altitude, towards
        // the new one, giving -17.6 m, which is -58 ft.
        GTToolView tile = firstTile(EGTToolType.Tool_Altitude, new double[] {-20, -20, -20, -10, -10, -10, -10, -10},
                new float[] {1, 1, 1, 1, 1, 1, 1, 1});
        // Each step keeps 97.5 % of the negative altitude: -20 × 0.975^5 = -17.62 m, and -17.62 /
        // 0.3048 = -57.8 ft, shown as -58.
        await("-58 ft", () -> drawnTexts(tile).get(1).equals("-58"));
    }

    @Test
    public void aTileScrolledIntoViewShowsTheCurrentValue() {
        GTTripToolsActivity activity = openTripComputer().get();
        // Tile 13, the speed, lies out of sight to the right; after a refresh it counts as hidden.
        View speed = activity.findViewById(2048 + 13);
        drawnTexts(speed);
        // The check below compares Date references with !=, so any new Date object stored by the
        // trip computer counts as a refresh.
        Date refresh = SGTTripComputer.getInstance().mCurrentDate;
        await("a refresh", () -> SGTTripComputer.getInstance().mCurrentDate != refresh);
        // A steady 50 mph.
        for (int i = 0; i < 6; i++) {
            // 50 mph is exactly 50 × 0.44704 = 22.352 m/s.
            fix(48.0 + i * 0.0002, 17.0, 100, 22.352f);
            // The tile is scrolled into view after the fourth fix, so the two later fixes must
            // reach a tile that was hidden until then.
            if (i == 3) {
                ((HorizontalScrollView) activity.findViewById(R.id.TripTool_Layout_HSV)).scrollTo(speed.getLeft(), 0);
            }
        }
        awaitTile(activity, 2048 + 13, "50");
    }

    @Test
    public void layoutCyclesAndIsStored() throws Exception {
        GTTripToolsActivity activity = openTripComputer().get();
        TableLayout table = activity.findViewById(R.id.TripTool_Layout_Table);

        shadowOf(activity).clickMenuItem(R.id.Menu_Layout);
        // The first Menu_Layout click moves from three rows to two, with 12 tiles in the first
        // row.
        assertEquals(2, table.getChildCount());
        assertEquals(12, ((TableRow) table.getChildAt(0)).getChildCount());
        assertTrue(dataFile("settings.xml").contains("Layout=\"Layout_2Rows\""));

        shadowOf(activity).clickMenuItem(R.id.Menu_Layout);
        // For this layout only the stored name is checked, not the shape of the table.
        assertTrue(dataFile("settings.xml").contains("Layout=\"Layout_2Rows_Large\""));
        // The third click brings the layout back to three rows, so the layouts go round in a cycle
        // of three.
        shadowOf(activity).clickMenuItem(R.id.Menu_Layout);
        assertEquals(3, table.getChildCount());
        assertTrue(dataFile("settings.xml").contains("Layout=\"Layout_3Rows\""));
    }

    @Test
    public void resetClearsTheStatistics() throws Exception {
        GTTripToolsActivity activity = openTripComputer().get();
        walkNorth(48.0, 4);
        awaitTile(activity, DISTANCE_TILE, "0.14");

        shadowOf(activity).clickMenuItem(R.id.Menu_Reset);
        // After the reset the distance is zero and is shown in feet, not miles.
        assertEquals(List.of("Distance", "0", "ft"), drawnTexts(activity.findViewById(DISTANCE_TILE)));
        assertTrue(dataFile("tripcomputer.xml").contains("TRIP_COMPUTER"));
    }

    @Test
    public void statisticsComeBackAfterRestart() throws Exception {
        GTTripToolsActivity activity = openTripComputer().get();
        walkNorth(48.0, 4);
        awaitTile(activity, DISTANCE_TILE, "0.14");
        // Each exit from the main menu stores the trip in tripcomputer.xml, and each start reads
        // it back before the trip computer's store timer first saves.
        for (int i = 0; i < 5; i++) {
            GTMain.goShutDown();
            restartApp();
        }

        activity = openTripComputer().get();
        // The stored trip shows before any fix.
        assertEquals("0.14", drawnTexts(activity.findViewById(DISTANCE_TILE)).get(1));
        // After the restart the service reports from its second fix, which starts a new record;
        // the third adds 111 m to the stored 222 m.
        walkNorth(48.003, 3);
        awaitTile(activity, DISTANCE_TILE, "0.21");
    }

    @Test
    public void pickerPutsTheChosenToolOnTheTileAndStoresIt() throws Exception {
        ActivityController<GTTripToolsActivity> computer = openTripComputer();
        // performLongClick returns true only when a long-click listener handled the click; here
        // that listener starts the picker.
        assertTrue(computer.get().findViewById(DISTANCE_TILE).performLongClick());
        Intent intent = shadowOf(computer.get()).getNextStartedActivity();
        assertEquals(GTTripToolsListActivity.class.getName(), intent.getComponent().getClassName());
        // The trip computer is paused and stopped, as Android does when another activity comes on
        // top, before the picker is built.
        computer.pause().stop();

        GTTripToolsListActivity picker = Robolectric.buildActivity(GTTripToolsListActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.TripToolList_Layout_List);
        int sunrise = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are the TextViews themselves, so their text is the tool name as
            // listed.
            String name = ((TextView) list.getAdapter().getItem(i)).getText().toString();
            // The tile's own tool is not offered.
            assertNotEquals("Distance", name);
            // If no row reads Sunrise, sunrise stays -1 and the item click below has no valid row.
            if (name.equals("Sunrise")) {
                sunrise = i;
            }
        }
        shadowOf(list).performItemClick(sunrise);
        picker.findViewById(R.id.btnOk).performClick();
        assertTrue(picker.isFinishing());
        // Index 9 in the settings is the tile at id 2048 + 9, so the choice lands on the tile that
        // was long-clicked.
        assertEquals(EGTToolType.Tool_Sunrise, SGTSettings.getInstance().getTripComputerToolType(9));
        assertTrue(dataFile("settings.xml").contains("<TRIPTOOLTYPE id=\"10\">Tool_Sunrise</TRIPTOOLTYPE>"));

        // The trip computer resumes as on return from the picker and draws tile 9 with the stored
        // tool.
        computer.restart().start().resume();
        assertEquals("Sunrise", drawnTexts(computer.get().findViewById(DISTANCE_TILE)).get(0));
    }

    @Test
    public void pickerOkWithoutChoiceKeepsTheTool() {
        GTTripToolsActivity computer = openTripComputer().get();
        computer.findViewById(DISTANCE_TILE).performLongClick();
        Intent intent = shadowOf(computer).getNextStartedActivity();
        GTTripToolsListActivity picker = Robolectric.buildActivity(GTTripToolsListActivity.class, intent).setup().get();
        picker.findViewById(R.id.btnOk).performClick();
        // Pressing OK with no row chosen leaves tile 9 on its default tool, Distance.
        assertEquals(EGTToolType.Tool_Distance, SGTSettings.getInstance().getTripComputerToolType(9));
    }
}
