/*
 * Checks with Robolectric that the three tabs of the Dropbox export screen list what the track,
 * route and POI managers hold, and that the import screen lists the items put into the Dropbox
 * manager. The managers are process-wide singletons shared with the other tests in the same JVM.
 * For that reason the export test compares against counts and positions read back from the
 * managers, not fixed numbers. The import test instead needs the Dropbox manager to start with no
 * items. Each export tab is reached through tabList, which checks the tab's title and target class
 * and then starts that class with the tab's own intent.
 */
package com.lanvedex.outdoornavigation.tripmanager.dropbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Nothing in the app starts these screens; the tests start them and read what they list. */
@RunWith(RobolectricTestRunner.class)
public class GTDropboxExportImportTest {

    /**
     * Asks the adapter for a new row view (no recycled view) and reads one TextView in it. The id
     * must name a TextView in that row's layout, or the cast or getText fails.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Starts the activity of the export screen's tab as the tab host would (Robolectric's tab host
     * keeps each tab's intent without starting it) and returns its list.
     */
    private static ListView tabList(GTDropboxExportActivity export, String tag, String title, Class<? extends Activity> screen) {
        // The tag must match one the export screen registered on its tab host, or the spec is null
        // and the next line fails.
        TabHost.TabSpec spec = shadowOf((TabHost) export.findViewById(android.R.id.tabhost)).getSpecByTag(tag);
        View indicator = shadowOf(spec).getIndicatorAsView();
        // The title is read from the custom indicator view, not from a plain label, so the tab
        // must use a layout with R.id.tabsText.
        assertEquals(title, ((TextView) indicator.findViewById(R.id.tabsText)).getText().toString());
        Intent intent = shadowOf(spec).getContentAsIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Starting the tab's class with the tab's own intent passes along anything the export
        // screen put into that intent.
        Activity tab = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the work posted to the main looper during setup, so the list is filled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return tab.findViewById(R.id.ListView);
    }

    @Test
    public void exportTabsListTheTracksRoutesAndPois() {
        // What the app has: a track being recorded, a route and one of the user's POIs (earlier
        // tests of this JVM may have left more in the app's data folder).
        SGTTrackManager tracks = SGTTrackManager.getInstance();
        // Recording gives a current track, which the track tab shows in row 0 ahead of the saved
        // tracks.
        tracks.startRecording();
        SGTRouteManager routes = SGTRouteManager.getInstance();
        routes.load();
        GTRoute route = new GTRoute("Lake walk", "pedestrian", "RouteFile 001.gt7");
        routes.addRoute(route);
        GTPoi poi = new GTPoi();
        poi.setName("Spring");
        poi.setType(GTPoi.EGTPoiType.MY_POI);
        GTLocation at = new GTLocation();
        at.setLatitude(47.5);
        at.setLongitude(19.0);
        poi.setLocation(at);
        SGTPoiManager.getInstance().addPoi(GTPoi.EGTPoiType.MY_POI, poi);
        // Read after addPoi, so pois.indexOf(poi) is the row where the screen should show the new
        // POI, provided the screen keeps the manager's order.
        List<GTPoi> pois = SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.MY_POI);

        GTDropboxExportActivity export = Robolectric.buildActivity(GTDropboxExportActivity.class).setup().get();
        // The track being recorded comes first, then the saved tracks.
        ListView trackList = tabList(export, "tab_track", "Tracks", GTDropboxExportTrackActivity.class);
        // The current track is one extra row: with 2 saved tracks the tab must have 3 rows.
        assertEquals(1 + tracks.getTrackList().size(), trackList.getAdapter().getCount());
        assertEquals(tracks.getCurrentTrack().getTrackName(), rowText(trackList, 0, R.id.trackName));

        ListView routeList = tabList(export, "tab_route", "Routes", GTDropboxExportRouteActivity.class);
        assertEquals(routes.getRouteList().size(), routeList.getAdapter().getCount());
        // The row is found by the route's index in the manager's list, because other tests may
        // have added routes ahead of it.
        assertEquals("Lake walk", rowText(routeList, routes.getRouteList().indexOf(route), R.id.name));

        ListView poiList = tabList(export, "tab_poi", "POIs", GTDropboxExportPoiActivity.class);
        assertEquals(pois.size(), poiList.getAdapter().getCount());
        assertEquals("Spring", rowText(poiList, pois.indexOf(poi), R.id.textViewPoiName));
    }

    @Test
    public void importListsTheItemsOfTheDropboxManager() {
        // The count of 2 and the row order below only hold if the Dropbox manager held no items
        // before this test and lists them in the order they were added.
        for (String name : new String[] {"Lake walk.gpx", "Spring.gpx"}) {
            GTDropboxItem item = new GTDropboxItem();
            item.setName(name);
            SGTDropboxManager.getInstance().addItem(item);
        }
        GTDropboxImportActivity screen = Robolectric.buildActivity(GTDropboxImportActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.ListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Lake walk.gpx", rowText(list, 0, R.id.textViewName));
        assertEquals("Spring.gpx", rowText(list, 1, R.id.textViewName));
    }
}
