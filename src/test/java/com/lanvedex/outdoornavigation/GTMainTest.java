/*
 * Checks that the app, as the test application starts it, creates its storage folders and
 * registers the trip computer, track manager and route manager as location observers. It also
 * checks that GPS fixes sent through the platform's location manager reach the stored last
 * location and the trip computer's speed. Last, it checks that a setting changed before shutdown
 * is read back once the singletons are dropped and rebuilt.
 */
package com.lanvedex.outdoornavigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.lanvedex.outdoornavigation.common.EGTToolType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.common.SGTTripComputer;
import com.lanvedex.outdoornavigation.map.IGTLocationObserver;
import com.lanvedex.outdoornavigation.map.SGTLocationService;
import com.lanvedex.outdoornavigation.route.SGTRouteManager;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GTMainTest {
    /** Feeds one GPS fix through the platform's LocationManager, a second later than the last. */
    static void gpsFix(double lat, double lon) {
        // Moving the shadow clock first gives each fix a later elapsed-realtime stamp than the one
        // before, so three calls span two seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(120);
        location.setAccuracy(5);
        location.setSpeed(1.5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
        // Runs the main-looper work that the simulated fix queued, so the app has handled the fix
        // when gpsFix returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startCreatesFoldersAndFixesReachTheManagers() {
        // External storage is emptied at each app start, so these folders exist only if the start
        // made them.
        File base = new File(Environment.getExternalStorageDirectory(), "lanvedex7");
        for (String dir : new String[] {"Photos", "Routes", "Tracks"}) {
            assertTrue(dir, new File(base, dir).isDirectory());
        }
        List<IGTLocationObserver> observers = SGTLocationService.getInstance(null).getAllObservers();
        assertTrue(observers.contains(SGTTripComputer.getInstance()));
        assertTrue(observers.contains(SGTTrackManager.getInstance()));
        assertTrue(observers.contains(SGTRouteManager.getInstance()));

        gpsFix(47.5, 19.04);
        gpsFix(47.5003, 19.0403);
        gpsFix(47.5006, 19.0406);
        // The stored last location follows the third, newest fix.
        assertEquals(47.5006, SGTSettings.getInstance().getLastLocation().getLatitudeD(), 1e-6);
        // Lets two seconds of delayed main-thread work run before the speed is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first reported fix seeds the trip computer, the next one shows: 1.5 m/s in mph.
        assertEquals("3", SGTTripComputer.getInstance().getValueAsString(RuntimeEnvironment.getApplication(), EGTToolType.Tool_Speed));
    }

    @Test
    public void settingsAreLoadedAtStartAndWrittenBackOnShutdown() {
        SGTSettings.getInstance().setSosEmail("rescue@mail.example");
        // Shutdown writes the settings out. Dropping the singletons and rerunning SGTSettings'
        // static setup then makes getInstance load them again, so the assert passes only if the
        // value was stored.
        GTMain.goShutDown();
        TestGTMain.resetSingletons();
        assertEquals("rescue@mail.example", SGTSettings.getInstance().getSosEmail());
    }
}
