/*
 * Robolectric tests for the trip manager's POI tab. Before each test, an own POI (Spring) and an
 * imported POI (Hut) are created, the tab is opened and its list kept in mList. The tests check
 * row order, the distance text and the compass arrow after GPS fixes, and the Details and Delete
 * menu actions on the selected row.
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
import com.lanvedex.outdoornavigation.poi.GTPoi.EGTPoiType;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The POIs tab of the trip manager. */
@RunWith(RobolectricTestRunner.class)
public class PoiTabTest {
    /**
     * Compared with the class name of the activity that the tab starts.
     */
    private static final String SETTINGS = "com.lanvedex.outdoornavigation.poi.GTPoiSettingsActivity";

    private Activity mTab;
    private ListView mList;

    @Before
    public void setUp() {
        poi("Spring", EGTPoiType.MY_POI, 47.5, 19.0);
        poi("Hut", EGTPoiType.IMPORTED_POI, 47.6, 19.0);
        mTab = openTab("tab_poi");
        mList = mTab.findViewById(R.id.ListViewPois);
    }

    /**
     * Reads the text of view aId in row aRow of the tab's list.
     */
    private String text(int aRow, int aId) {
        return ((TextView) row(mList, aRow).findViewById(aId)).getText().toString();
    }

    @Test
    public void listsOwnThenImportedPoisWithDistanceAndArrow() {
        assertEquals(2, mList.getAdapter().getCount());
        assertEquals("Spring", text(0, R.id.textViewPoiName));
        assertEquals("Hut", text(1, R.id.textViewPoiName));
        // 1 km south of the spring; the default units here are imperial.
        fix(47.4905, 19.0, System.currentTimeMillis());
        // The second fix is the one measured from: 0.009 degrees of latitude is about 1.0 km, or
        // 0.62 mi. From the first fix it would be about 1.06 km, or 0.66 mi.
        fix(47.491, 19.0, System.currentTimeMillis());
        assertEquals("0.62 mi", text(0, R.id.textViewDistance));
        View row = row(mList, 0);
        assertTrue(((FrameLayout) row.findViewById(R.id.rlCompass)).getChildAt(0) instanceof GTMapCompassView);
    }

    @Test
    public void detailsOrLongPressOpensPoiSettings() {
        // A plain item click only selects Hut, and the Details menu item then acts on that
        // selection.
        mList.performItemClick(row(mList, 1), 1, 1);
        shadowOf(mTab).clickMenuItem(R.id.Menu_TripManager_Details);
        assertEquals(SETTINGS, shadowOf(mTab).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Hut", SGTPoiManager.getInstance().getSelectedPoi(SGTPoiManager.sTempList).getName());

        // A long press opens the settings for its own row directly, with no menu.
        mList.getOnItemLongClickListener().onItemLongClick(mList, row(mList, 0), 0, 0);
        assertEquals(SETTINGS, shadowOf(mTab).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Spring", SGTPoiManager.getInstance().getSelectedPoi(SGTPoiManager.sTempList).getName());
    }

    @Test
    public void deleteRemovesThePoi() {
        mList.performItemClick(row(mList, 1), 1, 1);
        shadowOf(mTab).clickMenuItem(R.id.Menu_TripManager_Delete);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The remaining row is Spring.
        assertEquals(1, mList.getAdapter().getCount());
        restartApp();
        // After a restart only the selected imported POI is gone; the own POI is kept.
        assertTrue(SGTPoiManager.getInstance().getPoiList(EGTPoiType.IMPORTED_POI).isEmpty());
        assertEquals(1, SGTPoiManager.getInstance().getPoiList(EGTPoiType.MY_POI).size());
    }
}
