/*
 * Tests the settings screen and its five tabs under Robolectric. openSettings opens the screen the
 * way the main menu's settings button does. openTab then takes a tab's intent from its
 * ShadowTabHost spec and builds that tab's activity, since the TabHost starts none itself. Each
 * test changes widgets and pauses the tab, which stores the settings. It then checks the XML file
 * that settingsXml reads, or the SGTSettings and SGTTripComputer singletons, and after
 * TestGTMain.restart it checks what the reloaded tab shows. Clicks and dialog answers idle the
 * main looper, so queued work has run before the assertions.
 */
package com.lanvedex.outdoornavigation.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.Session;
import com.lanvedex.outdoornavigation.AddOnsOwned;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.TestGTMain;
import com.lanvedex.outdoornavigation.common.EGTRouteType;
import com.lanvedex.outdoornavigation.common.EGTToolType;
import com.lanvedex.outdoornavigation.common.SGTTripComputer;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.gpsshare.GTGpsShare;
import com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

/** The settings screen, opened from the main menu; each tab opened with the intent its tab holds. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsButtonOpensFiveTabs() {
        TabHost host = (TabHost) openSettings().findViewById(android.R.id.tabhost);
        // tags and tabs are parallel arrays: each tag at index i must start the activity class at
        // the same index.
        String[] tags = { "tab_system", "tab_units", "tab_tracks", "tab_sos", "tab_route" };
        Class<?>[] tabs = { GTSettingsSystemActivity.class, GTSettingsUnitsActivity.class, GTSettingsTracksActivity.class,
                GTSettingsSosActivity.class, GTSettingsRoutingActivity.class };
        for (int i = 0; i < tags.length; i++) {
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host).getSpecByTag(tags[i]));
            assertEquals(tabs[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
        }
        ShadowTabHost.ShadowTabSpec units = Shadow.extract(shadowOf(host).getSpecByTag("tab_units"));
        // The tab's label is read from the indicator view's tabsText, not from a plain text
        // indicator.
        assertEquals("Units", ((TextView) units.getIndicatorAsView().findViewById(R.id.tabsText)).getText().toString());
    }

    @Test
    public void systemTabIsStoredOnPauseAndComesBackAfterRestart() throws Exception {
        // Adds a Google account, whose name the system tab stores as myemailaddress.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("me@example.com", "com.google"));
        ActivityController<GTSettingsSystemActivity> tab = openTab("tab_system", GTSettingsSystemActivity.class);
        Activity a = tab.get();
        // Turns keep-alive off; its label follows as "Off".
        click(a, R.id.keepAliveButton);
        assertEquals("Off", text(a, R.id.keepAliveValue));
        ((Spinner) a.findViewById(R.id.spinnerLanguage)).setSelection(1);
        idle();
        assertEquals("The new language is used after the app restarts.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) a.findViewById(R.id.editMyPwd)).setText("s3cret word");
        click(a, R.id.gpsshareAskButton);
        // Checking "ask" for GPS sharing disables the private radio button.
        assertFalse(a.findViewById(R.id.radiobuttonPrivate).isEnabled());
        // Pausing the tab is what writes the XML checked below.
        tab.pause();

        String xml = settingsXml();
        assertTrue(xml, xml.contains("keepaliveallowed=\"false\"") && xml.contains("language=\"Language_Type_German\"")
                && xml.contains("myemailaddress=\"me@example.com\"") && xml.contains("gpsshareask=\"true\""));
        // The password must not appear as typed in the XML, yet the reloaded tab shows it again.
        assertFalse("password stored in plain text", xml.contains("s3cret"));

        TestGTMain.restart();
        Activity b = openTab("tab_system", GTSettingsSystemActivity.class).get();
        assertFalse(((CompoundButton) b.findViewById(R.id.keepAliveButton)).isChecked());
        assertEquals(1, ((Spinner) b.findViewById(R.id.spinnerLanguage)).getSelectedItemPosition());
        assertEquals("s3cret word", text(b, R.id.editMyPwd));
        assertTrue(((CompoundButton) b.findViewById(R.id.gpsshareAskButton)).isChecked());
    }

    @Test
    public void languagePickStaysAfterASecondVisit() throws Exception {
        ActivityController<GTSettingsSystemActivity> tab = openTab("tab_system", GTSettingsSystemActivity.class);
        ((Spinner) tab.get().findViewById(R.id.spinnerLanguage)).setSelection(1);
        idle();
        tab.pause();
        // A second visit that is paused without changes must not overwrite the stored German
        // choice.
        openTab("tab_system", GTSettingsSystemActivity.class).pause();
        assertTrue(settingsXml(), settingsXml().contains("language=\"Language_Type_German\""));
    }

    @Test
    public void locationAccessIsSwitchedOffOnlyAfterYes() {
        Activity a = openTab("tab_system", GTSettingsSystemActivity.class).get();
        click(a, R.id.accessLocationButton);
        // "No" leaves both the switch and the setting on.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(((CompoundButton) a.findViewById(R.id.accessLocationButton)).isChecked());
        assertTrue(SGTSettings.getInstance().isAccessingLocationAllowed());

        click(a, R.id.accessLocationButton);
        // Only "Yes" turns location access off and sets the label to "Off".
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(SGTSettings.getInstance().isAccessingLocationAllowed());
        assertEquals("Off", text(a, R.id.accessLocationValue));
    }

    @Test
    public void locationAccessStaysOnWhenTheQuestionIsDismissed() {
        Activity a = openTab("tab_system", GTSettingsSystemActivity.class).get();
        click(a, R.id.accessLocationButton);
        // Dismissing the dialog has the same effect as "No".
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(((CompoundButton) a.findViewById(R.id.accessLocationButton)).isChecked());
        assertTrue(SGTSettings.getInstance().isAccessingLocationAllowed());
    }

    @Test
    public void locationOffKeepsAPausedRecordingPaused() {
        // The recording is paused before location access goes off, and it must still be paused
        // afterwards.
        SGTTrackManager.getInstance().pauseRecording();
        Activity a = openTab("tab_system", GTSettingsSystemActivity.class).get();
        click(a, R.id.accessLocationButton);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(SGTTrackManager.getInstance().isRecordingPaused());
    }

    @Test
    public void resetTurnsLocationAccessBackOnForFixes() {
        Activity a = openTab("tab_system", GTSettingsSystemActivity.class).get();
        click(a, R.id.accessLocationButton);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Reset turns location access back on and registers location listeners again, so new fixes
        // arrive.
        a.onOptionsItemSelected(menuOf(a).findItem(R.id.Menu_Settings));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("On", text(a, R.id.accessLocationValue));
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void gpsShareLogoutAndFacebookLogoutBehindShareAddOn() {
        // A username and token make GPS sharing count as logged in until logout.
        SGTSettings.getInstance().setGpsShareUsername("walker");
        SGTSettings.getInstance().setGpsShareToken("token-1");
        Activity a = openTab("tab_system", GTSettingsSystemActivity.class).get();
        // Without the share add-on, the Facebook logout button is GONE.
        assertEquals(View.GONE, a.findViewById(R.id.facebookLogoutButton).getVisibility());
        click(a, R.id.gpsshareLogoutButton);
        assertFalse(GTGpsShare.isLoggedIn());
        assertFalse(a.findViewById(R.id.gpsshareLogoutButton).isEnabled());

        AddOnsOwned.own(GTDBaseHandler.mAdvancedShare);
        // Owns the add-on and opens a Facebook session. The tab is then opened afresh, since the
        // button's state is set when the tab is built.
        new Session.Builder(a).build().openForPublish(null);
        Activity b = openTab("tab_system", GTSettingsSystemActivity.class).get();
        Button facebook = b.findViewById(R.id.facebookLogoutButton);
        assertTrue(facebook.isShown() && facebook.isEnabled());
        facebook.performClick();
        assertFalse(facebook.isEnabled());
        // Logout disables the button and clears the active session.
        assertNull(Session.getActiveSession());
    }

    @Test
    public void unitsPickedOnUnitsTabShowInTripComputerValues() throws Exception {
        ActivityController<GTSettingsUnitsActivity> tab = openTab("tab_units", GTSettingsUnitsActivity.class);
        Activity a = tab.get();
        click(a, R.id.unitsLengthMetric);
        click(a, R.id.unitsAltitudeFeet);
        click(a, R.id.unitsSpeedMph);
        click(a, R.id.unitsCoordSeconds);
        tab.pause();
        // Altitude in feet and speed in mph both store Unit_Type_Imperial; the attributes are
        // checked in this order.
        assertTrue(settingsXml(), settingsXml().contains("<UNITS length=\"Unit_Type_Metric\" altitude=\"Unit_Type_Imperial\" speed=\"Unit_Type_Imperial\""));

        for (int i = 0; i < 3; i++) {
            // Three fixes, one second apart, each 0.0001° further north. Each reports 10 m/s and
            // 100 m.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(48.2 + i * 0.0001);
            fix.setLongitude(16.37);
            fix.setAccuracy(5);
            fix.setAltitude(100);
            fix.setSpeed(10);
            fix.setTime(System.currentTimeMillis());
            // Sets the elapsed-realtime stamp along with the wall-clock time, so both clocks agree
            // for each fix.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        SGTTripComputer trip = SGTTripComputer.getInstance();
        // 10 m/s is 22.37 mph, shown as "22 mph"; 100 m is 328.08 ft, shown as "328 ft".
        assertEquals("22 mph", trip.getValueAsString(a, EGTToolType.Tool_Speed) + " " + trip.getUnitAsString(a, EGTToolType.Tool_Speed));
        assertEquals("328 ft", trip.getValueAsString(a, EGTToolType.Tool_Altitude) + " " + trip.getUnitAsString(a, EGTToolType.Tool_Altitude));
    }

    @Test
    public void tracksTabShowsFeetAndStoresMeters() throws Exception {
        ActivityController<GTSettingsTracksActivity> tab = openTab("tab_tracks", GTSettingsTracksActivity.class);
        Activity a = tab.get();
        // The minimum distance is shown in feet, the tab's default unit here.
        assertEquals("98", text(a, R.id.editMinimumDistance));
        assertEquals("ft", text(a, R.id.minimumDistanceUnitText));
        TextView auto = a.findViewById(R.id.autoStartValue);
        // The value label must be at least as wide as the text "Off".
        assertTrue(auto.getWidth() >= auto.getPaint().measureText("Off"));
        click(a, R.id.autoStartButton);
        ((EditText) a.findViewById(R.id.editMinimumDistance)).setText("100");
        ((EditText) a.findViewById(R.id.editMaximumTime)).setText("12.5");
        // The first click turns the filter off and disables its fields; the second turns it on
        // again before the pause.
        click(a, R.id.configParamButton);
        assertFalse(a.findViewById(R.id.editMinimumDistance).isEnabled());
        click(a, R.id.configParamButton);
        tab.pause();

        String xml = settingsXml();
        assertTrue(xml, xml.contains("autorec=\"false\"") && xml.contains("enable=\"true\"")
                && xml.contains("mindist=\"30.48\"") && xml.contains("maxtime=\"0\""));
        TestGTMain.restart();
        // After the restart, the stored 30.48 m is shown again as 100 ft.
        assertEquals("100", text(openTab("tab_tracks", GTSettingsTracksActivity.class).get(), R.id.editMinimumDistance));
    }

    @Test
    public void trackFilterValuesStayWhileTheFilterIsOff() throws Exception {
        ActivityController<GTSettingsTracksActivity> tab = openTab("tab_tracks", GTSettingsTracksActivity.class);
        ((EditText) tab.get().findViewById(R.id.editMinimumAngle)).setText("20");
        // Turns the filter off after typing 20, so the value must be kept while its fields are
        // disabled.
        click(tab.get(), R.id.configParamButton);
        tab.pause();
        ActivityController<GTSettingsTracksActivity> again = openTab("tab_tracks", GTSettingsTracksActivity.class);
        // A pause and resume of the reopened tab must not drop the value before the filter is
        // turned back on.
        again.pause().resume();
        click(again.get(), R.id.configParamButton);
        assertEquals("20", text(again.get(), R.id.editMinimumAngle));
        again.pause();
        assertTrue(settingsXml(), settingsXml().contains("minangle=\"20.0\""));
    }

    @Test
    public void sosTabIsStoredOnPauseAndComesBackAfterRestart() throws Exception {
        // Telephony is switched on, so the phone field can be edited.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ActivityController<GTSettingsSosActivity> tab = openTab("tab_sos", GTSettingsSosActivity.class);
        Activity a = tab.get();
        ((EditText) a.findViewById(R.id.editPhoneNumber)).setText("+4312345");
        ((EditText) a.findViewById(R.id.editEmail)).setText("help@example.com");
        ((EditText) a.findViewById(R.id.editMyName)).setText("Anna");
        ((EditText) a.findViewById(R.id.editMyPhone)).setText("+4367890");
        tab.pause();
        // The four SOS attributes are checked as one string, so their order and adjacency in the
        // XML matter.
        assertTrue(settingsXml().contains("sosphonenumber=\"+4312345\" sosemail=\"help@example.com\" sosmyname=\"Anna\" sosmyphonenumber=\"+4367890\""));

        TestGTMain.restart();
        Activity b = openTab("tab_sos", GTSettingsSosActivity.class).get();
        assertEquals("+4312345", text(b, R.id.editPhoneNumber));
        assertEquals("Anna", text(b, R.id.editMyName));
    }

    @Test
    public void sosPhoneCannotBeEditedWithoutTelephony() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        Activity a = openTab("tab_sos", GTSettingsSosActivity.class).get();
        assertFalse(a.findViewById(R.id.editPhoneNumber).isEnabled());
        // Without telephony, the field is disabled and shows a notice in place of a number.
        assertEquals("SMS is not available on this device", text(a, R.id.editPhoneNumber));
    }

    @Test
    public void sosPhoneStaysStoredWithoutTelephony() {
        SGTSettings.getInstance().setSosPhoneNumber("+4312345");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        // Pausing a tab without telephony must not store the notice text over the saved number.
        openTab("tab_sos", GTSettingsSosActivity.class).pause();
        assertEquals("+4312345", SGTSettings.getInstance().getSosPhoneNumber());
    }

    @Test
    public void routeTabStoresPickAndTerrainNeedsItsAddOn() throws Exception {
        ActivityController<GTSettingsRoutingActivity> tab = openTab("tab_route", GTSettingsRoutingActivity.class);
        Activity a = tab.get();
        // Terrain routing is disabled without its add-on.
        assertFalse(a.findViewById(R.id.routingTypeTerrain).isEnabled());
        click(a, R.id.routingTypeBicycle);
        tab.pause();
        assertTrue(settingsXml(), settingsXml().contains("routetype=\"" + EGTRouteType.ROUTE_TYPE_BICYCLE + "\""));

        Menu menu = menuOf(a);
        a.onOptionsItemSelected(menu.findItem(R.id.Menu_ShoppingCart));
        // In this dialog, the negative button is the one that starts the store intent for the
        // terrain add-on.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.lanvedex.on.advanced.terrain",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void routeTabOffersTerrainWithItsAddOn() {
        AddOnsOwned.own(GTDBaseHandler.mAdvancedTerrain);
        Activity a = openTab("tab_route", GTSettingsRoutingActivity.class).get();
        click(a, R.id.routingTypeTerrain);
        assertEquals(EGTRouteType.ROUTE_TYPE_TERRAIN, SGTSettings.getInstance().getRouteType());
        // With the add-on owned, terrain can be picked and the shopping cart item is not added to
        // the menu.
        assertNull(menuOf(a).findItem(R.id.Menu_ShoppingCart));
    }

    @Test
    public void storedTerrainFallsBackToPedestrianWithoutItsAddOn() {
        SGTSettings.getInstance().setRouteType(EGTRouteType.ROUTE_TYPE_TERRAIN);
        Activity a = openTab("tab_route", GTSettingsRoutingActivity.class).get();
        // A stored terrain type without its add-on falls back to pedestrian, both on the screen
        // and in SGTSettings.
        assertTrue(((CompoundButton) a.findViewById(R.id.routingTypePedestrian)).isChecked());
        assertEquals(EGTRouteType.ROUTE_TYPE_PEDESTRIAN, SGTSettings.getInstance().getRouteType());
    }

    @Test
    public void resetMenuResetsOnlyAfterAsking() {
        Activity a = openTab("tab_units", GTSettingsUnitsActivity.class).get();
        click(a, R.id.unitsLengthMetric);
        Menu menu = menuOf(a);
        a.onOptionsItemSelected(menu.findItem(R.id.Menu_Settings));
        // "No" keeps the metric choice.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(((CompoundButton) a.findViewById(R.id.unitsLengthMetric)).isChecked());

        a.onOptionsItemSelected(menu.findItem(R.id.Menu_Settings));
        answer(AlertDialog.BUTTON_POSITIVE);
        // "Yes" puts the length unit back to imperial.
        assertTrue(((CompoundButton) a.findViewById(R.id.unitsLengthImperial)).isChecked());
        assertFalse(((CompoundButton) a.findViewById(R.id.unitsLengthMetric)).isChecked());
    }

    @Test
    public void resetShowsTheDefaultUnitLabels() {
        Activity a = openTab("tab_units", GTSettingsUnitsActivity.class).get();
        click(a, R.id.unitsSpeedKmh);
        assertEquals("km/h", SGTTripComputer.getInstance().getUnitAsString(a, EGTToolType.Tool_Speed));
        a.onOptionsItemSelected(menuOf(a).findItem(R.id.Menu_Settings));
        answer(AlertDialog.BUTTON_POSITIVE);
        // After reset, the trip computer's speed label returns to mph.
        assertEquals("mph", SGTTripComputer.getInstance().getUnitAsString(a, EGTToolType.Tool_Speed));
    }

    static GTSettingsActivity openSettings() {
        // Idles after setup, so the main menu's startup work has run before its button is clicked.
        GTMainMenuActivity menu = Robolectric.buildActivity(GTMainMenuActivity.class).setup().get();
        idle();
        menu.findViewById(R.id.main_menu_settings).performClick();
        // The intent the main menu started is used to build the settings activity.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(GTSettingsActivity.class, intent).setup().get();
    }

    /** Starts a tab's activity with the intent that the tab holds (Robolectric's TabHost starts none). */
    static <T extends Activity> ActivityController<T> openTab(String tag, Class<T> type) {
        // Each call builds a new main menu and settings screen, so every tab opened is a fresh
        // activity.
        TabHost host = (TabHost) openSettings().findViewById(android.R.id.tabhost);
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host).getSpecByTag(tag));
        ActivityController<T> tab = Robolectric.buildActivity(type, spec.getContentAsIntent()).setup();
        idle();
        return tab;
    }

    static String settingsXml() throws Exception {
        // Reads the whole settings file as UTF-8; it shows what the latest pause or store wrote.
        return new String(Files.readAllBytes(Paths.get(SGTSettings.getInstance().getSettingsFileName())), StandardCharsets.UTF_8);
    }

    private static Menu menuOf(Activity aActivity) {
        Menu menu = new RoboMenu(aActivity);
        // Fills a RoboMenu through the activity's own onCreateOptionsMenu; items the activity
        // leaves out come back null from findItem.
        aActivity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Presses a button of the latest dialog; the dialog hands the press on through the looper. */
    static void answer(int aWhich) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(aWhich).performClick();
        idle();
    }

    private static void click(Activity aActivity, int aId) {
        aActivity.findViewById(aId).performClick();
        idle();
    }

    private static String text(Activity aActivity, int aId) {
        return ((TextView) aActivity.findViewById(aId)).getText().toString();
    }

    static void idle() {
        // Runs the tasks queued on the main looper that are due now, such as dialog callbacks and
        // click handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
