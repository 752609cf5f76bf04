/*
 * Robolectric tests that drive the Share tab as the app opens it, through the TripTestSupport
 * helpers: each test seeds data, opens the tab, ticks list rows and clicks menu items, then checks
 * toasts, dialogs and what the stub servers received. setUp gives every test one saved three-point
 * track named Walk and one own POI named Spring, which tick finds by the name shown in each row.
 * The mail test rebuilds the SMTP stub's message into named attachments and unzips the KMZ. The
 * Facebook test holds and then releases the share host stub.
 */
package com.lanvedex.outdoornavigation.tripmanager;

import static com.lanvedex.outdoornavigation.tripmanager.TripTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.lanvedex.outdoornavigation.AddOnsOwned;
import com.lanvedex.outdoornavigation.Instruments;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.poi.GTPoi.EGTPoiType;
import com.lanvedex.outdoornavigation.track.GTCheckBox;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ShareHostServer;
import stubs.SmtpServer;
import stubs.StaticMapServer;

/** The trip manager's Share tab: ticking tracks and POIs, its menus, sharing by e-mail and on Facebook. */
@RunWith(RobolectricTestRunner.class)
public class ShareTabTest {

    /**
     * Runs before each test and before any openTab, so the tab lists this track and POI when it
     * loads.
     */
    @Before
    public void setUp() {
        // No track being recorded, so the list holds just the saved tracks.
        SGTSettings.getInstance().setAutoTrackOn(false);
        // Three coordinate pairs give a three-point track; the Facebook test later expects exactly
        // three positions for it.
        savedTrack("Walk", 47.5, 19.0, 47.501, 19.0, 47.502, 19.001);
        poi("Spring", EGTPoiType.MY_POI, 47.52, 19.0);
    }

    /** Ticks the row of the list (the Share tab's tracks or POIs) that shows the name. */
    static void tick(Activity aTab, int aList, String aName) {
        // Rows are built one at a time through row(), so the scan works even for rows the list has
        // not laid out.
        ListView list = aTab.findViewById(aList);
        // Any list other than the track list is read with the POI row layout's name view.
        int nameId = aList == R.id.trackElementList ? R.id.trackName : R.id.textViewPoiName;
        // Only the first row whose name matches is clicked. Clicking an already ticked row unticks
        // it, which the ten-item test relies on.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (aName.equals(((TextView) row(list, i).findViewById(nameId)).getText().toString())) {
                list.performItemClick(row(list, i), i, i);
                return;
            }
        }
        // Failing here keeps a misspelled name from silently ticking nothing.
        fail("no row " + aName);
    }

    /** The Share tab with the walk and the spring ticked. */
    static Activity tabWithBothTicked() {
        Activity tab = openTab("tab_share");
        tick(tab, R.id.trackElementList, "Walk");
        tick(tab, R.id.ListViewPois, "Spring");
        return tab;
    }

    private static List<Integer> menu(Activity aTab) {
        // Only onPrepareOptionsMenu fills this fresh menu, so the ids reflect that method alone.
        Menu menu = new RoboMenu(aTab);
        aTab.onPrepareOptionsMenu(menu);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        // Ids come back in menu order, so the assertions check order as well as presence.
        return ids;
    }

    @Test
    public void menusOfferMailAndFacebookOnlyWithTheShareAddOn() {
        Activity tab = openTab("tab_share");
        // Without the add-on and with nothing ticked, only the shopping cart is offered.
        assertEquals(List.of(R.id.Menu_ShoppingCart), menu(tab));
        tick(tab, R.id.ListViewPois, "Spring");
        assertEquals(List.of(R.id.TripManager_Share_GpsShare_Upload, R.id.Menu_ShoppingCart), menu(tab));
        ShareHostServer.start();
        shadowOf(tab).clickMenuItem(R.id.TripManager_Share_Facebook);
        // Facebook is not in the prepared menu, and clicking it anyway must upload nothing to the
        // share host.
        assertTrue(ShareHostServer.saved().isEmpty());

        AddOnsOwned.own(GTDBaseHandler.mAdvancedShare);
        // A new tab is opened so its menu is prepared with the add-on now owned.
        tab = openTab("tab_share");
        assertEquals(List.of(R.id.TripManager_Share_Email, R.id.TripManager_Share_GpsShare_Upload,
                R.id.TripManager_Share_Facebook), menu(tab));
        tick(tab, R.id.ListViewPois, "Spring");
        assertEquals(List.of(), menu(tab));
        assertEquals("No item is selected.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tracksAndPoisTogetherAreLimitedToTen() {
        // Spots 1 to 9 join Spring, making ten POIs; with the nine Spots and Walk ticked, ten
        // items are selected, so Spring would be the eleventh and is refused.
        for (int i = 1; i < 10; i++) {
            poi("Spot " + i, EGTPoiType.MY_POI, 47.5 + i * 0.01, 19.0);
        }
        Activity tab = openTab("tab_share");
        for (int i = 1; i < 10; i++) {
            tick(tab, R.id.ListViewPois, "Spot " + i);
        }
        tick(tab, R.id.trackElementList, "Walk");
        tick(tab, R.id.ListViewPois, "Spring");
        assertEquals("You can select up to 10 items.", ShadowToast.getTextOfLatestToast());
        // Unticking is always allowed, and makes room again.
        tick(tab, R.id.trackElementList, "Walk");
        tick(tab, R.id.ListViewPois, "Spring");
        ListView pois = tab.findViewById(R.id.ListViewPois);
        assertTrue(((GTCheckBox) row(pois, 0).findViewById(R.id.poiCheckBox))
                .isChecked());
    }

    @Test
    public void mailCarriesTheKmzWithMapAndChartImages() throws Exception {
        // The add-on and both stub servers must be in place before the tab opens and sends.
        AddOnsOwned.own(GTDBaseHandler.mAdvancedShare);
        SmtpServer.start();
        StaticMapServer.start();
        // This address is expected back as the message's reply-to.
        SGTSettings.getInstance().setMyEmailAddress("me@mail.example");
        Activity tab = tabWithBothTicked();
        shadowOf(tab).clickMenuItem(R.id.TripManager_Share_Email);
        // The latest dialog's view is the recipient field; its positive button sends.
        ShadowAlertDialog ask = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) ask.getView()).setText("friend@mail.example");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The send completes asynchronously, so the test polls the main looper until the success
        // toast appears.
        waitFor(() -> "The e-mail was sent.".equals(ShadowToast.getTextOfLatestToast()));

        SmtpServer.Mail mail = SmtpServer.received().get(0);
        assertEquals(List.of("friend@mail.example"), mail.to);
        assertEquals("me@mail.example", ((InternetAddress) mail.message.getReplyTo()[0]).getAddress());
        String html = mail.text();
        // The HTML pairs each item's heading with an inline image by content id, numbered
        // separately for POIs and tracks.
        assertTrue(html.contains("<h3>Spring</h3><img src='cid:imagepoi0000'/>"));
        assertTrue(html.contains("<h3>Walk</h3><img src='cid:imagetrack0000'/>"));
        Map<String, byte[]> parts = new HashMap<>();
        Multipart multipart = (Multipart) mail.message.getContent();
        // Part 0 is skipped; every later part is keyed by its file name for the checks below.
        for (int i = 1; i < multipart.getCount(); i++) {
            BodyPart part = multipart.getBodyPart(i);
            parts.put(part.getFileName(), part.getInputStream().readAllBytes());
        }
        // The POI's picture is its map; the track's is its map with its charts beside it.
        assertEquals(512, BitmapFactory.decodeByteArray(parts.get("imagepoi0000.jpg"), 0,
                parts.get("imagepoi0000.jpg").length).getWidth());
        // The track picture is twice the POI picture's width, 1024 against 512.
        assertEquals(1024, BitmapFactory.decodeByteArray(parts.get("imagetrack0000.jpg"), 0,
                parts.get("imagetrack0000.jpg").length).getWidth());
        // Two static map requests, one for each of the two ticked items.
        assertEquals(2, StaticMapServer.requests().size());
        // Three platform images are attached alongside the item pictures.
        assertTrue(parts.keySet().containsAll(List.of("imageWP7.png", "imageIPhone.png", "imageAndroid.png")));

        // The KMZ is a zip archive; its KML entry holds both items.
        String kml = unzip(parts.get("lanvedex.kmz"), "lanvedex.kml");
        assertTrue(kml.contains("<name>Spring</name>"));
        // The track's KML name carries a suffix after the track name.
        assertTrue(kml.contains("<name>Walk from Outdoor Navigation"));
    }

    private static String unzip(byte[] aZip, String aEntry) throws Exception {
        // Entries are scanned in order and the first exact name match wins; transferTo reads only
        // the current entry.
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(aZip))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (e.getName().equals(aEntry)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    zip.transferTo(out);
                    return out.toString("UTF-8");
                }
            }
        }
        // An AssertionError makes a missing entry fail the test instead of returning null.
        throw new AssertionError("no " + aEntry);
    }

    @Test
    public void facebookPostSavesTheSelectionOnTheShareHostAndPostsLinksToIt() throws Exception {
        AddOnsOwned.own(GTDBaseHandler.mAdvancedShare);
        // With no active session and the executed-request record cleared, the counts below see
        // only this test's requests.
        Session.setActiveSession(null);
        Request.clearExecutedRequests();
        ShareHostServer.start();
        Activity tab = tabWithBothTicked();
        // The posts wait on the network off the UI thread: the click returns before the host answers.
        ShareHostServer.hold();
        shadowOf(tab).clickMenuItem(R.id.TripManager_Share_Facebook);
        // Idling the main looper while the host is held shows the click has not waited for the
        // uploads.
        idle();
        assertEquals(0, ShareHostServer.saved().size());
        ShareHostServer.release();
        // Requests on the graph path me are excluded; the wait needs exactly two remaining posts
        // plus the success toast.
        Instruments.await("the two posts", () -> Request.getExecutedRequests().stream()
                .filter(r -> !r.getGraphPath().equals("me")).count() == 2
                && "Facebook Share Success".equals(ShadowToast.getTextOfLatestToast()));

        List<ShareHostServer.Saved> saved = ShareHostServer.saved();
        assertEquals(2, saved.size());
        // Uploads are saved POI first, then track, matching the tick order of tabWithBothTicked.
        JSONObject poi = new JSONObject(saved.get(0).json);
        assertEquals("poi", poi.getString("type"));
        assertEquals("Spring", poi.getString("title"));
        assertEquals(47.52, poi.getDouble("latitude"), 1e-9);
        // Each upload records the id returned for the me request.
        assertEquals(Request.ME_ID, saved.get(0).facebookId);
        JSONObject track = new JSONObject(saved.get(1).json);
        assertEquals("Walk", track.getString("title"));
        // Three positions match the three points setUp gave the walk.
        assertEquals(3, track.getJSONArray("positions").length());

        List<Request> posts = new ArrayList<>();
        // The same filter as the wait, kept in execution order, so index 0 is the POI post.
        for (Request r : Request.getExecutedRequests()) {
            if (!r.getGraphPath().equals("me")) {
                posts.add(r);
            }
        }
        assertEquals(2, posts.size());
        assertEquals("/me/lanvedex_on:share", posts.get(0).getGraphPath());
        // Each post links to the share page with the hashId the host returned for that upload; the
        // POI goes as poi to the share action, the track as course to fitness.walks.
        assertEquals("http://share-host.example/android_share/share.php?data=" + saved.get(0).hashId,
                posts.get(0).getParameters().getString("poi"));
        assertEquals("/me/fitness.walks", posts.get(1).getGraphPath());
        assertEquals("http://share-host.example/android_share/share.php?data=" + saved.get(1).hashId,
                posts.get(1).getParameters().getString("course"));
        assertEquals("Facebook Share Success", ShadowToast.getTextOfLatestToast());
    }
}
