/*
 * Robolectric tests that drive the trip manager's GPS share tab against the stub GpsShareServer,
 * which is started and given the account anna/secret before each test. A test opens the tab with
 * openTab, presses its buttons, fills and confirms dialogs through answer, and then waits with
 * waitFor for the asynchronous server replies. It checks list adapters, the settings file, the
 * server's request log or saved track files. Account state lives in SGTSettings. loggedIn writes
 * it directly so that a test can skip the login dialog, and restartApp checks what outlasts a
 * restart.
 */
package com.lanvedex.outdoornavigation.tripmanager;

import static com.lanvedex.outdoornavigation.tripmanager.TripTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.gpsshare.GTGpsShare;
import com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import stubs.GpsShareServer;

/** The trip manager's GPS share tab: the GPS-share account (login, registration, logout) and the import. */
@RunWith(RobolectricTestRunner.class)
public class GpsShareTabTest {
    /**
     * The tab activity under test, set by each test through openTab; list reads from it, so it
     * must be set before list is called.
     */
    private Activity mTab;

    @Before
    public void setUp() {
        // Each test starts the server again, so seeded users, tracks and POIs, and the request log
        // that the paging test counts, come only from that test.
        GpsShareServer.start();
        // This is the one account that exists from the start; login tests use it, and the
        // registration test checks that its password stays "secret".
        GpsShareServer.seedUser("anna", "secret");
    }

    /** The account as a login leaves it: user name and a token the service gave. */
    private static void loggedIn(String aUser) {
        SGTSettings.getInstance().setGpsShareUsername(aUser);
        // The token comes from the stub itself, so requests signed with it are accepted without
        // any login round trip.
        SGTSettings.getInstance().setGpsShareToken(GpsShareServer.token(aUser));
    }

    private ListView list(int aId) {
        return mTab.findViewById(aId);
    }

    /**
     * row, from the shared test support, gives the view at a list position, and aId selects a
     * TextView inside it.
     */
    private static String rowText(ListView aList, int aRow, int aId) {
        return ((TextView) row(aList, aRow).findViewById(aId)).getText().toString();
    }

    /** Fills the fields of the latest dialog (id, text pairs) and presses one of its buttons. */
    private static void answer(int aButton, Object... aFields) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // aFields alternates a view id with the text for it, so (editTextUser, "anna",
        // editTextPassword, "secret") fills two fields; an odd count would read past the array's
        // end.
        for (int i = 0; i < aFields.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) aFields[i])).setText((String) aFields[i + 1]);
        }
        dialog.getButton(aButton).performClick();
        // Lets the work posted by the button's click run before the caller looks at the next
        // dialog or toast.
        idle();
    }

    /** Scrolls the list to its last row, in a window about four rows high. */
    private static void scrollToEnd(ListView aList) {
        // setSelection only records the target row; the row is positioned in the measure and
        // layout pass below, which is what brings the last row into view.
        aList.setSelection(aList.getAdapter().getCount() - 1);
        // The EXACTLY specs force a 480 by 200 pixel list, so only a few rows fit and the last row
        // is reached only by scrolling.
        aList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        aList.layout(0, 0, 480, 200);
    }

    /**
     * Collects the aId text of every adapter row, in adapter order.
     */
    private static List<String> names(ListView aList, int aId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < aList.getAdapter().getCount(); i++) {
            names.add(rowText(aList, i, aId));
        }
        return names;
    }

    /**
     * Without a stored account, the first request opens a login dialog, and a successful login
     * both stores the account and lets the pending request finish.
     */
    @Test
    public void withoutAccountTheTabAsksToLogInAndLoginStoresTheTokenEncrypted() throws Exception {
        GpsShareServer.seedTrack("anna", "Ridge", false, 47.5, 19.0, 47.501, 19.0);
        mTab = openTab("tab_gpsshare");
        mTab.findViewById(R.id.btnMyTrack).performClick();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log in", login.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Register", login.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        answer(DialogInterface.BUTTON_POSITIVE, R.id.editTextUser, "anna", R.id.editTextPassword, "secret");
        // Once logged in, the request that asked for the login goes on.
        waitFor(() -> list(R.id.ListViewTracks).getAdapter().getCount() == 1);
        assertEquals("Ridge", rowText(list(R.id.ListViewTracks), 0, R.id.trackName));
        String token = SGTSettings.getInstance().getGpsShareToken();
        // Reads the settings file as raw text to see how the token is written to disk, not what
        // the getter returns.
        String stored = new String(Files.readAllBytes(new File(SGTSettings.getInstance().getSettingsFileName()).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(stored.contains("gpsshareusername=\"anna\""));
        // (?s) lets the dots match across the file's line breaks; the stored token must be 64 or
        // more lowercase hex digits.
        assertTrue(stored.matches("(?s).*gpssharetoken=\"[0-9a-f]{64,}\".*"));
        // The token that the getter returns does not appear in the file, so the stored form
        // differs from the one in use.
        assertFalse(stored.contains(token));

        // After a restart the stored account still works, with no login.
        restartApp();
        mTab = openTab("tab_gpsshare");
        mTab.findViewById(R.id.btnMyTrack).performClick();
        // This time no dialog is answered, so the list can fill only from the token read back
        // after the restart.
        waitFor(() -> list(R.id.ListViewTracks).getAdapter().getCount() == 1);
    }

    /**
     * A rejected login shows a toast and opens a new login dialog, one that differs from the
     * first, and it leaves GTGpsShare reporting no login.
     */
    @Test
    public void wrongPasswordKeepsAskingAndStoresNothing() {
        mTab = openTab("tab_gpsshare");
        mTab.findViewById(R.id.btnMyPois).performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        answer(DialogInterface.BUTTON_POSITIVE, R.id.editTextUser, "anna", R.id.editTextPassword, "wrong");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertEquals("GPS Share login failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(GTGpsShare.isLoggedIn());
    }

    /**
     * The login dialog's negative button leads to registration; creating the account also logs in,
     * and the stub holds the new password.
     */
    @Test
    public void registerCreatesTheAccountAndLogsIn() {
        mTab = openTab("tab_gpsshare");
        mTab.findViewById(R.id.btnMyTrack).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Create account", register.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE, R.id.editTextEmail, "ben@mail.example", R.id.editTextUser, "ben",
                R.id.editTextPassword, "pw1");
        waitFor(GTGpsShare::isLoggedIn);
        assertEquals("ben", SGTSettings.getInstance().getGpsShareUsername());
        assertEquals("pw1", GpsShareServer.password("ben"));
    }

    /**
     * Registering a name that is taken shows a failure toast and opens a fresh registration dialog
     * with an empty user field. The existing account keeps its password.
     */
    @Test
    public void takenNameOffersRegistrationAgain() {
        mTab = openTab("tab_gpsshare");
        mTab.findViewById(R.id.btnMyTrack).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
        answer(DialogInterface.BUTTON_POSITIVE, R.id.editTextEmail, "a2@mail.example", R.id.editTextUser, "anna",
                R.id.editTextPassword, "other");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != register);
        assertEquals("GPS Share registration failed.", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextUser))
                .getText().toString());
        assertEquals("secret", GpsShareServer.password("anna"));
    }

    /**
     * Logging out in the settings' system tab empties both the user name and the token, so the GPS
     * share tab asks for a login again.
     */
    @Test
    public void logoutInSettingsClearsTheAccount() {
        loggedIn("anna");
        GTMainMenuActivity menu = startMainMenu();
        menu.findViewById(R.id.main_menu_settings).performClick();
        Activity host = launchNext(menu).get();
        ShadowTabHost tabs = shadowOf((TabHost) host.findViewById(android.R.id.tabhost));
        // The system tab's activity is started from the intent held in its tab spec, through the
        // spec's shadow.
        Activity system = start(((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag("tab_system")))
                .getContentAsIntent());
        system.findViewById(R.id.gpsshareLogoutButton).performClick();
        assertEquals("", SGTSettings.getInstance().getGpsShareUsername());
        assertEquals("", SGTSettings.getInstance().getGpsShareToken());

        mTab = openTab("tab_gpsshare");
        mTab.findViewById(R.id.btnMyTrack).performClick();
        assertEquals("Log in", ShadowAlertDialog.getLatestAlertDialog()
                .getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /**
     * Own tracks load ten at a time, and each scroll to the end asks for the next page at an
     * offset equal to the rows held so far.
     */
    @Test
    public void myTracksComeInPagesOfTenAsTheListScrolls() {
        loggedIn("anna");
        for (int i = 1; i <= 25; i++) {
            // %02d gives "Walk 01" to "Walk 25"; each track starts 0.001 degrees further east so
            // that no two are alike.
            GpsShareServer.seedTrack("anna", String.format("Walk %02d", i), false, 47.5, 19.0 + i * 0.001, 47.501, 19.0);
        }
        // carl's public track must not appear, because this list asks with scope=own.
        GpsShareServer.seedTrack("carl", "Not mine", true, 47.5, 19.0, 47.501, 19.0);
        mTab = openTab("tab_gpsshare");
        mTab.findViewById(R.id.btnMyTrack).performClick();
        ListView tracks = list(R.id.ListViewTracks);
        waitFor(() -> tracks.getAdapter().getCount() == 10);
        assertEquals(View.VISIBLE, mTab.findViewById(R.id.llTrack).getVisibility());
        assertEquals(View.GONE, mTab.findViewById(R.id.loaderContainer).getVisibility());
        // Each scroll to the last row fetches one more page: 10 rows become 20, then 25.
        scrollToEnd(tracks);
        waitFor(() -> tracks.getAdapter().getCount() == 20);
        scrollToEnd(tracks);
        waitFor(() -> tracks.getAdapter().getCount() == 25);
        // At the end one more page is asked for, and it is empty.
        scrollToEnd(tracks);
        // The last page is empty and adds no rows, so only the request log can show that it was
        // asked for; its offset is 25, the row count, not 30.
        waitFor(() -> GpsShareServer.requests().size() == 4);
        assertEquals(List.of("get scope=own type=track limit=10 offset=0", "get scope=own type=track limit=10 offset=10",
                "get scope=own type=track limit=10 offset=20", "get scope=own type=track limit=10 offset=25"),
                GpsShareServer.requests());
        List<String> names = names(tracks, R.id.trackName);
        assertEquals(25, names.size());
        assertEquals("Walk 01", names.get(0));
        assertEquals("Walk 25", names.get(24));
    }

    /**
     * The nearby buttons list only public items close to the current fix. carl's private cave and
     * the items at latitude 48.5, about 111 km north, stay out.
     */
    @Test
    public void nearbyModesListPublicItemsWithinTenKilometres() {
        loggedIn("anna");
        // 0.02 degrees of latitude north of the fix is about 2.2 km.
        GpsShareServer.seedPoi("carl", "Spring", 47.52, 19.0, true);
        GpsShareServer.seedPoi("carl", "Hidden cave", 47.52, 19.0, false);
        GpsShareServer.seedPoi("carl", "Far lake", 48.5, 19.0, true);
        // Loop is listed although its first point is about 18.7 km from the fix; its second point,
        // at (47.55, 19.05), is about 6.7 km away.
        GpsShareServer.seedTrack("carl", "Loop", true, 47.6, 19.2, 47.55, 19.05);
        GpsShareServer.seedTrack("carl", "Far ridge", true, 48.5, 19.0, 48.501, 19.0);
        mTab = openTab("tab_gpsshare");
        fix(47.5, 19.0, System.currentTimeMillis());
        fix(47.5001, 19.0, System.currentTimeMillis());

        mTab.findViewById(R.id.btnNearPois).performClick();
        waitFor(() -> list(R.id.ListViewPois).getAdapter().getCount() > 0);
        assertEquals(List.of("Spring"), names(list(R.id.ListViewPois), R.id.textViewPoiName));
        mTab.findViewById(R.id.btnNearTrack).performClick();
        waitFor(() -> list(R.id.ListViewTracks).getAdapter().getCount() > 0);
        assertEquals(List.of("Loop"), names(list(R.id.ListViewTracks), R.id.trackName));
        // Switching to nearby tracks hides the POI panel.
        assertEquals(View.INVISIBLE, mTab.findViewById(R.id.llPoi).getVisibility());
    }

    /**
     * Importing ticked tracks writes a .gt7 file and adds the track to the track manager. Ticking
     * an imported track again is refused.
     */
    @Test
    public void tickedTracksAreSavedAsGt7AndJoinTheTrackList() {
        loggedIn("anna");
        GpsShareServer.seedTrack("anna", "Ridge", false, 47.5, 19.0, 47.501, 19.0, 47.502, 19.001);
        GpsShareServer.seedTrack("anna", "Valley", false, 47.4, 19.0, 47.401, 19.0);
        mTab = openTab("tab_gpsshare");
        // The import button with nothing ticked only shows a toast.
        mTab.findViewById(R.id.bImportTrack).performClick();
        assertEquals("No item is selected.", ShadowToast.getTextOfLatestToast());
        mTab.findViewById(R.id.btnMyTrack).performClick();
        ListView tracks = list(R.id.ListViewTracks);
        waitFor(() -> tracks.getAdapter().getCount() == 2);
        // Row 0 is Ridge, the first seeded track.
        tracks.performItemClick(row(tracks, 0), 0, 0);
        mTab.findViewById(R.id.bImportTrack).performClick();
        assertEquals("Import finished.", ShadowToast.getTextOfLatestToast());

        // 001 is the recording's number, though its file is first written after a minute.
        File file = new File(Environment.getExternalStorageDirectory(), "lanvedex7/Tracks/TrackFile 002.gt7");
        GTTrack saved = GTTrack.loadTrack(file.getPath());
        assertEquals("Ridge", saved.getTrackName());
        // Ridge was seeded with three coordinate pairs, and all three are in the saved file.
        assertEquals(3, saved.getAllSize());
        // The track manager lists the import at once, before any restart.
        assertTrue(SGTTrackManager.getInstance().getTrackList().stream().anyMatch(t -> "Ridge".equals(t.getTrackName())));
        // Ticking it again is refused: it is imported already.
        tracks.performItemClick(row(tracks, 0), 0, 0);
        assertEquals("This item is already imported.", ShadowToast.getTextOfLatestToast());
        restartApp();
        Activity tracksTab = openTab("tab_track");
        // Behind the track being recorded.
        assertEquals("Ridge", names(tracksTab.findViewById(R.id.ListViewTracks), R.id.trackName).get(1));
    }

    /**
     * Only the ticked POI is imported, and it goes to the imported list rather than the user's own
     * POIs; the restart shows that this is stored.
     */
    @Test
    public void tickedPoisBecomeImportedPois() {
        loggedIn("anna");
        GpsShareServer.seedPoi("anna", "Spring", 47.52, 19.0, false);
        GpsShareServer.seedPoi("anna", "Hut", 47.53, 19.0, true);
        mTab = openTab("tab_gpsshare");
        mTab.findViewById(R.id.btnMyPois).performClick();
        ListView pois = list(R.id.ListViewPois);
        waitFor(() -> pois.getAdapter().getCount() == 2);
        // Ticks row 1, Hut, and leaves Spring unticked.
        pois.performItemClick(row(pois, 1), 1, 1);
        mTab.findViewById(R.id.bImportPoi).performClick();
        restartApp();
        List<GTPoi> imported = SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.IMPORTED_POI);
        assertEquals(1, imported.size());
        assertEquals("Hut", imported.get(0).getName());
        assertEquals(47.53, imported.get(0).getLocation().getLatitudeD(), 1e-9);
        assertTrue(SGTPoiManager.getInstance().getPoiList(GTPoi.EGTPoiType.MY_POI).isEmpty());
    }
}
