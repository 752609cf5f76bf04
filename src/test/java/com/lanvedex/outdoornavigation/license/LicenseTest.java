/*
 * One test builds the licence screen directly, fills a RoboMenu through its onCreateOptionsMenu
 * and selects the StartBaseApp item. It checks that the item is reported as handled and that the
 * intent recorded next names the main menu activity.
 */
package com.lanvedex.outdoornavigation.license;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The licence screen, started directly (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    @Test
    public void optionsMenuStartsTheMainMenu() {
        GTLicenseActivity a = Robolectric.buildActivity(GTLicenseActivity.class).setup().get();
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        // The selection must return true, or the recorded intent would not prove that this item
        // caused it.
        assertTrue(a.onOptionsItemSelected(menu.findItem(R.id.Menu_StartBaseApp)));
        assertEquals(GTMainMenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
