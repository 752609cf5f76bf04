/*
 * Tests of the add-on registration content providers under the base and pro authorities, called
 * through the application's ContentResolver. The insert helper builds values with an operation, a
 * package, a fixed phone id and an optional code. The provider answers with a URI whose last
 * segment is inserted, wasregbefore or failed. A query whose sort-order argument is a package name
 * returns null for a registered package and a one-row fake cursor for any other package. The last
 * test ties these rows to the main menu's compass button and to GTDBaseHandler.checkCompass.
 */
package com.lanvedex.outdoornavigation.cprovider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageButton;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The add-on registration providers, called as other apps call them: through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private static final String BASE = "content://com.lanvedex.outdoornavigation.cprovider.GTContentProvider";
    private static final String PRO = "content://com.lanvedex.outdoornavigation.pro.cprovider.GTContentProvider";
    private static final String COMPASS = "com.lanvedex.on.advanced.compass";
    private static final String SPEEDOMETER = "com.lanvedex.on.advanced.speedometer";

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void insertOnDataStoresTheRowAndAnswersAsTheCodeSays() {
        // Each authority is paired with a different add-on package, so both add-on names are
        // exercised.
        String[][] cases = { { BASE, COMPASS }, { PRO, SPEEDOMETER } };
        for (String[] c : cases) {
            String authority = c[0];
            // The first insert of a package answers inserted; the identical insert on the next
            // line answers wasregbefore.
            assertEquals(authority + "/inserted", insert(authority + "/Data", "insertrequest", c[1], "1234567890ab").toString());
            assertEquals(authority + "/wasregbefore", insert(authority + "/Data", "insertrequest", c[1], "1234567890ab").toString());
            // Each failing case changes one thing from a valid request: an unknown package, a
            // missing code, the checkrequest operation, or a path other than /Data.
            assertEquals(authority + "/failed", insert(authority + "/Data", "insertrequest", "com.example.other", "1234567890ab").toString());
            assertEquals(authority + "/failed", insert(authority + "/Data", "insertrequest", "com.lanvedex.on.advanced.sos", null).toString());
            assertEquals(authority + "/failed", insert(authority + "/Data", "checkrequest", "com.lanvedex.on.advanced.sos", "1234567890ab").toString());
            assertEquals(authority + "/failed", insert(authority + "/Other", "insertrequest", "com.lanvedex.on.advanced.sos", "1234567890ab").toString());
        }
    }

    @Test
    public void queryAnswersNothingForARegisteredPackageAndTheFakeRowOtherwise() {
        insert(BASE + "/Data", "insertrequest", COMPASS, "1234567890ab");
        // The row was inserted under BASE only, yet a query through PRO also treats the package as
        // registered, so both authorities see the same rows.
        for (String authority : new String[] { BASE, PRO }) {
            // The package name is passed as the sortOrder argument, which is where the provider
            // looks for it.
            assertNull(mResolver.query(Uri.parse(authority + "/Data"), null, null, null, COMPASS));
            try (Cursor fake = mResolver.query(Uri.parse(authority + "/Data"), null, null, null, SPEEDOMETER)) {
                assertTrue(fake.moveToFirst());
                assertEquals("FAKE DATA", fake.getString(0));
            }
            // fail() is reached only if the query returns instead of throwing SQLException.
            try {
                mResolver.query(Uri.parse(authority + "/Other"), null, null, null, COMPASS);
                fail("a query on another path must fail");
            } catch (SQLException expected) {
            }
        }
    }

    @Test
    public void aRowWithAMadeUpCodeDoesNotUnlockTheAddOn() {
        PackageInfo compass = new PackageInfo();
        compass.packageName = COMPASS;
        // Installing a package with the add-on's name means checkCompass finds the add-on present,
        // so only the code is in question.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(compass);
        // A 32-character hex code is accepted at insert time, even though it is not a valid code.
        assertEquals(PRO + "/inserted", insert(PRO + "/Data", "insertrequest", COMPASS, "0123456789abcdef0123456789abcdef").toString());

        GTMainMenuActivity menu = Robolectric.buildActivity(GTMainMenuActivity.class).setup().get();
        // Idling runs the work the main menu posted during setup before its button image is read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageButton button = menu.findViewById(R.id.main_menu_compass);
        // The button still shows the buy image, so a row with an invalid code does not unlock the
        // add-on even while its package is installed.
        assertEquals(R.drawable.main_compass_buy, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertFalse(new GTDBaseHandler(menu).checkCompass(menu));
        // A failed check with the package still installed keeps the row, so the repeated insert
        // answers wasregbefore.
        assertEquals(PRO + "/wasregbefore", insert(PRO + "/Data", "insertrequest", COMPASS, "0123456789abcdef0123456789abcdef").toString());

        // Once the add-on's package is gone, the check deletes the registered row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(COMPASS);
        assertFalse(new GTDBaseHandler(menu).checkCompass(menu));
        // Getting inserted rather than wasregbefore shows that the check removed the row.
        assertEquals(PRO + "/inserted", insert(PRO + "/Data", "insertrequest", COMPASS, "0123456789abcdef0123456789abcdef").toString());
    }

    /**
     * A null code leaves the key out of the values entirely rather than storing a null.
     */
    private Uri insert(String aUri, String aOperation, String aPackage, String aCode) {
        ContentValues values = new ContentValues();
        values.put("operation", aOperation);
        values.put("package", aPackage);
        values.put("phid", "phone-1");
        if (aCode != null) {
            values.put("code", aCode);
        }
        return mResolver.insert(Uri.parse(aUri), values);
    }
}
