package com.lanvedex.outdoornavigation.mainmenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Test
    public void appStartShowsMainMenu() {
        GTMainMenuActivity activity = Robolectric.buildActivity(GTMainMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        File base = new File(Environment.getExternalStorageDirectory(), "lanvedex7");
        assertTrue(new File(base, "Tracks").isDirectory());
        assertEquals("Map", ((TextView) activity.findViewById(R.id.main_menu_map_text)).getText().toString());
    }

    @Test
    public void ownedAddOnShowsPlainIcon() {
        com.lanvedex.outdoornavigation.AddOnsOwned.own(com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler.mAdvancedCompass);
        GTMainMenuActivity activity = Robolectric.buildActivity(GTMainMenuActivity.class).setup().get();
        android.widget.ImageButton b = activity.findViewById(R.id.main_menu_compass);
        assertEquals(R.drawable.main_compass, shadowOf(b.getDrawable()).getCreatedFromResId());
    }
}
