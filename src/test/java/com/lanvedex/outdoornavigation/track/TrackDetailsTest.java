/*
 * Robolectric tests of the track details screen, reached from the trip manager's Tracks tab with
 * the helpers of TripTestSupport. Each test selects a list row, prepares the options menu, clicks
 * Details, seeds the map store and launches the screen that was started. The tests check the name
 * editor, map, track overlay, data tiles, compass and distance to the track. They also check that
 * deleting removes the file, that To route and To reverse route make the active route and open the
 * map, and that the map centres on a track west of Greenwich. The recording track in row 0 opens
 * read-only.
 */
package com.lanvedex.outdoornavigation.track;

import static com.lanvedex.outdoornavigation.tripmanager.TripTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.map.GTTrackView;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** Track details (GTTrackDetailsActivity), opened from the Tracks tab's Details. */
@RunWith(RobolectricTestRunner.class)
public class TrackDetailsTest {
    /**
     * A saved three-point track going north from 47.5 to 47.502 along longitude 19.0, created
     * before each test.
     */
    private GTTrack mWalk;
    private Activity mTab;

    @Before
    public void setUp() {
        mWalk = savedTrack("Walk", 47.5, 19.0, 47.501, 19.0, 47.502, 19.0);
    }

    /** Row 0 is the recording track (auto-record is on), row 1 the saved walk. */
    private void openTracksTab() {
        mTab = openTab("tab_track");
    }

    private Menu select(int aRow) {
        ListView list = mTab.findViewById(R.id.ListViewTracks);
        // Item click with the row's view, with both the position and the id set to aRow.
        list.performItemClick(row(list, aRow), aRow, aRow);
        Menu menu = new RoboMenu(mTab);
        // Preparing a menu lets tests see which items the selected row offers.
        assertTrue(mTab.onPrepareOptionsMenu(menu));
        return menu;
    }

    private ActivityController<? extends Activity> details(int aRow) {
        select(aRow);
        // Order: select the row, click Details, seed the map store, then launch the activity that
        // the click started.
        shadowOf(mTab).clickMenuItem(R.id.Menu_TripManager_Details);
        seedMapStore();
        return launchNext(mTab);
    }

    @Test
    public void showsMapTrackTripDataDistanceAndSavesEditedName() {
        withCompass();
        openTracksTab();
        ActivityController<? extends Activity> controller = details(1);
        Activity screen = controller.get();
        EditText name = screen.findViewById(R.id.trackdet_editName);
        assertEquals("Walk", name.getText().toString());
        RelativeLayout panel = screen.findViewById(R.id.trackdet_rlformap);
        assertTrue(panel.getChildAt(0) instanceof MapView);
        assertTrue(panel.getChildAt(1) instanceof GTTrackView);
        TableLayout table = screen.findViewById(R.id.trackdet_Table);
        int tiles = 0;
        for (int r = 0; r < table.getChildCount(); r++) {
            tiles += ((TableRow) table.getChildAt(r)).getChildCount();
        }
        // Counts every cell across all table rows: 24 data tiles.
        assertEquals(24, tiles);

        // 1 km south of the track's start (the default units here are imperial).
        heading(90);
        // The fixes at 47.4905 and then 47.491 lie 0.009 degrees south of the start at 47.5. That
        // is about 1 km, or 0.62 mi.
        fix(47.4905, 19.0, System.currentTimeMillis());
        fix(47.491, 19.0, System.currentTimeMillis());
        assertTrue(((FrameLayout) screen.findViewById(R.id.trackdet_rlCompass)).getChildAt(0) instanceof GTMapCompassView);
        assertEquals("0.62 mi", ((TextView) screen.findViewById(R.id.trackdet_rlDistance)).getText().toString());

        name.setText("Evening walk");
        // Stopping the screen saves the edited name, and reloading the file shows it.
        controller.pause().stop();
        assertEquals("Evening walk", GTTrack.loadTrack(mWalk.getFullFileName()).getTrackName());
    }

    @Test
    public void deleteRemovesTheFileForGood() {
        openTracksTab();
        ActivityController<? extends Activity> controller = details(1);
        shadowOf(controller.get()).clickMenuItem(R.id.Menu_Delete);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // The file is gone only after the screen has been destroyed.
        assertFalse(new File(mWalk.getFullFileName()).exists());
        assertEquals(0, SGTTrackManager.getInstance().getNumberOfTracks());
    }

    @Test
    public void aFixBetweenDeleteAndStopIsIgnored() {
        openTracksTab();
        ActivityController<? extends Activity> controller = details(1);
        shadowOf(controller.get()).clickMenuItem(R.id.Menu_Delete);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Finishing, but not yet stopped, the screen still hears the GPS.
        fix(47.4905, 19.0, System.currentTimeMillis());
        fix(47.491, 19.0, System.currentTimeMillis());
        // There is no assertion: the test passes as long as the fixes and the lifecycle steps
        // throw nothing.
        controller.pause().stop().destroy();
    }

    @Test
    public void toRouteMakesTrackTheActiveRouteAndOpensMap() {
        GTRoute saved = new GTRoute("Saved route", "WALKING", SGTRouteManager.getInstance().generateRouteFileName());
        saved.save();
        // One saved route is in the list before the track is turned into a route.
        SGTRouteManager.getInstance().load();
        openTracksTab();
        Activity screen = details(1).get();
        shadowOf(screen).clickMenuItem(R.id.Menu_ToRoute);
        assertEquals("com.lanvedex.outdoornavigation.map.GTMapActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        SGTRouteManager routes = SGTRouteManager.getInstance();
        assertTrue(routes.isNavigation());
        assertEquals("Route from Walk", routes.getActiveRoute().getName());
        // The route starts at the track's first point.
        assertEquals(47.5, routes.getActiveRoute().getData().get(0).getLatitudeD(), 1e-6);
        // The loaded route stays in the list.
        assertEquals(2, routes.getRouteList().size());
        // The route made from the track comes first in the list, and the saved route follows it.
        assertEquals("Saved route", routes.getRouteList().get(1).getName());
    }

    @Test
    public void toReverseRouteStartsAtTheTrackEnd() {
        openTracksTab();
        Activity screen = details(1).get();
        shadowOf(screen).clickMenuItem(R.id.Menu_ToReverseRoute);
        assertNotNull(shadowOf(screen).getNextStartedActivity());
        GTRoute active = SGTRouteManager.getInstance().getActiveRoute();
        assertEquals("Reverse route from Walk", active.getName());
        // The reverse route starts at the track's last point, 47.502.
        assertEquals(47.502, active.getData().get(0).getLatitudeD(), 1e-6);
    }

    @Test
    public void trackWestOfGreenwichOpensCentredOnIt() {
        GTTrack west = savedTrack("West", 40.0, -74.0, 40.002, -74.002);
        west.setDate(west.getDateinMillisec() + 60000);
        // Its date is one minute after the walk's and is saved, and row 1 then opens this track
        // rather than the walk.
        west.saveTo(west.getFullFileName(), 7500);
        openTracksTab();
        Activity screen = details(1).get();
        MapView map = (MapView) ((RelativeLayout) screen.findViewById(R.id.trackdet_rlformap)).getChildAt(0);
        // The centre is the midpoint of -74.0 and -74.002, which is -74.001, or -74001000 in E6,
        // within 1000.
        assertEquals(-74001000, map.getMapCenter().getLongitudeE6(), 1000);
    }

    @Test
    public void recordingTrackOpensReadOnly() {
        openTracksTab();
        fix(47.5, 19.0, System.currentTimeMillis());
        // Two fixes give the recording track points before its row is selected.
        fix(47.5005, 19.0, System.currentTimeMillis());
        Menu menu = select(0);
        // The recording row offers no Delete.
        assertNull(menu.findItem(R.id.Menu_TripManager_Delete));
        shadowOf(mTab).clickMenuItem(R.id.Menu_TripManager_Details);
        seedMapStore();
        Activity screen = launchNext(mTab).get();
        assertFalse(screen.findViewById(R.id.trackdet_editName).isEnabled());
        // The name is locked, and the screen prepares no options menu for the recording track.
        assertFalse(screen.onPrepareOptionsMenu(new RoboMenu(screen)));
    }
}
