/*
 * Robolectric tests for the trip manager's routes tab. Routes come from the shared test support:
 * savedRoute writes a route file, while route only builds one in memory, which is then set or
 * added as active. Rows are found by name, because the folder gives files in no fixed order.
 * Deleting always selects a row, picks Delete from the menu, confirms and then lets posted work
 * run.
 */
package com.lanvedex.outdoornavigation.tripmanager;

import static com.lanvedex.outdoornavigation.tripmanager.TripTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.map.GTMapCompassView;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Routes tab of the trip manager. */
@RunWith(RobolectricTestRunner.class)
public class RouteTabTest {
    private static ListView list(Activity aTab) {
        return aTab.findViewById(R.id.ListViewRoutes);
    }

    private static String text(View aRow, int aId) {
        return ((TextView) aRow.findViewById(aId)).getText().toString();
    }

    /** The row of the named route (the folder lists the files in no fixed order). */
    private static int rowOf(ListView aList, String aName) {
        for (int i = 0; i < aList.getAdapter().getCount(); i++) {
            if (aName.equals(text(row(aList, i), R.id.name))) {
                return i;
            }
        }
        // A missing name fails the test, so a bare rowOf call checks that a route is listed.
        throw new AssertionError(aName + " not listed");
    }

    /** Picks the named route's row and deletes it with the tab's menu. */
    private static void delete(Activity aTab, String aName) {
        ListView list = list(aTab);
        int row = rowOf(list, aName);
        // Selecting the row first is needed, since the Delete menu item acts on the selected
        // route.
        list.performItemClick(row(list, row), row, row);
        shadowOf(aTab).clickMenuItem(R.id.Menu_TripManager_Delete);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirm button's posted work finish before the caller checks the list or the
        // files.
        idle();
    }

    @Test
    public void listsSavedRoutesWithDistanceAndArrowToTheirTarget() {
        withCompass();
        savedRoute("Lake", 47.5, 19.0, 47.51, 19.0);
        savedRoute("Hill", 47.6, 19.0, 47.61, 19.0);
        Activity tab = openTab("tab_route");
        ListView list = list(tab);
        assertEquals(2, list.getAdapter().getCount());
        // Only checks that Hill is listed; its row index is not used.
        rowOf(list, "Hill");
        View lake = row(list, rowOf(list, "Lake"));

        // 1 km south of the Lake route's nearest point; the default units here are imperial.
        heading(0);
        // The second fix is measured from: 47.5 minus 47.491 is 0.009 degrees, about 1.0 km, shown
        // as 0.62 mi.
        fix(47.4905, 19.0, System.currentTimeMillis());
        fix(47.491, 19.0, System.currentTimeMillis());
        assertEquals("0.62 mi", text(lake, R.id.textViewDistance));
        FrameLayout arrowAndDistance = lake.findViewById(R.id.rlCompass);
        assertTrue(arrowAndDistance.getChildAt(0) instanceof GTMapCompassView);
        // The distance text lies under the arrow, not on it.
        assertTrue(arrowAndDistance.getChildAt(1).getTop() >= arrowAndDistance.getChildAt(0).getBottom());
    }

    @Test
    public void saveIconSavesItsRoute() {
        // An active route that is not saved shows a save icon; pressing it writes the file, shows
        // a toast and hides the icon.
        GTRoute found = route("Found route", 47.5, 19.0, 47.51, 19.0);
        SGTRouteManager.getInstance().setActiveRoute(found);
        Activity tab = openTab("tab_route");
        View save = row(list(tab), 0).findViewById(R.id.imageViewSave);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertTrue(new File(found.getFileName()).exists());
        assertEquals("Route saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, save.getVisibility());
        // Loading the written file gives back the route's name.
        assertEquals("Found route", GTRoute.tryLoad(found.getFileName()).getName());
    }

    @Test
    public void savedActiveRouteIsListedOnce() {
        // An active route that also exists as a file gives one row, not two.
        GTRoute found = route("Found route", 47.5, 19.0, 47.51, 19.0);
        SGTRouteManager.getInstance().setActiveRoute(found);
        found.save();
        assertEquals(1, list(openTab("tab_route")).getAdapter().getCount());
    }

    @Test
    public void reverseReversesTheActiveRouteAndGoNavigatesOnTheMap() {
        SGTRouteManager.getInstance().setActiveRoute(route("Active", 47.5, 19.0, 47.51, 19.0));
        Activity tab = openTab("tab_route");
        assertEquals("Active", text(tab.getWindow().getDecorView(), R.id.textViewActiveRouteName));
        tab.findViewById(R.id.btnReverse).performClick();
        assertEquals(47.51, SGTRouteManager.getInstance().getActiveRoute().getData().get(0).getLatitudeD(), 1e-6);

        tab.findViewById(R.id.btnGo).performClick();
        assertTrue(SGTRouteManager.getInstance().isNavigation());
        assertEquals(47.51, SGTRouteManager.getInstance().getStartFlag().getLatitudeD(), 1e-6);
        assertEquals("com.lanvedex.outdoornavigation.map.GTMapActivity",
                shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tab.isFinishing());
    }

    @Test
    public void detailsOpensRouteDetailsAndDeleteRemovesTheRoute() {
        savedRoute("Lake", 47.5, 19.0, 47.51, 19.0);
        GTRoute hill = savedRoute("Hill", 47.6, 19.0, 47.61, 19.0);
        Activity tab = openTab("tab_route");
        ListView list = list(tab);
        int hillRow = rowOf(list, "Hill");
        list.performItemClick(row(list, hillRow), hillRow, hillRow);
        shadowOf(tab).clickMenuItem(R.id.Menu_TripManager_Details);
        assertEquals("com.lanvedex.outdoornavigation.route.GTRouteDetailsActivity",
                shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        shadowOf(tab).clickMenuItem(R.id.Menu_TripManager_Delete);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(hill.getFileName()).exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lake", text(row(list, 0), R.id.name));
    }

    @Test
    public void deletingTheLastRouteLeavesNoSelectionPastTheList() {
        savedRoute("Lake", 47.5, 19.0, 47.51, 19.0);
        savedRoute("Hill", 47.6, 19.0, 47.61, 19.0);
        SGTRouteManager routes = SGTRouteManager.getInstance();
        routes.load();
        routes.setSelectedRouteIndex(routes.getRouteList().size() - 1);
        routes.deleteSelectedRoute();
        assertNull(routes.getSelectedRoute());
    }

    @Test
    public void aNewRouteFileNeverReplacesAKeptOne() {
        // Files 001, 002 and 003; once Hill's 002 is gone, names 001 and 002 are still in use.
        savedRoute("Route 001", 47.5, 19.0, 47.51, 19.0);
        savedRoute("Hill", 47.6, 19.0, 47.61, 19.0);
        savedRoute("Route 002", 47.7, 19.0, 47.71, 19.0);
        delete(openTab("tab_route"), "Hill");
        // The next generated file name belongs to no existing file.
        assertFalse(new File(SGTRouteManager.getInstance().generateRouteFileName()).exists());
    }

    @Test
    public void deletingAnUnsavedRouteKeepsTheFileOfASavedOne() {
        // A route from a track, then a found route: both are given RouteFile 001; the found one is saved.
        SGTRouteManager.getInstance().setActiveRoute(route("Route from Walk", 47.5, 19.0, 47.51, 19.0));
        GTRoute found = route("Route 001", 47.6, 19.0, 47.61, 19.0);
        SGTRouteManager.getInstance().addActiveRoute(found);
        found.save();
        delete(openTab("tab_route"), "Route from Walk");
        // The saved route's file survives deleting the unsaved route that was given the same file
        // name.
        assertTrue(new File(found.getFileName()).exists());
    }
}
