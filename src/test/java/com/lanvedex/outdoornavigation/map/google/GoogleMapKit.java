package com.lanvedex.outdoornavigation.map.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.map.GTLatLon;
import com.lanvedex.outdoornavigation.map.MapTestKit;
import com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity;
import com.lanvedex.outdoornavigation.tripmanager.TripTestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Helpers shared by the Google map tests: open the screen as the main menu does, GPS fixes, touches. */
final class GoogleMapKit {
    static final double LAT = 47.5;
    static final double LON = 19.25;

    private GoogleMapKit() { }

    /** The stored map is a Google one centred on LAT/LON at aZoom; the main menu's map button opens it. */
    static ActivityController<GTGoogleMapActivity> open(float aZoom) {
        return open(aZoom, () -> { });
    }

    /** The same; aAfterMenu runs once the main menu has loaded the app's data. */
    static ActivityController<GTGoogleMapActivity> open(float aZoom, Runnable aAfterMenu) {
        SGTSettings.getInstance().setMapId("GoogleMap");
        SGTSettings.getInstance().setMapCenter(new GTLatLon(LAT, LON));
        SGTSettings.getInstance().setMapZoom(aZoom);
        GTMainMenuActivity menu = TripTestSupport.startMainMenu();
        aAfterMenu.run();
        menu.findViewById(R.id.main_menu_map).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(GTGoogleMapActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<GTGoogleMapActivity> controller = Robolectric.buildActivity(GTGoogleMapActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Ends the screen as leaving it does (its POI markers are dropped with it). */
    static void close(ActivityController<GTGoogleMapActivity> aScreen) {
        if (aScreen != null) {
            aScreen.pause().stop().destroy();
        }
    }

    /** A long press on the map at the point, then the choice of the routing dialog that it opens. */
    static void longPress(double aLat, double aLon, int aChoice) {
        map().performMapLongClick(new LatLng(aLat, aLon));
        ShadowDialog.getLatestDialog().findViewById(aChoice).performClick();
        idle();
    }

    /** The map menu's Options, then the option with the text aId. */
    static void option(GTGoogleMapActivity aScreen, int aId) {
        shadowOf(aScreen).clickMenuItem(R.id.Menu_Map_Options);
        ShadowDialog.getLatestDialog().findViewById(aId).performClick();
        idle();
    }

    static GoogleMap map() {
        return SGTGoogleMapManager.getInstance().getGoogleMap();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's checker (every 100 ms) run once. */
    static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** One GPS fix (accuracy 5 m) a second after the previous one. */
    static void fix(double aLat, double aLon, float aSpeed, double aAltitude) {
        MapTestKit.fix(aLat, aLon, aSpeed, aAltitude);
    }

    /** A finger stroke on the map through the given window pixels, down to up. */
    static void stroke(GTGoogleMapActivity aActivity, float... aXYs) {
        View map = SGTGoogleMapManager.getInstance().getMapFragment().getView();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < aXYs.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == aXYs.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, aXYs[i], aXYs[i + 1], 0);
            map.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** The points of each polyline on the map, oldest first. */
    static List<List<LatLng>> lines() {
        List<List<LatLng>> out = new ArrayList<>();
        for (Polyline line : map().getPolylines()) {
            out.add(line.getPoints());
        }
        return out;
    }

    static LatLng latLng(GTLatLon aPoint) {
        return new LatLng(aPoint.getLatitudeD(), aPoint.getLongitudeD());
    }

    static <T> T last(List<T> aList) {
        return aList.get(aList.size() - 1);
    }

    static void assertAt(double aLat, double aLon, LatLng aActual) {
        assertEquals(aLat, aActual.latitude, 1e-6);
        assertEquals(aLon, aActual.longitude, 1e-6);
    }
}
