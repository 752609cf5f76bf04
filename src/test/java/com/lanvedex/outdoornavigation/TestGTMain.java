package com.lanvedex.outdoornavigation;

import android.os.Environment;

import com.lanvedex.outdoornavigation.addons.SGTAddOnManager;
import com.lanvedex.outdoornavigation.common.SGTKeepAliveHandler;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTTripComputer;
import com.lanvedex.outdoornavigation.map.SGTLocationService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The application that the tests run (robolectric.properties): GTMain itself, started as the
 * host starts it, on mounted external storage and with the app's singletons of an earlier test
 * in this JVM dropped first, so each test starts the app afresh.
 */
public class TestGTMain extends GTMain {
    @Override
    public void onCreate() {
        resetSingletons();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        emptyDataFolder();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        // Robolectric runs the @Resetter methods of its own shadows only, so the add-ons that a
        // test owned are dropped here, when the test's app ends.
        AddOnsOwned.reset();
        super.onTerminate();
    }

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
            set(SGTKeepAliveHandler.class, "started", false);
            set(SGTAddOnManager.class, "mInitialized", false);
            set(SGTTripComputer.class, "mFirstGoodPoint", true);
            set(SGTLocationService.class, "sysGpsDiff", null);
            ((List<?>) get(SGTLocationService.GTLocationAvg.class, "locations")).clear();
            set(SGTLocationService.GTLocationAvg.class, "lastAlt", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * SGTSettings fixes the app's data folder once per JVM (a static final, set on the first
     * test's storage), so each test empties that folder and gives it its sub-folders again.
     */
    static void emptyDataFolder() {
        try {
            Path data = Paths.get((String) get(SGTSettings.class, "mMyDataPath"));
            if (Files.isDirectory(data)) {
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path file : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                        if (!file.equals(data)) {
                            Files.delete(file);
                        }
                    }
                }
            }
            for (String folder : new String[] {"Photos", "Routes", "Tracks"}) {
                Files.createDirectories(data.resolve(folder));
            }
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
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
