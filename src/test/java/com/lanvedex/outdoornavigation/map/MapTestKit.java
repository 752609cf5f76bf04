package com.lanvedex.outdoornavigation.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.TestGTMain;
import com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.TileServer;

/** Small helpers shared by the map tests: open the map as the main menu does, feed GPS fixes, draw. */
public final class MapTestKit {
    private static long sFixTime = System.currentTimeMillis();

    private MapTestKit() { }

    /** Main menu, its map button, then the screen that the started intent names. */
    static ActivityController<GTMapActivity> openMapFromMainMenu() {
        TileServer.start();
        GTMainMenuActivity menu = Robolectric.buildActivity(GTMainMenuActivity.class).setup().get();
        TestGTMain.awaitTrackLoad();
        menu.findViewById(R.id.main_menu_map).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(GTMapActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GTMapActivity.class, intent).setup();
    }

    /** One GPS fix (accuracy 5 m) one second after the previous one; fixes are dated now. */
    public static void fix(double aLat, double aLon, float aSpeed, double aAltitude) {
        fixAt(aLat, aLon, aSpeed, aAltitude, sFixTime += 1000);
    }

    static void fixAt(double aLat, double aLon, float aSpeed, double aAltitude, long aTime) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(aLat);
        location.setLongitude(aLon);
        location.setAccuracy(5);
        location.setSpeed(aSpeed);
        location.setAltitude(aAltitude);
        location.setTime(aTime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the whole window, as the screen shows it. */
    public static Bitmap draw(Activity aActivity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = aActivity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Lets the map's zoom animation run to its end (it advances as frames are drawn). */
    public static void settle(Activity aActivity) {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            draw(aActivity);
        }
    }

    /** Window pixel of a map position. */
    public static Point windowPoint(GTLatLon aPos) {
        IGTMap map = SGTMapManager.getInstance().getMap();
        Point p = map.geoToScreen(aPos);
        int[] offset = new int[2];
        map.getMapView().getLocationInWindow(offset);
        return new Point(p.x + offset[0], p.y + offset[1]);
    }

    /** Draws and idles until the condition holds (background threads: tiles, track files). */
    public static void drawUntil(Activity aActivity, BooleanSupplier aCondition) throws InterruptedException {
        for (int i = 0; i < 100 && !aCondition.getAsBoolean(); i++) {
            draw(aActivity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out", aCondition.getAsBoolean());
    }
}
