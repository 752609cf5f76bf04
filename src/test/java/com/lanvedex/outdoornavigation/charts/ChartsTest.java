/*
 * Drives the charts screen end to end. Tracks are recorded through the track manager with fixes
 * from Instruments, the screen is opened from the main menu, and selectTracks goes through the
 * track selection screen and back, stopping and restarting the charts screen as leaving and
 * returning would. Assertions read the texts each GTGraphView draws, use header buttons found by
 * tapHeaderButton, and check the stored settings file and the started store intent. Tests that
 * record their own tracks rely on each app start beginning with empty storage.
 */
package com.lanvedex.outdoornavigation.charts;

import static com.lanvedex.outdoornavigation.Instruments.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanvedex.outdoornavigation.AddOnsOwned;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.charts.GTChartHeaderView.EGTChartButtonPressed;
import com.lanvedex.outdoornavigation.common.GTGraphView;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.map.GTTrackView;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.GTTrackSelectionActivity;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
    /**
     * Records a track of six fixes northwards from the point, climbing the given metres each, as
     * the Rec and Stop buttons do.
     */
    private static void recordTrack(double aLat, double aLon, int aClimb) {
        SGTTrackManager manager = SGTTrackManager.getInstance();
        int before = manager.getNumberOfTracks();
        manager.startRecording();
        // Each fix comes one second after the previous one, 0.001° of latitude further north, 100
        // m plus i times the climb high, at 5 + i m/s; with a climb of 20 the heights run from 100
        // to 200 m.
        for (int i = 0; i < 6; i++) {
            fix(aLat + i * 0.001, aLon, 100 + aClimb * i, 5f + i);
        }
        manager.stopRecording();
        // Saving finishes off the test thread, so the track count is polled until it has grown by
        // one.
        await("the track to be saved", () -> manager.getNumberOfTracks() == before + 1);
    }

    private static ActivityController<GTChartsActivity> openCharts() {
        // fromMainMenu also opens the trip tools level when the charts button is not shown at
        // first.
        Intent intent = fromMainMenu(R.id.main_menu_graph);
        assertEquals(GTChartsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GTChartsActivity.class, intent).setup();
    }

    /** Menu_Tracks, then ticks the rows in the track selection, OK, and back to the charts. */
    private static GTTrackSelectionActivity selectTracks(ActivityController<GTChartsActivity> aCharts, int... aRows) {
        shadowOf(aCharts.get()).clickMenuItem(R.id.Menu_Tracks);
        idle();
        Intent intent = shadowOf(aCharts.get()).getNextStartedActivity();
        assertEquals(GTTrackSelectionActivity.class.getName(), intent.getComponent().getClassName());
        // The charts screen is paused and stopped, as when the selection screen covers it, and
        // later goes through restart, start and resume again with the new selection.
        aCharts.pause().stop();
        GTTrackSelectionActivity selection = Robolectric.buildActivity(GTTrackSelectionActivity.class, intent).setup().get();
        ListView list = selection.findViewById(R.id.trackElementList);
        for (int row : aRows) {
            shadowOf(list).performItemClick(row);
        }
        selection.findViewById(R.id.btnOk).performClick();
        // OK must finish the selection screen.
        assertTrue(selection.isFinishing());
        aCharts.restart().start().resume();
        idle();
        return selection;
    }

    private static GTGraphView chart(GTChartsActivity aActivity, int aPlace) {
        // The chart place holds the chart inside other views, so the first GTGraphView under it is
        // searched for.
        return find(aActivity.findViewById(aPlace), GTGraphView.class);
    }

    private static GTChartHeaderView header(GTChartsActivity aActivity, int aPlace) {
        return find(aActivity.findViewById(aPlace), GTChartHeaderView.class);
    }

    @Test
    public void chartsAndMapShowTheTrackTickedInTheSelection() {
        recordTrack(48.0, 17.0, 20);
        recordTrack(49.0, 18.0, 20);
        ActivityController<GTChartsActivity> charts = openCharts();
        // Before any track is ticked, the first chart draws the placeholder text.
        assertTrue(drawnTexts(chart(charts.get(), R.id.chart_place_1)).contains("No track selected"));

        selectTracks(charts, 1);
        // The newest track comes first in the list, so row 1 is the first one recorded.
        assertTrue(ShadowToast.showedToast("Select one track. The charts add-on lets you select up to five."));
        // Index 0 is the newest track, the one recorded second.
        List<GTTrack> tracks = SGTTrackManager.getInstance().getTrackList();
        assertFalse(tracks.get(0).isVisibleOnChart());
        assertTrue(tracks.get(1).isVisibleOnChart());

        List<String> first = drawnTexts(chart(charts.get(), R.id.chart_place_1));
        assertFalse(first.contains("No track selected"));
        assertTrue(first.contains("Altitude (ft)"));
        // A four-second time label shows that the chart spans the recorded fixes, which are one
        // second apart.
        assertTrue(first.toString(), first.contains("00:00:04"));
        assertTrue(drawnTexts(chart(charts.get(), R.id.chart_place_2)).contains("Speed (mph)"));
        // The map below the charts is shown together with the selection.
        assertEquals(View.VISIBLE, find(charts.get().findViewById(R.id.charts_rlformap), GTTrackView.class).getVisibility());
    }

    @Test
    public void aTrackGoingDownhillChartsBetweenItsHeights() {
        // Heights fall from 100 m to 0 m in 20 m steps.
        recordTrack(48.0, 17.0, -20);
        ActivityController<GTChartsActivity> charts = openCharts();
        selectTracks(charts, 0);
        // The first point is the highest: the labels run down from 75 % of the height range.
        assertEquals(List.of("256", "250", "244"), drawnTexts(chart(charts.get(), R.id.chart_place_1)).subList(0, 3));
    }

    @Test
    public void aTrackBelowSeaLevelChartsBetweenItsHeights() {
        SGTTrackManager manager = SGTTrackManager.getInstance();
        manager.startRecording();
        for (int i = 0; i < 6; i++) {
            // Heights run from -10 m down to -110 m in 20 m steps.
            fix(48.0 + i * 0.001, 17.0, -10 - 20 * i, 5f + i);
        }
        manager.stopRecording();
        await("the track to be saved", () -> manager.getNumberOfTracks() == 1);
        ActivityController<GTChartsActivity> charts = openCharts();
        // The top label, -98.43 ft, is 30 m below zero, the second fix's height, since the
        // location service reports from the second fix on.
        selectTracks(charts, 0);
        // All heights below zero: the top line shows the highest one, not zero.
        assertEquals(List.of("-98.43", "-103.53", "-108.64"), drawnTexts(chart(charts.get(), R.id.chart_place_1)).subList(0, 3));
    }

    @Test
    public void anAccelerationChartBelowZeroLabelsItsLinesWithItsValues() {
        SGTTrackManager manager = SGTTrackManager.getInstance();
        manager.startRecording();
        // Speeds are one second apart, so the raw changes are 0, 4, 1, 0, -1, -1 and 0 m/s².
        float[] speeds = {5, 5, 9, 10, 10, 9, 8, 8};
        for (int i = 0; i < speeds.length; i++) {
            fix(48.0 + i * 0.0001, 17.0, 100, speeds[i]);
        }
        manager.stopRecording();
        await("the track to be saved", () -> manager.getNumberOfTracks() == 1);
        ActivityController<GTChartsActivity> charts = openCharts();
        selectTracks(charts, 0);
        // The type button of the second header switches that chart to acceleration, as the header
        // test shows.
        tapHeaderButton(header(charts.get(), R.id.chart_charthead2), EGTChartButtonPressed.BUTTON_TYPE_PRESSED);
        // From 2 m/s² down to -0.67 m/s²: the top line the highest, the middle one halfway.
        assertEquals(List.of("6.56", "2.19", "-2.19"), drawnTexts(chart(charts.get(), R.id.chart_place_2)).subList(0, 3));
    }

    @Test
    public void aSteadyPaceAccelerationChartSaysNotAvailable() {
        SGTTrackManager manager = SGTTrackManager.getInstance();
        manager.startRecording();
        for (int i = 0; i < 8; i++) {
            // A constant 5 m/s at every fix.
            fix(48.0 + i * 0.0001, 17.0, 100, 5f);
        }
        manager.stopRecording();
        await("the track to be saved", () -> manager.getNumberOfTracks() == 1);
        ActivityController<GTChartsActivity> charts = openCharts();
        selectTracks(charts, 0);
        tapHeaderButton(header(charts.get(), R.id.chart_charthead2), EGTChartButtonPressed.BUTTON_TYPE_PRESSED);
        // No acceleration at all, in ft/s² as in m/s².
        assertEquals("N/A", drawnTexts(chart(charts.get(), R.id.chart_place_2)).get(0));
    }

    @Test
    public void oneTrackWithoutTheAddOnUpToFiveWithIt() {
        recordTrack(48.0, 17.0, 20);
        recordTrack(49.0, 18.0, 20);
        ActivityController<GTChartsActivity> charts = openCharts();
        List<GTTrack> tracks = SGTTrackManager.getInstance().getTrackList();

        // Without the charts add-on, ticking both rows leaves only row 0's track shown.
        selectTracks(charts, 0, 1);
        assertTrue(tracks.get(0).isVisibleOnChart());
        assertFalse(tracks.get(1).isVisibleOnChart());

        AddOnsOwned.own(GTDBaseHandler.mAdvancedCharts);
        // The add-on is owned only after the screen opened, so the screen is paused and resumed
        // before the tracks are selected again.
        charts.pause().resume();
        selectTracks(charts, 1);
        // Ticking row 1 now adds its track to the one still shown from before.
        assertTrue(tracks.get(0).isVisibleOnChart());
        assertTrue(tracks.get(1).isVisibleOnChart());
    }

    @Test
    public void headerButtonsSwitchChartTypeAndZoomAndTheTypesAreStored() throws Exception {
        recordTrack(48.0, 17.0, 20);
        ActivityController<GTChartsActivity> charts = openCharts();
        selectTracks(charts, 0);
        GTGraphView first = chart(charts.get(), R.id.chart_place_1);
        GTGraphView second = chart(charts.get(), R.id.chart_place_2);
        // Width before zooming, to compare with after the zoom.
        int width = first.getWidth();

        tapHeaderButton(header(charts.get(), R.id.chart_charthead2), EGTChartButtonPressed.BUTTON_TYPE_PRESSED);
        assertTrue(drawnTexts(second).contains("Acceleration (ft/s²)"));
        assertTrue(drawnTexts(first).contains("Altitude (ft)"));

        tapHeaderButton(header(charts.get(), R.id.chart_charthead1), EGTChartButtonPressed.BUTTON_ZIN_PRESSED);
        // Zooming in on the first header doubles the widths of both charts, not only the first.
        assertEquals(2 * width, first.getWidth());
        assertEquals(2 * width, second.getWidth());

        // After the pause the settings file holds the altitude type for the first chart and
        // acceleration for the second.
        charts.pause();
        String settings = dataFile("settings.xml");
        assertTrue(settings.contains("first_chart_type=\"Graph_Type_Altitude\""));
        assertTrue(settings.contains("second_chart_type=\"Graph_Type_Accel\""));
    }

    @Test
    public void tappingAChartMarksThePointAndTheTrackButtonsMoveTheMap() {
        // The add-on is owned so that both tracks can be ticked; the up and down buttons then move
        // between them.
        AddOnsOwned.own(GTDBaseHandler.mAdvancedCharts);
        recordTrack(48.0, 17.0, 20);
        recordTrack(49.0, 18.0, 20);
        ActivityController<GTChartsActivity> charts = openCharts();
        selectTracks(charts, 0, 1);
        // The map takes the second chart's place.
        shadowOf(charts.get()).clickMenuItem(R.id.Menu_Layout);
        assertEquals(View.GONE, charts.get().findViewById(R.id.charts_second_row).getVisibility());
        assertEquals(View.VISIBLE, charts.get().findViewById(R.id.charts_second_rowb).getVisibility());
        idle();

        GTGraphView first = chart(charts.get(), R.id.chart_place_1);
        // A tap halfway across the first chart, 20 px from its top, marks a point.
        tap(first, first.getWidth() / 2f, 20);
        // The mark shows the value at that time on both charts.
        assertTrue(drawnTexts(first).stream().anyMatch(t -> t.matches("\\d+\\.\\d\\d")));
        assertTrue(drawnTexts(chart(charts.get(), R.id.chart_place_2)).stream().anyMatch(t -> t.matches("\\d+\\.\\d\\d")));
        MapView map = find(charts.get().findViewById(R.id.charts_rlformap), MapView.class);
        // Map centre in degrees, taken from its microdegree form.
        double selected = map.getMapCenter().getLatitudeE6() / 1e6;

        tapHeaderButton(header(charts.get(), R.id.chart_charthead1), EGTChartButtonPressed.BUTTON_UP_PRESSED);
        double other = map.getMapCenter().getLatitudeE6() / 1e6;
        // The two tracks start one degree of latitude apart, so moving to the other track shifts
        // the centre by about one degree, and moving back restores it.
        assertEquals(1.0, Math.abs(other - selected), 0.01);
        tapHeaderButton(header(charts.get(), R.id.chart_charthead1), EGTChartButtonPressed.BUTTON_DOWN_PRESSED);
        assertEquals(selected, map.getMapCenter().getLatitudeE6() / 1e6, 0.01);

        // A second Menu_Layout tap brings the second chart row back.
        shadowOf(charts.get()).clickMenuItem(R.id.Menu_Layout);
        assertEquals(View.VISIBLE, charts.get().findViewById(R.id.charts_second_row).getVisibility());
        assertEquals(View.GONE, charts.get().findViewById(R.id.charts_second_rowb).getVisibility());
    }

    @Test
    public void theTwoChartsScrollTogether() {
        recordTrack(48.0, 17.0, 20);
        ActivityController<GTChartsActivity> charts = openCharts();
        selectTracks(charts, 0);
        // Zooming in first makes the chart wider than its place, so it can scroll at all.
        tapHeaderButton(header(charts.get(), R.id.chart_charthead1), EGTChartButtonPressed.BUTTON_ZIN_PRESSED);
        GTHorizontalScrollView first = find(charts.get().findViewById(R.id.chart_place_1), GTHorizontalScrollView.class);
        GTHorizontalScrollView second = find(charts.get().findViewById(R.id.chart_place_2), GTHorizontalScrollView.class);
        // Scrolling either view moves the other one to the same offset.
        first.scrollTo(120, 0);
        assertEquals(120, second.getScrollX());
        second.scrollTo(40, 0);
        assertEquals(40, first.getScrollX());
    }

    @Test
    public void tracksMenuWithoutTracksSaysSo() {
        ActivityController<GTChartsActivity> charts = openCharts();
        shadowOf(charts.get()).clickMenuItem(R.id.Menu_Tracks);
        idle();
        // With no tracks, no selection screen is started; a dialog says so instead.
        assertNull(shadowOf(charts.get()).getNextStartedActivity());
        assertEquals("There are no tracks yet.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void shoppingCartOpensTheChartsAddOnPage() {
        ActivityController<GTChartsActivity> charts = openCharts();
        shadowOf(charts.get()).clickMenuItem(R.id.Menu_ShoppingCart);
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Declining the Pro question goes to the charts add-on's store page, as on the add-ons
        // screen.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("market://details?id=com.lanvedex.on.advanced.charts",
                shadowOf(charts.get()).getNextStartedActivity().getDataString());
    }
}
