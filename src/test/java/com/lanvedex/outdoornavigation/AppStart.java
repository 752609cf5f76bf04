/*
 * Starts the main menu activity under Robolectric with external storage mounted and the stub
 * servers running. It then lets the main looper run two seconds of simulated time and renders the
 * decor view into a bitmap saved as a PNG. Finally it prints each visible non-empty text of the
 * screen and of any dialog still showing. Nothing is asserted; the output is there to be looked
 * at.
 */
package com.lanvedex.outdoornavigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubServers;

/**
 * Starts the app as the host does: GTMain from the manifest, then the launcher activity, with
 * external storage mounted and the stand-in servers up. Saves target/start-screen.png and prints
 * what the screen shows. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GTMain.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Set before the activity starts, so start-up code that checks storage sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServers.startAll();
        // setup() drives the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(GTMainMenuActivity.class).setup().get();
        // Runs everything queued on the paused main looper for two seconds of simulated time, so
        // delayed posts made at start-up have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View decor = activity.getWindow().getDecorView();
        // Sized from the decor view after layout; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // No frame clock runs here, so the menu's fade-ins are ended by hand: the screen shows
        // where they end.
        endAnimations(decor);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(decor, "  ");
        // The list can still hold dialogs that were dismissed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                printTexts(dialog.getWindow().getDecorView(), "  ");
            }
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void endAnimations(View view) {
        // clearAnimation ends only a view Animation; the method recurses so every descendant is
        // reached.
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                endAnimations(group.getChildAt(i));
            }
        }
    }

    private static void printTexts(View view, String indent) {
        // An invisible or gone view hides its whole subtree, so none of its texts are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list in child-index
                // order.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
