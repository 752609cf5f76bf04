package com.lanvedex.outdoornavigation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanvedex.outdoornavigation.charts.GTChartHeaderView;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSensor;

/** Shared steps of the trip tools, compass, speedometer and charts tests. */
public final class Instruments {
    private Instruments() {
    }

    /**
     * Opens the main menu, goes to the trip tools level first when the button sits there, taps
     * the button and returns the intent that the menu starts.
     */
    public static Intent fromMainMenu(int aButtonId) {
        // The screens are used by touch, so lists start with no row selected.
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        GTMainMenuActivity menu = Robolectric.buildActivity(GTMainMenuActivity.class).setup().get();
        TestGTMain.awaitTrackLoad();
        if (!menu.findViewById(aButtonId).isShown()) {
            menu.findViewById(R.id.main_menu_trip_tools).performClick();
            // The level opens when the button's move to the centre ends; no frame clock runs
            // here, so the screen is drawn by hand while the clock moves on.
            View decor = menu.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                decor.draw(new Canvas(bitmap));
            }
            idle();
        }
        menu.findViewById(aButtonId).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    private static Object sFixApp;
    private static long sFixWallBase;

    /**
     * Sends one GPS fix through the location manager, one second after the previous one. The
     * location service reports from the second accepted fix on.
     */
    public static void fix(double aLat, double aLon, double aAlt, float aSpeed) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(aLat);
        location.setLongitude(aLon);
        location.setAltitude(aAlt);
        location.setSpeed(aSpeed);
        location.setAccuracy(5);
        // Wall time taken once per app, so fix times step with the test's clock, not the machine's load.
        if (sFixApp != RuntimeEnvironment.getApplication()) {
            sFixApp = RuntimeEnvironment.getApplication();
            sFixWallBase = System.currentTimeMillis();
        }
        location.setTime(sFixWallBase + SystemClock.elapsedRealtime());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** The app on a device with an orientation sensor, which the compass screens read. */
    public static class WithCompassSensor extends TestGTMain {
        @Override
        public void onCreate() {
            SensorManager manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
            super.onCreate();
        }
    }

    /** An orientation sensor event with the device heading (degrees from north). */
    public static void heading(float aDegrees) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {aDegrees, 0f, 0f}).setTimestamp(SystemClock.elapsedRealtimeNanos())
                .build());
    }

    /** The first view of the given class under aRoot. */
    public static <T extends View> T find(View aRoot, Class<T> aClass) {
        if (aClass.isInstance(aRoot)) {
            return aClass.cast(aRoot);
        }
        if (aRoot instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) aRoot;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), aClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touches a point of the view, where the header's own hit test finds the given button. */
    public static void tapHeaderButton(GTChartHeaderView aHeader, GTChartHeaderView.EGTChartButtonPressed aButton) {
        float y = 15;
        for (float x = 0; x < aHeader.getWidth(); x++) {
            if (aHeader.isButtonPressed(x, y) == aButton) {
                tap(aHeader, x, y);
                return;
            }
        }
        fail("no " + aButton + " on the header");
    }

    /** A finger down and up at a point of the view. */
    public static void tap(View aView, float aX, float aY) {
        long now = SystemClock.uptimeMillis();
        aView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, aX, aY, 0));
        aView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, aX, aY, 0));
        // Lets a frame pass, so that a changed size is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to ten seconds for work of the app's timers and threads. */
    public static void await(String aWhat, BooleanSupplier aCondition) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        idle();
        while (!aCondition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + aWhat);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    /** The texts that the view draws, in drawing order. */
    public static List<String> drawnTexts(View aView) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, aView.getWidth()), Math.max(1, aView.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        aView.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** A file of the app's data folder as text. */
    public static String dataFile(String aName) throws Exception {
        File folder = new File(SGTSettings.getInstance().getSettingsFileName()).getParentFile();
        return new String(Files.readAllBytes(new File(folder, aName).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Starts the app once more in this test, as after the process ended: the singletons go and
     * GTMain builds its services anew from the stored files.
     */
    public static void restartApp() throws Exception {
        GTMain app = (GTMain) RuntimeEnvironment.getApplication();
        TestGTMain.resetSingletons();
        Field self = GTMain.class.getDeclaredField("mSelf");
        self.setAccessible(true);
        self.set(null, app);
        Field initialized = GTMain.class.getDeclaredField("mInitialized");
        initialized.setAccessible(true);
        initialized.set(app, false);
        app.initAtOnce();
    }
}
