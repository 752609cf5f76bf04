/*
 * These tests reach the About screen through the main menu's options menu, then open Disclaimer
 * and Registration from About's own options menu. Each hop goes through open(), which builds the
 * next activity from the intent that the previous one recorded, because Robolectric records
 * started activities and does not launch them. Some state outlives a single screen and is read
 * back in later assertions: the SGTSettings singleton's first-time flag, the key shown by About,
 * and the request log of the local registration server.
 */
package com.lanvedex.outdoornavigation.info;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.RegistrationServer;

/** About, opened from the main menu's options menu, and the Disclaimer and Registration it opens. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void aboutShowsVersionAndRegistrationKey() {
        // With nothing set up beforehand, About shows version "1.0" and "Not registered" as its
        // key text.
        Activity about = openAbout().get();
        assertEquals("1.0", text(about, R.id.versionbody));
        assertEquals("Not registered", text(about, R.id.registrationbody));
    }

    @Test
    public void disclaimerOkReturnsAndOnFirstUseOpensTheMainMenu() {
        // On first use, OK on the disclaimer both finishes the screen and starts the main menu,
        // and it clears the first-time flag as well.
        Activity disclaimer = open(openAbout().get(), R.id.Menu_Disclaimer, GTDisclaimer.class).get();
        disclaimer.findViewById(R.id.btnOk).performClick();
        assertTrue(disclaimer.isFinishing());
        assertEquals(GTMainMenuActivity.class.getName(), shadowOf(disclaimer).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SGTSettings.getInstance().isFirstTime());

        // The flag was cleared by the first round, so a second OK only finishes the screen and
        // starts nothing.
        Activity again = open(openAbout().get(), R.id.Menu_Disclaimer, GTDisclaimer.class).get();
        again.findViewById(R.id.btnOk).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void registrationRequestIsRefusedAndTheEditedKeyIsKept() {
        RegistrationServer.start();
        ActivityController<GTAbout> aboutController = openAbout();
        ActivityController<GTRegistration> registration = open(aboutController.get(), R.id.Menu_Register, GTRegistration.class);
        // About is paused and stopped here so that the restart and resume at the end make it show
        // its registration text again.
        aboutController.pause().stop();
        Activity screen = registration.get();
        ((EditText) screen.findViewById(R.id.editKey)).setText("KEY-0001");
        // The log is counted before the click, so the check below holds whatever requests the log
        // already holds.
        int before = RegistrationServer.requests().size();
        screen.findViewById(R.id.requestButton).performClick();
        // Drains the main looper so that the work queued by the click has run before the log and
        // the dialog are checked.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> requests = RegistrationServer.requests();
        assertEquals(before + 1, requests.size());
        // The request path holds the MD5 of the phone ID as its code and an empty email, and the
        // typed key is not part of it.
        assertEquals("/android/createregcode?code=" + GTDBaseHandler.generateMD5(GTMain.getPhoneID(screen)) + "&email=",
                requests.get(requests.size() - 1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The registration server refused the request.", shadowOf(dialog).getMessage().toString());

        // After Registration is torn down and About comes back, About shows the edited key even
        // though the server refused the request.
        registration.pause().stop().destroy();
        aboutController.restart().resume();
        assertEquals("KEY-0001", text(aboutController.get(), R.id.registrationbody));
    }

    private static ActivityController<GTAbout> openAbout() {
        // The main looper is drained after setup so that the tasks the main menu queues while
        // starting have run before its menu is used.
        GTMainMenuActivity menu = Robolectric.buildActivity(GTMainMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return open(menu, R.id.Menu_About, GTAbout.class);
    }

    /** Picks an options-menu item of aFrom and starts the activity that it asks for. */
    private static <T extends Activity> ActivityController<T> open(Activity aFrom, int aItem, Class<T> aType) {
        // RoboMenu is filled by the activity's own onCreateOptionsMenu, so findItem only finds the
        // items that the activity adds.
        Menu menu = new RoboMenu(aFrom);
        aFrom.onCreateOptionsMenu(menu);
        // onOptionsItemSelected must report the item as handled, and the intent it records must
        // name aType.
        assertTrue(aFrom.onOptionsItemSelected(menu.findItem(aItem)));
        Intent intent = shadowOf(aFrom).getNextStartedActivity();
        assertEquals(aType.getName(), intent.getComponent().getClassName());
        // The activity is built from the recorded intent, not a new one, so any extras set by the
        // caller reach it.
        return Robolectric.buildActivity(aType, intent).setup();
    }

    private static String text(Activity aActivity, int aId) {
        return ((TextView) aActivity.findViewById(aId)).getText().toString();
    }
}
