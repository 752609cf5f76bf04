package com.lanvedex.outdoornavigation.tripmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.lanvedex.outdoornavigation.GTMain;
import com.lanvedex.outdoornavigation.TestGTMain;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity;
import com.lanvedex.outdoornavigation.map.GTLocation;
import com.lanvedex.outdoornavigation.map.GTOnlineMap;
import com.lanvedex.outdoornavigation.map.SGTOnlineMapStore;
import com.lanvedex.outdoornavigation.map.tilesource.GTGenericMapTileSource;
import com.lanvedex.outdoornavigation.poi.GTPoi;
import com.lanvedex.outdoornavigation.poi.SGTPoiManager;
import com.lanvedex.outdoornavigation.route.GTRoute;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTabHost;

/** Small helpers shared by the trip manager tests: open a tab as the app does, GPS fixes, saved files. */
public final class TripTestSupport {
    private TripTestSupport() {
    }

    /** The main menu, after its background track loading has finished. */
    public static GTMainMenuActivity startMainMenu() {
        GTMainMenuActivity menu = Robolectric.buildActivity(GTMainMenuActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        return menu;
    }

    /** Main menu, its trip manager button, then the tab's own intent: the child activity it hosts. */
    public static Activity openTab(String aTag) {
        GTMainMenuActivity menu = startMainMenu();
        menu.findViewById(R.id.main_menu_tripmanager).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        GTTripManagerActivity host = Robolectric.buildActivity(GTTripManagerActivity.class, intent).setup().get();
        ShadowTabHost tabs = shadowOf((TabHost) host.findViewById(android.R.id.tabhost));
        return start(((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag(aTag))).getContentAsIntent());
    }

    /** Builds and starts the activity that an intent of the app names. */
    public static Activity start(Intent aIntent) {
        return launch(aIntent).get();
    }

    /** The same, keeping the controller to pause and stop the activity later. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch(Intent aIntent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(aIntent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, aIntent).setup();
            idle();
            // The first frame, as a device draws it before the user can act.
            View decor = controller.get().getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                    Bitmap.Config.ARGB_8888)));
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity that the screen started, started in turn. */
    public static ActivityController<? extends Activity> launchNext(Activity aFrom) {
        return launch(shadowOf(aFrom).getNextStartedActivity());
    }

    /** An orientation sensor, as phones have; the app's sensor service looks for it at start. */
    public static void withCompass() {
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        restartApp();
    }

    /** One orientation sensor event with the given azimuth. */
    public static void heading(float aAzimuth) {
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors().getSensorList(Sensor.TYPE_ORIENTATION).get(0))
                .setValues(new float[] {aAzimuth, 0, 0}).build());
        idle();
    }

    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls (running the main looper) until the condition holds, for at most about 10 s. */
    public static void waitFor(BooleanSupplier aCondition) {
        for (int i = 0; !aCondition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    /**
     * Ends the app as the main menu's exit does (GTMain.goShutDown) and starts it again: the
     * application's onCreate on fresh singletons, as after a new process start.
     */
    public static void restartApp() {
        TestGTMain.restart();
    }

    /** One GPS fix (accuracy 5 m) stamped with the given time; the clock first moves on by 30 s. */
    public static void fix(double aLat, double aLon, long aTimeMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(aLat);
        loc.setLongitude(aLon);
        loc.setAccuracy(5);
        loc.setAltitude(100);
        loc.setSpeed(1.5f);
        loc.setTime(aTimeMs);
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(loc);
        idle();
    }

    /** A track written to Tracks/ the way the recorder writes one, a point per coordinate pair, 60 s apart. */
    public static GTTrack savedTrack(String aName, double... aLatLons) {
        GTTrack track = SGTTrackManager.createNewTrack(aName);
        long t = System.currentTimeMillis() - 3600 * 1000L;
        for (int i = 0; i < aLatLons.length; i += 2) {
            GTLocation loc = new GTLocation();
            loc.setLatitude(aLatLons[i]);
            loc.setLongitude(aLatLons[i + 1]);
            loc.setTimeStamp(t + i * 30000L);
            loc.setSpeed(1.5);
            loc.setValidFlag(true);
            track.writeAndAddLocation(loc, false);
        }
        track.finalizeRecording();
        track.saveTo(SGTSettings.getInstance().getTracksFolder() + "Saved " + aName + ".gt7", 7500);
        return track;
    }

    /** A route as the app saves one (Routes/RouteFile NNN.gt7), a point per coordinate pair. */
    public static GTRoute savedRoute(String aName, double... aLatLons) {
        GTRoute route = route(aName, aLatLons);
        route.save();
        return route;
    }

    /** The same route, not saved. */
    public static GTRoute route(String aName, double... aLatLons) {
        GTRoute route = new GTRoute(aName, "WALKING", SGTRouteManager.getInstance().generateRouteFileName());
        for (int i = 0; i < aLatLons.length; i += 2) {
            GTLocation loc = new GTLocation();
            loc.setLatitude(aLatLons[i]);
            loc.setLongitude(aLatLons[i + 1]);
            route.putPointToBack(loc);
        }
        return route;
    }

    /** A POI kept by the app's POI manager (own and imported ones are saved to My POIs.gt7). */
    public static GTPoi poi(String aName, GTPoi.EGTPoiType aType, double aLat, double aLon) {
        GTPoi poi = new GTPoi();
        GTLocation loc = new GTLocation();
        loc.setLatitude(aLat);
        loc.setLongitude(aLon);
        loc.setAltitude(250);
        poi.setLocation(loc);
        poi.setName(aName);
        poi.setType(aType);
        SGTPoiManager.getInstance().addPoi(aType, poi);
        return poi;
    }

    public static View row(ListView aList, int aPosition) {
        aList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        aList.layout(0, 0, 480, 800);
        return aList.getAdapter().getView(aPosition, null, aList);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The detail screens show an osmdroid map, whose map list comes from maps.xml (the map
     * screen's concern). The tests do not depend on that file: they give the app's map store one
     * map with a tile host that never answers.
     */
    public static void seedMapStore() {
        try {
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            SGTOnlineMapStore store = (SGTOnlineMapStore) unsafe.getClass()
                    .getMethod("allocateInstance", Class.class).invoke(unsafe, SGTOnlineMapStore.class);
            GTGenericMapTileSource source = new GTGenericMapTileSource("Mapnik", 1, 18,
                    new String[] {"http://tiles.invalid/"});
            GTOnlineMap map = new GTOnlineMap();
            map.mId = "Mapnik";
            map.setName("Mapnik");
            map.mTileSources = Collections.singletonList(source);
            store.setTileSources(Collections.singletonList(source));
            store.setOnlineMaps(Collections.singletonList(map));
            Field self = SGTOnlineMapStore.class.getDeclaredField("mSelf");
            self.setAccessible(true);
            self.set(null, store);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
