package com.lanvedex.outdoornavigation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lanvedex.outdoornavigation.addons.SGTAddOnManager;
import com.lanvedex.outdoornavigation.common.SGTKeepAliveHandler;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTTripComputer;
import com.lanvedex.outdoornavigation.map.SGTLocationService;
import com.lanvedex.outdoornavigation.settings.AGTSettingsBaseActivity;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubHttpServer;

/**
 * The application that the tests run (robolectric.properties): GTMain itself, started as the
 * host starts it, on mounted, empty external storage, with the app's singletons of an earlier
 * test in this JVM dropped first, so each test starts the app afresh; it is shut down after each
 * test.
 */
public class TestGTMain extends GTMain implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageDirectory(emptyStorage());
        // Robolectric runs no @Resetter of a custom shadow, so the add-ons that an earlier test
        // owned are dropped here; a test's own(...) comes after this start.
        AddOnsOwned.reset();
        // Android's HttpClient keeps the first default SSL socket factory that it is given, so the
        // stand-ins' TLS key is trusted before any app code runs.
        try {
            StubHttpServer.trust();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        start();
    }

    private void start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        resetSingletons();
        decodeOneFileOnMainThread();
        super.onCreate();
    }

    /**
     * Robolectric's native graphics set up their JNI class table on the first decode of a file;
     * when that first decode runs on a worker thread (osmdroid's tile loaders read the tile cache
     * with BitmapFactory.decodeFile), the JVM aborts ("Class not found: java/nio/FloatBuffer").
     * So one tiny file is decoded here, on the main thread, before any screen starts.
     */
    private static void decodeOneFileOnMainThread() {
        try {
            File png = File.createTempFile("decode", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            BitmapFactory.decodeFile(png.getPath());
            png.delete();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the app again within a test, as after the app's own shut-down and a new start: the
     * services are shut down, the app's state is dropped and GTMain is created anew; the files
     * stay.
     */
    public static void restart() {
        try {
            GTMain.goShutDown();
            TestGTMain app = (TestGTMain) RuntimeEnvironment.getApplication();
            Field initialized = GTMain.class.getDeclaredField("mInitialized");
            initialized.setAccessible(true);
            initialized.set(app, false);
            app.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /** Shuts the app down after each test, so its timers and services stop. */
    @Override
    public void afterTest(Method method) {
        try {
            GTMain.goShutDown();
        } catch (RuntimeException e) {
            // a test may leave the app half shut down
        }
    }

    /**
     * Waits until the saved tracks that the main menu loads in the background are in the track
     * list, so a test does not record or pick tracks while the load empties and refills it.
     */
    public static void awaitTrackLoad() {
        try {
            Thread load = (Thread) get(SGTTrackManager.class, "mLoadTracksThread", SGTTrackManager.getInstance());
            if (load != null) {
                load.join(10000);
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Path sStorage;

    /**
     * The app keeps its data folder in a static final (SGTSettings), so external storage stays
     * one folder for the whole JVM; it is emptied for each test.
     */
    private static Path emptyStorage() {
        try {
            if (sStorage == null) {
                sStorage = Files.createTempDirectory("sdcard");
                sStorage.toFile().deleteOnExit();
            }
            try (Stream<Path> files = Files.walk(sStorage)) {
                files.sorted(java.util.Comparator.reverseOrder()).filter(p -> !p.equals(sStorage))
                        .forEach(p -> p.toFile().delete());
            }
            return sStorage;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * SGTSettings and AGTSettingsBaseActivity also keep state in static final fields (the data
     * folder, the settings instance); they are instrumented (robolectric.properties), so their
     * static initializers run again here.
     */
    static void resetSingletons() {
        try {
            Path classes = Paths.get("target/classes");
            List<String> names;
            try (Stream<Path> files = Files.walk(classes)) {
                names = files.map(p -> classes.relativize(p).toString())
                        .filter(n -> n.endsWith(".class"))
                        .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                        .collect(Collectors.toList());
            }
            ClassLoader loader = GTMain.class.getClassLoader();
            for (String name : names) {
                Class<?> type = Class.forName(name, false, loader);
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            set(GTMain.class, "mFakeUsed", false);
            set(SGTLocationService.class, "sysGpsDiff", null);
            ((List<?>) get(SGTLocationService.GTLocationAvg.class, "locations")).clear();
            set(SGTLocationService.GTLocationAvg.class, "lastAlt", null);
            set(SGTAddOnManager.class, "mInitialized", false);
            set(SGTKeepAliveHandler.class, "started", false);
            set(SGTTripComputer.class, "mFirstGoodPoint", true);
            RobolectricInternals.performStaticInitialization(SGTSettings.class);
            RobolectricInternals.performStaticInitialization(AGTSettingsBaseActivity.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object get(Class<?> type, String name) throws Exception {
        return get(type, name, null);
    }

    private static Object get(Class<?> type, String name, Object owner) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
