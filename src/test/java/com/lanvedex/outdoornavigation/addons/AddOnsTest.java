/*
 * Drives the add-ons screen as a user does: openAddOns starts the main menu, taps its add-ons
 * button, checks that the intent names GTAddOnActivity and builds that screen from it. Tests mark
 * add-ons as owned with AddOnsOwned before opening the screen, read rows through the list's
 * adapter, answer dialogs with answer, and check the store link the screen starts. The update and
 * banner tests use the UpdateServer stub, whose served version comes from a system property.
 */
package com.lanvedex.outdoornavigation.addons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.AddOnsOwned;
import com.lanvedex.outdoornavigation.Instruments;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.UpdateServer;

/** The add-ons screen, opened from the main menu's add-ons button. */
@RunWith(RobolectricTestRunner.class)
public class AddOnsTest {
    /**
     * Prefix of every store link the screen starts; each test appends the package id it expects.
     */
    private static final String STORE = "market://details?id=";

    /**
     * The property picks the version the update stub serves; clearing it keeps a newer version
     * from reaching later tests.
     */
    @After
    public void servedVersionBack() {
        System.clearProperty("stubs.update.version");
    }

    @Test
    public void listShowsEachAddOnAndBuyButtonsForMissingOnes() {
        AddOnsOwned.own(GTDBaseHandler.mAdvancedCompass);
        Activity screen = openAddOns();
        ListView list = screen.findViewById(R.id.addonsList);
        // Seven rows, one per add-on, owned or not.
        assertEquals(7, list.getAdapter().getCount());
        View compass = row(list, "Compass");
        // An owned add-on's row has no buy button, while a missing one's row has it.
        assertNull(compass.findViewById(R.id.buttonAddonDetail));
        assertNotNull(row(list, "Offline maps").findViewById(R.id.buttonAddonDetail));
    }

    @Test
    public void buyAsksAboutProFirstThenOpensTheStorePage() {
        Activity screen = openAddOns();
        View buy = row(screen.findViewById(R.id.addonsList), "Charts").findViewById(R.id.buttonAddonDetail);
        buy.performClick();
        // Declining the Pro question leads to the add-on's own store page; accepting it leads to
        // the Pro app's page.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(STORE + "com.lanvedex.on.advanced.charts", shadowOf(screen).getNextStartedActivity().getDataString());
        buy.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE + "com.lanvedex.outdoornavigation.pro", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void buyWithFourAddOnsOwnedOpensTheStorePageAtOnce() {
        AddOnsOwned.own(GTDBaseHandler.mAdvancedCompass, GTDBaseHandler.mSpeedometerID, GTDBaseHandler.mAdvancedSOS,
                GTDBaseHandler.mAdvancedShare);
        Activity screen = openAddOns();
        // Dialogs shown so far are counted, so an unchanged count afterwards proves that no Pro
        // question was asked with four add-ons owned.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        row(screen.findViewById(R.id.addonsList), "Terrain").findViewById(R.id.buttonAddonDetail).performClick();
        assertEquals(STORE + "com.lanvedex.on.advanced.terrain", shadowOf(screen).getNextStartedActivity().getDataString());
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void updateButtonIsEnabledOnlyWhenTheServedVersionIsNewer() throws Exception {
        UpdateServer.start();
        Activity screen = openAddOnsAndWaitForVersionCheck();
        // With no version property set the stub's version is not newer, so the button stays
        // disabled; serving version 2 enables it.
        assertFalse(screen.findViewById(R.id.buttonBaseApp).isEnabled());

        System.setProperty("stubs.update.version", "2");
        Activity newer = openAddOnsAndWaitForVersionCheck();
        View update = newer.findViewById(R.id.buttonBaseApp);
        assertTrue(update.isEnabled());
        update.performClick();
        assertEquals(STORE + "com.lanvedex.outdoornavigation", shadowOf(newer).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerPostsTheClickThenOpensTheProStorePage() {
        UpdateServer.start();
        Activity screen = openAddOns();
        int clicks = UpdateServer.clicks();
        ViewGroup banner = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.main)).getChildAt(0);
        banner.getChildAt(0).performClick();
        // The post runs off the main thread, so the count is polled for up to ten seconds and must
        // then have grown by exactly one.
        Instruments.await("the click post", () -> UpdateServer.clicks() > clicks);
        assertEquals(clicks + 1, UpdateServer.clicks());
        assertEquals(STORE + "com.lanvedex.outdoornavigation.pro", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    private static Activity openAddOns() {
        GTMainMenuActivity menu = Robolectric.buildActivity(GTMainMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewById(R.id.main_menu_addons).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(GTAddOnActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GTAddOnActivity.class, intent).setup().get();
    }

    /** Opens the screen and waits for its version-check thread to end. */
    private static Activity openAddOnsAndWaitForVersionCheck() throws InterruptedException {
        Activity screen = openAddOns();
        // Threads whose class name starts with the activity's name are its own inner classes, the
        // version check among them; each is joined for at most ten seconds.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(GTAddOnActivity.class.getName())) {
                thread.join(10000);
            }
        }
        // Runs the UI updates that the finished check posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View row(ListView aList, String aName) {
        for (int i = 0; i < aList.getAdapter().getCount(); i++) {
            // With no recycled view passed, the adapter builds a fresh row for each index; a name
            // not in the list fails the test.
            View row = aList.getAdapter().getView(i, null, aList);
            if (aName.equals(((TextView) row.findViewById(R.id.addonViewName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + aName);
    }

    private static void answer(int aWhich) {
        // Idling runs the button's handler and what it posts, so its effects are visible to the
        // next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(aWhich).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
