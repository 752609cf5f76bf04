/*
 * These tests check the main menu screen: its buttons and icons, its start-up dialogs, the screens
 * it starts, the two-level trip tools panel, back-key exit and the fake GPS switch. Four helpers
 * carry the checks. start() builds the screen and drains the looper, dialog() finds a shown alert
 * by its message, started() takes the next recorded intent, and exits() turns a System.exit call
 * into a boolean. Tests change singletons such as SGTSettings, AddOnsOwned, SGTTrackManager and
 * the location services before calling start(), since the screen reads them while starting.
 */
package com.lanvedex.outdoornavigation.mainmenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.AddOnsOwned;
import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.Instruments;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.GTRawDataReader;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.help.GTHelpActivity;
import com.lanvedex.outdoornavigation.map.SGTLocationService;
import com.lanvedex.outdoornavigation.map.SGTLocationServiceFake;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private static GTMainMenuActivity start() {
        GTMainMenuActivity activity = Robolectric.buildActivity(GTMainMenuActivity.class).setup().get();
        // Draining the looper here lets the dialogs and other tasks the screen posts during setup
        // appear before a test looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static AlertDialog dialog(int messageId) {
        // The message is resolved from the app's resources, so the match works on the text that
        // the dialog actually shows.
        String message = GTMain.getInstance().getString(messageId);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps every dialog ever shown, so isShowing drops those already
            // dismissed, and contentEquals compares against the CharSequence message.
            if (d.isShowing() && d instanceof AlertDialog
                    && message.contentEquals(shadowOf((AlertDialog) d).getMessage())) {
                return (AlertDialog) d;
            }
        }
        // Returns null when no showing alert has that message, which lets tests assert both that a
        // dialog appears and that it does not.
        return null;
    }

    private static String started(GTMainMenuActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Yields null when nothing was started, so a missing start fails the string comparison
        // rather than throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Runs aAction and tells whether it asked the VM to exit, which is refused. */
    @SuppressWarnings("removal")
    private static boolean exits(Runnable aAction) {
        SecurityManager previous = System.getSecurityManager();
        // A one-element array serves as a flag that the anonymous manager can set from inside its
        // method.
        final boolean[] asked = {false};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                asked[0] = true;
                throw new SecurityException("exit " + status);
            }

            // The empty override allows every other permission check, including the restore of the
            // previous manager in the finally block.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            aAction.run();
            // The looper is drained inside the try, because an exit may come from a task the
            // action only queues, such as a dialog click handler.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            // the exit that was asked for
        } finally {
            // Restoring in finally keeps the refusing manager from leaking into later tests even
            // when the action throws something else.
            System.setSecurityManager(previous);
        }
        return asked[0];
    }

    @Test
    public void showsEveryButtonWithBuyIconsWithoutAddOns() {
        GTMainMenuActivity activity = start();
        int[] labels = {R.id.main_menu_sos_text, R.id.main_menu_map_text, R.id.main_menu_tripmanager_text,
                R.id.main_menu_trip_tools_text, R.id.main_menu_settings_text, R.id.main_menu_addons_text,
                R.id.main_menu_compass_text};
        for (int id : labels) {
            TextView label = activity.findViewById(id);
            assertTrue(label.isShown());
            assertTrue(label.getText().length() > 0);
        }
        // The trip computer belongs to the second level of trip tools, so it stays hidden until
        // that panel opens.
        assertFalse(activity.findViewById(R.id.main_menu_trip_computer).isShown());
        // Each pair is a button and the buy icon it must show; getCreatedFromResId tells which
        // resource the button's drawable was loaded from.
        int[][] buy = {{R.id.main_menu_compass, R.drawable.main_compass_buy}, {R.id.main_menu_map, R.drawable.main_map_buy},
                {R.id.main_menu_sos, R.drawable.main_sos_buy}, {R.id.main_menu_tripmanager, R.drawable.main_trip_manager_buy},
                {R.id.main_menu_addons, R.drawable.main_addons_buy}, {R.id.main_menu_trip_tools, R.drawable.main_trip_tools_buy},
                {R.id.main_menu_speedometer, R.drawable.main_speedometer_buy}, {R.id.main_menu_graph, R.drawable.main_graph_buy}};
        for (int[] b : buy) {
            ImageButton button = activity.findViewById(b[0]);
            assertEquals(b[1], shadowOf(button.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void ownedAddOnKeepsItsPlainIcon() {
        // Owning the advanced compass add-on before start() is what makes the compass button keep
        // its plain icon.
        AddOnsOwned.own(GTDBaseHandler.mAdvancedCompass);
        ImageButton compass = start().findViewById(R.id.main_menu_compass);
        assertEquals(R.drawable.main_compass, shadowOf(compass.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void startChecksAskForStorageAndLocationAccess() {
        // A removed SD card and denied location access each make the screen raise its own dialog
        // on start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SGTSettings.getInstance().setAccessingLocationAllowed(false);
        start();
        assertNotNull(dialog(R.string.SDErrorDesc));
        AlertDialog access = dialog(R.string.appstart_system_access);
        // Pressing the positive button of the access dialog is what stores location access as
        // allowed.
        access.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SGTSettings.getInstance().isAccessingLocationAllowed());
    }

    @Test
    public void proOfferPostsTheClickThenOpensTheStore() throws Exception {
        UpdateServer.start();
        // The click count is read before the screen starts, so the check below measures only the
        // post caused by this test.
        int clicks = UpdateServer.clicks();
        GTMainMenuActivity activity = start();
        dialog(R.string.pro_adv_question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until the server's count rises, and the exact +1 that follows rules out a second
        // post.
        Instruments.await("the click post", () -> UpdateServer.clicks() > clicks);
        assertEquals(clicks + 1, UpdateServer.clicks());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent is a VIEW of the market details URI for the pro package.
        assertEquals("market://details?id=com.lanvedex.outdoornavigation.pro", store.getDataString());
    }

    @Test
    public void proOfferWaitsForItsCounterAndExpiryShowsItsDialog() {
        // With the counter at 2 the offer must not show on this start, while an expiry one second
        // in the past must bring up the expiry dialog.
        SGTSettings.getInstance().setCounterForAdvertise(2);
        SGTSettings.getInstance().setExpirationTime(System.currentTimeMillis() - 1000);
        start();
        assertNull(dialog(R.string.pro_adv_question));
        assertNotNull(dialog(R.string.appExpired));
    }

    @Test
    public void eachButtonStartsItsScreen() {
        GTMainMenuActivity activity = start();
        int[] buttons = {R.id.main_menu_sos, R.id.main_menu_map, R.id.main_menu_settings, R.id.main_menu_tripmanager,
                R.id.main_menu_addons, R.id.main_menu_compass};
        String[] screens = {"sos.GTSosActivity", "map.GTMapActivity", "settings.GTSettingsActivity",
                "tripmanager.GTTripManagerActivity", "addons.GTAddOnActivity", "compass.GTCompassActivity"};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh screen for each button means that every click is checked on a menu that no
            // earlier click has changed.
            activity = start();
            activity.findViewById(buttons[i]).performClick();
            assertEquals("com.lanvedex.outdoornavigation." + screens[i], started(activity));
        }
    }

    @Test
    public void mapAndCompassFollowMapIdAndAddOn() {
        // Map id "GoogleMap" and the owned compass add-on send these two buttons to other
        // activities than the defaults listed in the test above.
        SGTSettings.getInstance().setMapId("GoogleMap");
        AddOnsOwned.own(GTDBaseHandler.mAdvancedCompass);
        GTMainMenuActivity activity = start();
        activity.findViewById(R.id.main_menu_map).performClick();
        assertEquals("com.lanvedex.outdoornavigation.map.google.GTGoogleMapActivity", started(activity));
        activity = start();
        activity.findViewById(R.id.main_menu_compass).performClick();
        assertEquals("com.lanvedex.outdoornavigation.compass.advanced.GTCompassAdvancedActivity", started(activity));
    }

    @Test
    public void tripToolsOpensSecondLevelAndCenterReturns() {
        GTMainMenuActivity activity = start();
        activity.findViewById(R.id.main_menu_trip_tools).performClick();
        // Advancing the looper's clock by two seconds runs the delayed tasks that the click posts,
        // so the second-level buttons are shown before they are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View tripComputer = activity.findViewById(R.id.main_menu_trip_computer);
        assertTrue(tripComputer.isShown());
        assertTrue(activity.findViewById(R.id.main_menu_speedometer).isShown());
        assertTrue(activity.findViewById(R.id.main_menu_graph).isShown());
        tripComputer.performClick();
        assertEquals("com.lanvedex.outdoornavigation.triptools.GTTripToolsActivity", started(activity));

        activity = start();
        activity.findViewById(R.id.main_menu_trip_tools).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The centre button of the open panel returns to the first level, where the map button
        // shows again and the trip computer is hidden.
        activity.findViewById(R.id.main_menu_trip_tools_center).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.findViewById(R.id.main_menu_map).isShown());
        assertFalse(activity.findViewById(R.id.main_menu_trip_computer).isShown());
    }

    @Test
    public void backAsksWhileRecordingThenExits() {
        final GTMainMenuActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Auto-record is on by default, so a track is recording from the start.
        assertTrue(SGTTrackManager.getInstance().isRecordingNow());
        // While a track is recording, back does not exit and instead shows the close confirmation.
        assertFalse(exits(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        AlertDialog ask = dialog(R.string.appclose_system_confirm);
        // Confirming the dialog is what asks for the exit.
        assertTrue(exits(() -> ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        SGTTrackManager.getInstance().stopRecording();
        // Once recording has stopped, back exits at once without asking.
        assertTrue(exits(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
    }

    @Test
    public void optionsMenuOpensAboutAndHelp() {
        GTMainMenuActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.Menu_About);
        assertEquals("com.lanvedex.outdoornavigation.info.GTAbout", started(activity));
        shadowOf(activity).clickMenuItem(R.id.Menu_Info);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(GTHelpActivity.class.getName(), help.getComponent().getClassName());
        GTHelpActivity helpScreen = Robolectric.buildActivity(GTHelpActivity.class, help).setup().get();
        // The help screen, built from its recorded intent, must show its content view.
        assertTrue(helpScreen.getWindow().getDecorView().findViewById(android.R.id.content).isShown());
    }

    @Test
    public void fakeGpsWalkEndsAfterItsLastRecordSoItCanLoop() {
        GTRawDataReader reader = new GTRawDataReader(RuntimeEnvironment.getApplication().getAssets());
        // start() must succeed before records can be read from the app's assets.
        assertTrue(reader.start());
        int records = 0;
        // The cap of 1000 ends the loop even if the reader never returns null, and the assertion
        // then fails instead of the test hanging.
        while (reader.getNextLocation() != null && records < 1000) {
            records++;
        }
        // The asset holds 180 records after its 8-byte header.
        assertEquals(180, records);
    }

    @Test
    public void switcherTurnsTheFakeGpsOnAndOff() throws Exception {
        GTMainMenuActivity activity = start();
        // The real service is fetched before the switch so that its observers can be compared
        // after each click.
        SGTLocationService real = SGTLocationService.getInstance(null);
        shadowOf(activity).clickMenuItem(R.id.Menu_Switcher);
        SGTLocationServiceFake fake = SGTLocationServiceFake.getInstance(activity.getAssets());
        // The first switch click moves the track manager from the real service's observers to the
        // fake's and leaves none on the real one.
        assertTrue(fake.getAllObservers().contains(SGTTrackManager.getInstance()));
        assertTrue(real.getAllObservers().isEmpty());
        // The asset's walk starts at 47.4979, 19.0402 and plays one fix a second.
        long end = System.nanoTime() + 5_000_000_000L;
        // Real time is polled for up to five seconds, sleeping 50 ms and draining the looper each
        // turn, until a fix from the walk with latitude above 47 reaches the settings.
        while (SGTSettings.getInstance().getLastLocation().getLatitudeD() < 47 && System.nanoTime() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(47.4979, SGTSettings.getInstance().getLastLocation().getLatitudeD(), 0.01);

        // A second click switches back and moves the track manager's observer to the real service
        // again.
        shadowOf(activity).clickMenuItem(R.id.Menu_Switcher);
        assertTrue(real.getAllObservers().contains(SGTTrackManager.getInstance()));
        assertTrue(fake.getAllObservers().isEmpty());
    }
}
