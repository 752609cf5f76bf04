/*
 * Robolectric tests that drive the SOS screen the way a user does and check what it sends over SMS
 * or e-mail. The @Before method runs first in every test: it clears owned add-ons, marks the
 * device as a phone and registers a proxy SMS service, so SmsManager can send and Robolectric can
 * record the texts. Each test then writes the SOS settings and opens the screen by clicking the
 * main menu's SOS button. It then supplies a GPS fix or a stored last location, presses send, and
 * checks the recorded SMS parts, the mails captured by the SmtpServer stub, the latest toast, and
 * which radio buttons are enabled.
 */
package com.lanvedex.outdoornavigation.sos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RadioButton;

import com.lanvedex.outdoornavigation.AddOnsOwned;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubs.SmtpServer;

@RunWith(RobolectricTestRunner.class)
public class GTSosActivityTest {
    /**
     * Settings singleton shared with the screen; tests set the SOS number, e-mail and add-ons
     * before opening it, since the radio labels and enabled states checked here follow those
     * values.
     */
    private SGTSettings mSettings;

    /** The device is a phone: it has telephony and the platform's SMS service answers. */
    @Before
    public void deviceHasTelephony() {
        // Robolectric runs no resetter of a shadow from robolectric.properties: an add-on owned
        // by an earlier test would still count.
        AddOnsOwned.reset();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // The platform's SMS service: subscription 1, plain GSM texts; SmsManager asks it before
        // it splits a text, and Robolectric's ShadowSmsManager records what is sent.
        Binder binder = new Binder();
        // A single handler answers every ISms call by its return type alone: asBinder gives the
        // binder made above, int results give 1, boolean results give false, and all other calls
        // give null.
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        // Makes the binder's local-interface lookup return the proxy itself, so a caller holding
        // only the binder reaches the same object.
        binder.attachInterface(sms, ISms.class.getName());
        // Registered under "isms", the service name SmsManager looks up.
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
        mSettings = SGTSettings.getInstance();
        mSettings.setSosMyName("Joe Hiker");
        mSettings.setSosMyPhoneNumber("+3612345");
    }

    /** Opens the SOS screen as the main menu does: a click on its SOS button. */
    private static GTSosActivity openFromMainMenu() {
        // setup() runs create, start and resume, so the menu's views exist and accept the click.
        GTMainMenuActivity menu = Robolectric.buildActivity(GTMainMenuActivity.class).setup().get();
        menu.findViewById(R.id.main_menu_sos).performClick();
        // The SOS activity is built from the very intent the click started, so anything the menu
        // puts in it reaches the screen.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(GTSosActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GTSosActivity.class, intent).setup().get();
    }

    /** Two GPS fixes of 5 m accuracy: the location service reports from the second on. */
    private static void gpsFix(double lat, double lon, double alt) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The first fix sits 0.001 degrees south of the second, and the second fix carries the
        // exact coordinates given. For example, gpsFix(47.51, ...) ends at 47.51, which prints as
        // 47° 30' 36.00" (0.51 × 60 = 30.6 minutes, and 0.6 × 60 = 36 seconds).
        for (int i = 0; i < 2; i++) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat + (i - 1) * 0.001);
            l.setLongitude(lon);
            l.setAltitude(alt);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis() + i * 1000);
            // Wall time and elapsed time both move on by one second, so the second fix is the
            // newer one.
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + i * 1_000_000_000L);
            shadowOf(lm).simulateLocation(l);
        }
        // Location listeners are called through the main looper, so the fixes land only once it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sending runs on the activity's mSendThread; the join waits for it for at most 20 s. The idle
     * then runs whatever it posted back to the main thread, such as the toasts.
     */
    private static void send(GTSosActivity sos) throws Exception {
        sos.findViewById(R.id.btnSend).performClick();
        sos.mSendThread.join(20000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RadioButton radio(GTSosActivity sos, int id) {
        return sos.findViewById(id);
    }

    @Test
    public void panicSmsSendsNameAndCurrentPositionInDms() throws Exception {
        // The Panic type is enabled only with this add-on; without it only Info can be chosen.
        AddOnsOwned.own(GTDBaseHandler.mAdvancedSOS);
        mSettings.setSosPhoneNumber("+36301234567");
        GTSosActivity sos = openFromMainMenu();
        gpsFix(47.51, 19.04, 120);
        // A set SOS number enables SMS, and SMS is the channel checked by default.
        assertTrue(radio(sos, R.id.sendingInSMS).isChecked());
        assertEquals("SMS (+36301234567)", radio(sos, R.id.sendingInSMS).getText().toString());
        radio(sos, R.id.msgTypePanic).performClick();

        send(sos);
        // A long text is split into parts, so the checks join the parts before comparing the whole
        // message.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(android.telephony.SmsManager.getDefault())
                .getLastSentMultipartTextMessageParams();
        assertEquals("+36301234567", sms.getDestinationAddress());
        // 19.04 degrees is 19° 2' 24.00" (0.04 × 60 = 2.4 minutes, and 0.4 × 60 = 24 seconds).
        // Panic adds the "TROUBLE!" lead-in.
        assertEquals("TROUBLE! Name: Joe Hiker\nCurrent position: 47° 30' 36.00\" N 19° 2' 24.00\" E \nAltitude (m): 120.0",
                String.join("", sms.getParts()));
        // The radio reports each part through its sent intent; the parts share one intent, so
        // only the last one stands. The screen shows the result.
        sms.getSentIntents().get(sms.getSentIntents().size() - 1).send(Activity.RESULT_OK);
        // Runs the result handling that the sent intent triggered, which shows the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The SOS SMS was sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsBeforeAnyFixSaysThePositionIsUnknown() throws Exception {
        mSettings.setSosPhoneNumber("+36301234567");
        // No add-on, so the message type is Info, with no lead-in; no fix has come and no last
        // location is stored, so the text ends in "Position unknown".
        send(openFromMainMenu());
        assertEquals("Name: Joe Hiker\nPosition unknown", String.join("",
                shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void emergencyEmailGoesOverSmtpWithLastPositionAndMapLink() throws Exception {
        AddOnsOwned.own(GTDBaseHandler.mAdvancedSOS);
        // Starts the stub SMTP server that captures the mails the screen sends.
        SmtpServer.start();
        mSettings.setSosPhoneNumber("");
        mSettings.setSosEmail("rescue@mail.example");
        mSettings.setMyEmailAddress("joe@mail.example");
        GTLocation last = new GTLocation();
        last.setLatitude(-33.5);
        last.setLongitude(-70.25);
        last.setAltitude(800);
        // No fix arrives in this test, so the message uses this stored location under "Last known
        // position". For example, -33.5 prints as 33° 30' 0.00" S, and the map link keeps the
        // signed decimals to six places.
        mSettings.setLastLocation(last);
        GTSosActivity sos = openFromMainMenu();
        // No SOS number: SMS is off, so e-mail is the one chosen.
        assertFalse(radio(sos, R.id.sendingInSMS).isEnabled());
        assertTrue(radio(sos, R.id.sendingInMail).isChecked());
        radio(sos, R.id.msgTypeEmergency).performClick();

        send(sos);
        assertEquals("The e-mail was sent.", ShadowToast.getTextOfLatestToast());
        List<SmtpServer.Mail> mails = SmtpServer.received();
        assertEquals(1, mails.size());
        SmtpServer.Mail mail = mails.get(0);
        assertEquals(List.of("rescue@mail.example"), mail.to);
        assertEquals("Outdoor Navigation Emergency message", mail.message.getSubject());
        // Replies go to the user's own address, while the mail itself goes only to the SOS
        // address.
        assertEquals("joe@mail.example", mail.message.getReplyTo()[0].toString());
        assertEquals("I have a medical emergency and need help.\n\nName: Joe Hiker\nPhone: +3612345"
                + "\nLast known position: 33° 30' 0.00\" S 70° 15' 0.00\" W \nAltitude (m): 800.0"
                + "\n\nLast known position: http://maps.google.com/maps?q=-33.500000,-70.250000", mail.text());
    }

    @Test
    public void emailThatCannotBeSentShowsTheFailure() throws Exception {
        AddOnsOwned.own(GTDBaseHandler.mAdvancedSOS);
        SmtpServer.start();
        mSettings.setSosPhoneNumber("");
        // An address with two @ signs cannot be sent to: the screen reports the failure, and no
        // mail reaches the server.
        mSettings.setSosEmail("rescue@@mail.example");
        mSettings.setMyEmailAddress("joe@mail.example");
        GTSosActivity sos = openFromMainMenu();

        send(sos);
        assertEquals("Sending failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(SmtpServer.received().isEmpty());
    }

    @Test
    public void withoutAddOnOnlyInfoByTextIsOffered() {
        // The number and both addresses are set, yet without the add-on only Info by SMS is
        // offered, and e-mail stays disabled.
        mSettings.setSosPhoneNumber("+36301234567");
        mSettings.setSosEmail("rescue@mail.example");
        mSettings.setMyEmailAddress("joe@mail.example");
        GTSosActivity sos = openFromMainMenu();
        assertTrue(radio(sos, R.id.msgTypeInfo).isEnabled());
        assertFalse(radio(sos, R.id.msgTypePanic).isEnabled());
        assertFalse(radio(sos, R.id.msgTypeEmergency).isEnabled());
        assertTrue(radio(sos, R.id.sendingInSMS).isEnabled());
        assertFalse(radio(sos, R.id.sendingInMail).isEnabled());
    }

    @Test
    public void emptyNumberAndAddressAreNamedAndSendIsOff() {
        // The add-on is owned but no SOS number or address is set, so both channels and the send
        // button end up disabled.
        AddOnsOwned.own(GTDBaseHandler.mAdvancedSOS);
        mSettings.setSosPhoneNumber("");
        mSettings.setSosEmail("");
        GTSosActivity sos = openFromMainMenu();
        assertEquals("SMS (no SOS phone number set)", radio(sos, R.id.sendingInSMS).getText().toString());
        assertEquals("E-mail (no SOS e-mail address set)", radio(sos, R.id.sendingInMail).getText().toString());
        assertFalse(radio(sos, R.id.sendingInSMS).isEnabled());
        assertFalse(radio(sos, R.id.sendingInMail).isEnabled());
        assertFalse(sos.findViewById(R.id.btnSend).isEnabled());
        // getCurrent() takes the drawable the background shows in the button's present state,
        // which here is the disabled one.
        assertEquals(R.drawable.send_disabled, shadowOf(sos.findViewById(R.id.btnSend).getBackground().getCurrent()).getCreatedFromResId());
    }
}
