package com.lanvedex.outdoornavigation;

import android.os.Environment;

import com.lanvedex.outdoornavigation.common.SGTKeepAliveHandler;
import com.lanvedex.outdoornavigation.map.SGTLocationService;

import java.io.File;
import java.io.IOException;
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
    /**
     * SGTSettings keeps its data folder in a static final, fixed at the first start in this JVM;
     * so every test of the JVM gets this one external storage folder, emptied when a test starts
     * the app (a second start in the same test keeps the files).
     */
    private static Path sExternal;

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        useOneExternalFolder();
        resetSingletons();
        super.onCreate();
    }

    private static void useOneExternalFolder() {
        try {
            if (sExternal == null) {
                sExternal = Files.createTempDirectory("gtmain-external");
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    emptyExternal();
                    sExternal.toFile().delete();
                }));
            } else if (Environment.getExternalStorageDirectory().toPath().equals(sExternal)) {
                return;
            }
            emptyExternal();
            ShadowEnvironment.setExternalStorageDirectory(sExternal);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void emptyExternal() {
        try (Stream<Path> files = Files.walk(sExternal)) {
            files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(sExternal))
                    .forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
            set(SGTLocationService.class, "sysGpsDiff", null);
            ((List<?>) get(SGTLocationService.GTLocationAvg.class, "locations")).clear();
            set(SGTLocationService.GTLocationAvg.class, "lastAlt", null);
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
