/*
 * Robolectric tests of the plain compass screen, run under an application that provides a compass
 * sensor. The helpers open the screen the way the main menu does, take the dial view out of its
 * placeholder, and build two-point routes that start at 48.0, 17.0. The tests feed headings and
 * GPS fixes through the shared Instruments helpers and then read the dial's rotation fields
 * directly. The route-manager singleton is state shared with the screen: the navigation test sets
 * its active route and navigation flag before opening the screen, and the lifecycle test reads its
 * observer list by reflection.
 */
package com.lanvedex.outdoornavigation.compass;

import static com.lanvedex.outdoornavigation.Instruments.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanvedex.outdoornavigation.Instruments;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.map.GTAddress;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Instruments.WithCompassSensor.class)
public class CompassTest {
    /**
     * The class check fails early if the menu button leads to another screen, so no test runs
     * against the wrong activity; setup() then takes the activity through create, start and
     * resume.
     */
    private static GTCompassActivity openCompass() {
        Intent intent = fromMainMenu(R.id.main_menu_compass);
        assertEquals(GTCompassActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GTCompassActivity.class, intent).setup().get();
    }

    private static GTCompassView dial(GTCompassActivity aActivity) {
        return find(aActivity.findViewById(R.id.compass_place), GTCompassView.class);
    }

    /**
     * Only latitude and longitude are set; every other field of the location keeps its default.
     */
    private static GTLocation at(double aLat, double aLon) {
        GTLocation location = new GTLocation();
        location.setLatitude(aLat);
        location.setLongitude(aLon);
        return location;
    }

    /** A beeline route from 48.0, 17.0 to the target. */
    private static GTRoute beeline(String aName, double aLat, double aLon) {
        List<GTAddress> points = new ArrayList<>();
        points.add(new GTAddress(at(48.0, 17.0)));
        points.add(new GTAddress(at(aLat, aLon)));
        // The route's name also gives its file name, with ".gtr" appended.
        GTRoute route = new GTRoute(aName, "", aName + ".gtr");
        route.setData(points);
        return route;
    }

    @Test
    public void aClosedCompassLeavesTheRouteManager() {
        ActivityController<GTCompassActivity> compass =
                Robolectric.buildActivity(GTCompassActivity.class, fromMainMenu(R.id.main_menu_compass)).setup();
        // The list is fetched once and checked again after destroy, so the test relies on the
        // manager removing the activity from this same list object.
        List<?> observers = ReflectionHelpers.getField(SGTRouteManager.getInstance(), "mObservers");
        assertTrue(observers.contains(compass.get()));
        // The observer must be gone by the end of destroy; the test does not pin down which of the
        // three steps removes it.
        compass.pause().stop().destroy();
        assertFalse(observers.contains(compass.get()));
    }

    @Test
    public void dialFollowsTheOrientationSensor() {
        GTCompassActivity activity = openCompass();
        heading(30f);
        // The dial turns against the heading; without navigation the arrow turns with it.
        assertEquals(-30f, dial(activity).mCompassRotation, 0f);
        assertEquals(-30f, dial(activity).mCompassArrowRotation, 0f);
        // A new reading replaces the old one rather than adding to it: 200 gives -200, not -230,
        // and the value is not wrapped into -180..180.
        heading(200f);
        assertEquals(-200f, dial(activity).mCompassRotation, 0f);
    }

    @Test
    public void whileNavigatingTheArrowPointsToTheTarget() {
        // A beeline route from here to a target due east, with navigation on; North, a route kept
        // after it, is not navigated.
        SGTRouteManager.getInstance().setActiveRoute(beeline("Route 001", 48.0, 17.1));
        SGTRouteManager.getInstance().addRoute(beeline("North", 48.1, 17.0));
        SGTRouteManager.getInstance().setNavigation(true);

        GTCompassActivity activity = openCompass();
        // The last fix puts the user exactly at the route's start, 48.0, 17.0, from which the
        // target at 48.0, 17.1 lies east along the same parallel.
        fix(47.9999, 17.0, 100, 0f);
        fix(48.0, 17.0, 100, 0f);
        heading(30f);
        // Heading 30 turns the dial by -30; the target lies at 90 degrees, so the arrow shows 60.
        assertEquals(-30f, dial(activity).mCompassRotation, 0f);
        // The tolerance absorbs the great-circle bearing along a parallel, which is a little under
        // 90 degrees here (about 89.96), giving an arrow of about 59.96.
        assertEquals(60f, dial(activity).mCompassArrowRotation, 0.1f);
    }

    @Test
    public void shoppingCartOpensTheCompassAddOnPage() {
        GTCompassActivity activity = openCompass();
        shadowOf(activity).clickMenuItem(R.id.Menu_ShoppingCart);
        // Asked first about the pro version; No leads to the add-on's own page.
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button is the No answer.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the main looper lets the click's activity start take effect before the started
        // intent is read.
        idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link names the compass add-on's package id.
        assertEquals("market://details?id=com.lanvedex.on.advanced.compass", market.getDataString());
    }
}
