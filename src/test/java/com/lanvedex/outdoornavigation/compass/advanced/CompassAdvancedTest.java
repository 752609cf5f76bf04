/*
 * Robolectric tests of the two-page advanced compass, which the main menu's compass button opens
 * once the advanced-compass add-on counts as owned, set before each test. Page 1 shows the big
 * dial and four tool tiles, and its layout menu item starts page 2 and finishes page 1; page 2's
 * layout item does the reverse. Page 2 shows a smaller dial, two tiles and a chart of the track
 * being recorded. Tiles are found by view id 2048 plus the tool index and identified by the first
 * text they draw. GPS fixes fed through Instruments reach the trip computer singleton, whose
 * observer list is read by reflection to check when each page is registered.
 */
package com.lanvedex.outdoornavigation.compass.advanced;

import static com.lanvedex.outdoornavigation.Instruments.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.AddOnsOwned;
import com.lanvedex.outdoornavigation.Instruments;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.charts.GTChartHeaderView;
import com.lanvedex.outdoornavigation.charts.GTChartHeaderView.EGTChartButtonPressed;
import com.lanvedex.outdoornavigation.common.GTGraphView;
import com.lanvedex.outdoornavigation.common.SGTTripComputer;
import com.lanvedex.outdoornavigation.compass.GTCompassView;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.triptools.GTTripToolsListActivity;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Instruments.WithCompassSensor.class)
public class CompassAdvancedTest {
    @Before
    public void ownCompassAddOn() {
        // Ownership has to be in place before fromMainMenu is called, or the compass button would
        // not lead to the advanced activity that openPage1 asserts.
        AddOnsOwned.own(GTDBaseHandler.mAdvancedCompass);
    }

    private static GTCompassAdvancedActivity openPage1() {
        Intent intent = fromMainMenu(R.id.main_menu_compass);
        assertEquals(GTCompassAdvancedActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GTCompassAdvancedActivity.class, intent).setup().get();
    }

    private static ActivityController<GTCompassAdvanced2Activity> openPage2() {
        GTCompassAdvancedActivity page1 = openPage1();
        // The controller does not destroy page 1 here; it is only checked to be finishing.
        shadowOf(page1).clickMenuItem(R.id.Menu_Layout);
        Intent intent = shadowOf(page1).getNextStartedActivity();
        assertEquals(GTCompassAdvanced2Activity.class.getName(), intent.getComponent().getClassName());
        assertTrue(page1.isFinishing());
        // Page 2 is built from the intent page 1 actually sent, so anything page 1 put into it
        // reaches page 2.
        return Robolectric.buildActivity(GTCompassAdvanced2Activity.class, intent).setup();
    }

    private static String toolName(View aActivityView, int aTool) {
        // Tile ids are 2048 plus the tool index; for example the third tile, index 2, has id 2050.
        // Its name is the first string it draws.
        return drawnTexts(aActivityView.findViewById(2048 + aTool)).get(0);
    }

    @Test
    public void bothPagesListenToTheTripComputerOnlyWhileStarted() {
        // The list is fetched once, so the checks below rely on the trip computer editing this
        // same list object.
        List<?> observers = ReflectionHelpers.getField(SGTTripComputer.getInstance(), "mRefresObservers");
        ActivityController<GTCompassAdvancedActivity> page1 =
                Robolectric.buildActivity(GTCompassAdvancedActivity.class, fromMainMenu(R.id.main_menu_compass)).setup();
        // The stop-and-restart cycle must leave exactly one entry: if resume registered again
        // without stop removing the first entry, the count would be 2.
        page1.pause().stop().restart().resume();
        assertEquals(1, Collections.frequency(observers, page1.get()));
        page1.pause().stop();
        assertFalse(observers.contains(page1.get()));

        // openPage2 builds its own page 1, so this page 2 is unrelated to the page 1 controller
        // used above.
        ActivityController<GTCompassAdvanced2Activity> page2 = openPage2();
        page2.pause().stop().restart().resume();
        assertEquals(1, Collections.frequency(observers, page2.get()));
        page2.pause().stop();
        assertFalse(observers.contains(page2.get()));
    }

    @Test
    public void page1HasTheBigDialAndFourTiles() {
        GTCompassAdvancedActivity page1 = openPage1();
        assertNotNull(find(page1.findViewById(R.id.compass_adv_place), GTCompassView.class));
        View root = page1.getWindow().getDecorView();
        // With no tiles configured, the four tiles hold the tools at indices 0 to 3 in this order.
        assertEquals("Ascent rate", toolName(root, 0));
        assertEquals("Ascent time", toolName(root, 1));
        assertEquals("Descent", toolName(root, 2));
        assertEquals("Descent distance", toolName(root, 3));
    }

    @Test
    public void aTilesPickerLeavesOutTheTilesOwnTool() {
        GTCompassAdvancedActivity page1 = openPage1();
        // performLongClick returns true only if a listener handled the long press on tile id 2050,
        // which holds Descent; the picker is opened from the intent this press started.
        assertTrue(page1.findViewById(2048 + 2).performLongClick());
        Intent intent = shadowOf(page1).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(GTTripToolsListActivity.class, intent).setup().get()
                .findViewById(R.id.TripToolList_Layout_List);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a TextView, and none of them may name the tool the tile already
            // shows.
            assertNotEquals("Descent", ((TextView) list.getAdapter().getItem(i)).getText().toString());
        }
    }

    @Test
    public void page2HasSmallDialTwoTilesAndTheRecordingTrackChart() {
        GTCompassAdvanced2Activity page2 = openPage2().get();
        assertNotNull(find(page2.findViewById(R.id.compass_adv2_place), GTCompassView.class));
        View root = page2.getWindow().getDecorView();
        assertEquals("Ascent rate", toolName(root, 0));
        assertEquals("Ascent time", toolName(root, 1));
        // Page 2 has only two tiles, so there is no view with the third tile's id, 2050.
        assertNull(root.findViewById(2048 + 2));

        GTGraphView chart = find(page2.findViewById(R.id.compass_adv2_chart_place), GTGraphView.class);
        // Before any point is recorded, the chart draws only a placeholder message.
        assertTrue(drawnTexts(chart).contains("No track is being recorded"));
        // Recording runs from the start; its points reach the live chart, whose time axis then
        // runs past zero.
        for (int i = 0; i < 7; i++) {
            // Seven fixes step north by 0.001 degrees each, with the third argument rising by 20
            // per fix, which gives the altitude axis a range.
            fix(48.0 + i * 0.001, 17.0, 100 + 20 * i, 10f);
        }
        List<String> texts = drawnTexts(chart);
        assertFalse(texts.contains("No track is being recorded"));
        assertTrue(texts.contains("Altitude (ft)"));
        // Passing texts.toString() as the failure message shows everything that was drawn; the
        // pattern accepts 00:00:01 to 00:00:09.
        assertTrue(texts.toString(), texts.stream().anyMatch(s -> s.matches("00:00:0[1-9]")));
    }

    @Test
    public void page2ChartOpensWithTheStoredTypesValues() {
        // Recording runs from the start; the stored type is Altitude, the new chart's own Speed.
        for (int i = 0; i < 7; i++) {
            // The points are recorded before page 2 exists, so the chart has to load them when it
            // is created.
            fix(48.0 + i * 0.001, 17.0, 100 + 20 * i, 10f);
        }
        // If the chart used its own default type, Speed, instead of the stored Altitude, the first
        // labels would be speed values rather than these.
        GTGraphView chart = find(openPage2().get().findViewById(R.id.compass_adv2_chart_place), GTGraphView.class);
        // The altitude labels, in feet.
        assertEquals(List.of("433", "420", "407"), drawnTexts(chart).subList(0, 3));
    }

    @Test
    public void page2ChartTypeAndZoomButtonsAndTheStoredType() throws Exception {
        ActivityController<GTCompassAdvanced2Activity> controller = openPage2();
        for (int i = 0; i < 7; i++) {
            fix(48.0 + i * 0.001, 17.0, 100 + 20 * i, 10f);
        }
        GTChartHeaderView header = find(controller.get().findViewById(R.id.compass_adv2_charthead), GTChartHeaderView.class);
        GTGraphView chart = find(controller.get().findViewById(R.id.compass_adv2_chart_place), GTGraphView.class);
        // The width is taken before zooming: zoom in doubles the chart's width and zoom out brings
        // it back to this value.
        int width = chart.getWidth();

        // One tap on the type button moves the chart from the stored Altitude to Speed.
        tapHeaderButton(header, EGTChartButtonPressed.BUTTON_TYPE_PRESSED);
        assertTrue(drawnTexts(chart).contains("Speed (mph)"));
        tapHeaderButton(header, EGTChartButtonPressed.BUTTON_ZIN_PRESSED);
        assertEquals(2 * width, chart.getWidth());
        tapHeaderButton(header, EGTChartButtonPressed.BUTTON_ZOUT_PRESSED);
        assertEquals(width, chart.getWidth());

        // Pausing writes the chart type to settings.xml in the data folder; after resume the chart
        // still shows Speed.
        controller.pause();
        assertTrue(dataFile("settings.xml").contains("chart_type=\"Graph_Type_Speed\""));
        controller.resume();
        assertTrue(drawnTexts(chart).contains("Speed (mph)"));
    }

    @Test
    public void layoutMenuSwitchesBackToPage1() {
        GTCompassAdvanced2Activity page2 = openPage2().get();
        shadowOf(page2).clickMenuItem(R.id.Menu_Layout);
        Intent intent = shadowOf(page2).getNextStartedActivity();
        assertEquals(GTCompassAdvancedActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(page2.isFinishing());
    }
}
