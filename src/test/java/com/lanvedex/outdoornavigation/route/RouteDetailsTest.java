/*
 * Drives the route details screen under Robolectric, always opening it from the Routes tab. The
 * test selects a row, picks Details from the tab's menu and builds the activity that the tab
 * starts. setUp saves the route "Lake" as row 0; some tests add "Hill" as row 1. Each test then
 * checks SGTRouteManager's selected and active routes, the map intents that Go and Reverse start,
 * the route files on disk after a delete, and, in one test, the pixels of the drawn map.
 */
package com.lanvedex.outdoornavigation.route;

import static com.lanvedex.outdoornavigation.tripmanager.TripTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.map.GTRouteView;
import com.lanvedex.outdoornavigation.map.MapTestKit;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Route details (GTRouteDetailsActivity), opened from the Routes tab's Details. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailsTest {
    /**
     * The route saved before each test. It is kept so the tests can check its file after a delete,
     * even after a rename.
     */
    private GTRoute mLake;

    @Before
    public void setUp() {
        // Lake runs north from 47.5 to 47.51 along longitude 19.0.
        mLake = savedRoute("Lake", 47.5, 19.0, 47.51, 19.0);
    }

    private Activity details(int aRow) {
        Activity tab = openTab("tab_route");
        ListView list = tab.findViewById(R.id.ListViewRoutes);
        // Clicking the row makes it the selected route; the Details menu item then opens details
        // for that selection.
        list.performItemClick(row(list, aRow), aRow, aRow);
        shadowOf(tab).clickMenuItem(R.id.Menu_TripManager_Details);
        // Runs after the menu pick and before launchNext builds the details screen.
        seedMapStore();
        return launchNext(tab).get();
    }

    private static String mapActivity(Activity aScreen) {
        // Takes the next started activity off the shadow's queue, so each call reads a different
        // intent.
        return shadowOf(aScreen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsMapNameDescriptionAndDistanceToTarget() {
        withCompass();
        Activity screen = details(0);
        RelativeLayout panel = screen.findViewById(R.id.rlCenterPanel);
        assertTrue(panel.getChildAt(0) instanceof MapView);
        // The map must be child 0 and the route overlay child 1, so the route is drawn above the
        // map.
        assertTrue(panel.getChildAt(1) instanceof GTRouteView);
        EditText name = screen.findViewById(R.id.editName);
        EditText description = screen.findViewById(R.id.editDescription);
        assertEquals("Lake", name.getText().toString());
        assertEquals("Enter a description", description.getText().toString());

        name.setText("Lake loop");
        description.performClick();
        description.setText("Around the lake");
        // Edits reach the selected route at once, with no save or restart.
        GTRoute route = SGTRouteManager.getInstance().getSelectedRoute();
        assertEquals("Lake loop", route.getName());
        assertEquals("Around the lake", route.getDescription());

        heading(0);
        fix(47.4905, 19.0, System.currentTimeMillis());
        fix(47.491, 19.0, System.currentTimeMillis());
        // The two fixes end at 47.491. 47.5 − 47.491 = 0.009° of latitude, about 1.0 km or 0.62
        // mi. That matches the distance to the route's first point, 47.5; the end point, 47.51,
        // would give about 1.31 mi.
        assertEquals("0.62 mi", ((TextView) screen.findViewById(R.id.textViewDistance)).getText().toString());
    }

    @Test
    public void goStartsNavigationOnTheMap() {
        Activity screen = details(0);
        shadowOf(screen).clickMenuItem(R.id.Menu_Go);
        // Go turns on navigation, starts the map and finishes the details screen.
        assertTrue(SGTRouteManager.getInstance().isNavigation());
        assertEquals("com.lanvedex.outdoornavigation.map.GTMapActivity", mapActivity(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void goInTheSecondRoutesDetailsNavigatesThatRoute() {
        savedRoute("Hill", 47.6, 19.0, 47.61, 19.0);
        Activity screen = details(1);
        // The selected route is read before Go, and assertSame checks that this very object
        // becomes the active route.
        GTRoute second = SGTRouteManager.getInstance().getSelectedRoute();
        shadowOf(screen).clickMenuItem(R.id.Menu_Go);
        assertSame(second, SGTRouteManager.getInstance().getActiveRoute());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMapShowsTheSelectedRouteNotTheActiveOne() {
        // Hill lies at longitude 19.1, so its line does not overlap Lake's.
        savedRoute("Hill", 47.6, 19.1, 47.61, 19.1);
        Activity screen = details(1);
        // Shows that selection and navigation point at different routes here, so the pixels below
        // must come from the selected route.
        assertNotSame(SGTRouteManager.getInstance().getActiveRoute(), SGTRouteManager.getInstance().getSelectedRoute());
        MapTestKit.settle(screen);
        // Needs NATIVE graphics mode so the bitmap holds real drawn pixels.
        Bitmap shown = MapTestKit.draw(screen);
        Point start = MapTestKit.windowPoint(SGTRouteManager.getInstance().getSelectedRoute().getData().get(0));
        int blue = 0;
        for (int y = 46; y < 86; y++) { // along the dashed line, between the start flag and the end
            // Hill runs north, so its line goes up from the start point on the screen. The loop
            // counts exact route-colored pixels in the 40 rows from 46 to 85 above it; more than
            // 10 allows for the dashes.
            blue += shown.getPixel(start.x, start.y - y) == GTRouteView.COLOR_ROUTE ? 1 : 0;
        }
        assertTrue("blue pixels: " + blue, blue > 10);
    }

    @Test
    public void reverseReversesTheRouteAndNavigates() {
        Activity screen = details(0);
        shadowOf(screen).clickMenuItem(R.id.Menu_ToReverseRoute);
        // After Reverse, the first point is the former end, 47.51.
        assertEquals(47.51, SGTRouteManager.getInstance().getSelectedRoute().getData().get(0).getLatitudeD(), 1e-6);
        assertTrue(SGTRouteManager.getInstance().isNavigation());
        assertEquals("com.lanvedex.outdoornavigation.map.GTMapActivity", mapActivity(screen));
    }

    @Test
    public void deleteRemovesTheRoute() {
        Activity screen = details(0);
        shadowOf(screen).clickMenuItem(R.id.Menu_Delete);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        // The route's file is gone, and the route list is empty.
        assertFalse(new File(mLake.getFileName()).exists());
        assertTrue(SGTRouteManager.getInstance().getRouteList().isEmpty());
    }

    @Test
    public void theClosingScreenStillDrawsAfterDeletingTheLastRow() {
        savedRoute("Hill", 47.6, 19.0, 47.61, 19.0);
        Activity screen = details(1);
        shadowOf(screen).clickMenuItem(R.id.Menu_Delete);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A frame before the finishing screen goes (a map tile arriving redraws the route layer too).
        MapTestKit.draw(screen);
    }

    @Test
    public void deleteAfterRenameRemovesTheFile() {
        Activity screen = details(0);
        ((EditText) screen.findViewById(R.id.editName)).setText("Lake loop");
        shadowOf(screen).clickMenuItem(R.id.Menu_Delete);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The file checked is the one mLake names, so a delete after a rename must not leave that
        // file behind.
        assertFalse(new File(mLake.getFileName()).exists());
    }
}
