/*
 * Robolectric tests for uploads to the stub GpsShareServer, checked by reading the JSON objects
 * that it holds. One path stops a recording in the track tab and picks the first choice of the
 * stop dialog; the other ticks tracks and POIs in the Share tab and uses its upload menu item,
 * with the helpers of ShareTabTest. setUp starts the server with the account anna/secret, turns
 * automatic recording off and sets up track recording, so each test records or uploads from a
 * known start.
 */
package com.lanvedex.outdoornavigation.tripmanager;

import static com.lanvedex.outdoornavigation.tripmanager.ShareTabTest.tabWithBothTicked;
import static com.lanvedex.outdoornavigation.tripmanager.TripTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.poi.GTPoi.EGTPoiType;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.GpsShareServer;

/** Uploads to GPS share: the track just stopped ("share and save") and the Share tab's upload. */
@RunWith(RobolectricTestRunner.class)
public class GpsShareUploadTest {
    /**
     * A fixed start time for the recorded fixes, in milliseconds; the fixes fall at T0, T0+30000,
     * T0+60000 and T0+90000.
     */
    private static final long T0 = 1700000000000L;

    @Before
    public void setUp() {
        GpsShareServer.start();
        GpsShareServer.seedUser("anna", "secret");
        SGTSettings.getInstance().setAutoTrackOn(false);
        SGTTrackManager.getInstance().initTrackRec();
    }

    /**
     * Stores anna's name and a token from the stub, so that the upload needs no login dialog.
     */
    private static void loggedIn() {
        SGTSettings.getInstance().setGpsShareUsername("anna");
        SGTSettings.getInstance().setGpsShareToken(GpsShareServer.token("anna"));
    }

    @Test
    public void stoppedTrackSharedAndSavedIsHeldByTheService() throws Exception {
        loggedIn();
        Activity tab = openTab("tab_track");
        tab.findViewById(R.id.btnRec).performClick();
        for (int i = 0; i < 4; i++) {
            // Four fixes, each 0.0003 degrees of latitude (about 33 m) north of the last and 30 s
            // later.
            fix(47.5 + i * 0.0003, 19.0, T0 + i * 30000L);
        }
        // Taken before Stop, so that the same track object can be checked after the upload.
        GTTrack current = SGTTrackManager.getInstance().getCurrentTrack();
        tab.findViewById(R.id.btnStop).performClick();
        // The first item of the dialog that Stop opens both shares the track and saves it.
        shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
        waitFor(() -> "Uploaded to GPS Share.".equals(ShadowToast.getTextOfLatestToast()));

        List<JSONObject> held = GpsShareServer.tracks("anna");
        assertEquals(1, held.size());
        // The upload is named after the recording's number, the same 001 as the file checked
        // below.
        assertEquals("Track 001", held.get(0).getString("name"));
        // Every recorded point is sent, one coordinate entry each.
        assertEquals(current.getPointSize(), held.get(0).getJSONArray("coordinates").length());
        assertEquals("1", held.get(0).getString("public"));
        assertTrue(current.isUploaded());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "lanvedex7/Tracks/TrackFile 001.gt7").exists());
    }

    /**
     * A Share tab upload sends each ticked track and POI once; a second upload of the same items
     * is refused, and the server still holds one track.
     */
    @Test
    public void shareTabUploadSendsTheTickedTracksAndPoisOnce() throws Exception {
        loggedIn();
        savedTrack("Walk", 47.5, 19.0, 47.501, 19.0, 47.502, 19.001);
        poi("Spring", EGTPoiType.MY_POI, 47.52, 19.0);
        Activity tab = tabWithBothTicked();
        shadowOf(tab).clickMenuItem(R.id.TripManager_Share_GpsShare_Upload);
        waitFor(() -> "Uploaded to GPS Share.".equals(ShadowToast.getTextOfLatestToast()));

        List<JSONObject> tracks = GpsShareServer.tracks("anna");
        assertEquals(1, tracks.size());
        // The track's name is sent with a suffix after its own name, so only its start is checked.
        assertTrue(tracks.get(0).getString("name").startsWith("Walk from Outdoor Navigation"));
        assertEquals(3, tracks.get(0).getJSONArray("coordinates").length());
        List<JSONObject> pois = GpsShareServer.pois("anna");
        assertEquals(1, pois.size());
        assertEquals("Spring", pois.get(0).getString("name"));
        // Upload mode "public" (the default) reaches the service.
        assertEquals("1", pois.get(0).getString("public"));
        assertEquals("1", tracks.get(0).getString("public"));

        // The same items again: the service refuses them as held already.
        shadowOf(tab).clickMenuItem(R.id.TripManager_Share_GpsShare_Upload);
        waitFor(() -> "Already uploaded to GPS Share.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, GpsShareServer.tracks("anna").size());
    }

    @Test
    public void poiNameWithAmpersandReachesTheService() throws Exception {
        loggedIn();
        poi("Fish & Chips", EGTPoiType.MY_POI, 47.52, 19.0);
        Activity tab = openTab("tab_share");
        ShareTabTest.tick(tab, R.id.ListViewPois, "Fish & Chips");
        shadowOf(tab).clickMenuItem(R.id.TripManager_Share_GpsShare_Upload);
        waitFor(() -> "Uploaded to GPS Share.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Fish & Chips", GpsShareServer.pois("anna").get(0).getString("name"));
    }

    /**
     * With no stored account, the upload first asks for a login. With ask mode on, it then asks
     * whether to upload as private or public, and Private sends both items with public "0".
     */
    @Test
    public void uploadWithoutAccountLogsInFirstAndAsksPrivateOrPublic() throws Exception {
        // Turns on the private-or-public question, which the other upload tests do not see.
        SGTSettings.getInstance().setGpsShareAskUploadMode(true);
        savedTrack("Walk", 47.5, 19.0, 47.501, 19.0);
        poi("Spring", EGTPoiType.MY_POI, 47.52, 19.0);
        Activity tab = tabWithBothTicked();
        shadowOf(tab).clickMenuItem(R.id.TripManager_Share_GpsShare_Upload);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.editTextUser)).setText("anna");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("secret");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The next dialog counts as shown only once it differs from the login dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != login);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Private", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> GpsShareServer.pois("anna").size() == 1);
        assertEquals("0", GpsShareServer.pois("anna").get(0).getString("public"));
        assertEquals("0", GpsShareServer.tracks("anna").get(0).getString("public"));
    }
}
