package com.lanvedex.outdoornavigation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lanvedex.outdoornavigation.map.SGTLocationService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
