/*
 * Robolectric tests of the Tracks tab and the track manager singleton behind it. Simulated GPS
 * fixes drive recording, and the Rec, Pause and Stop buttons change both the recording and its
 * state label. Files under the external Tracks folder show what was written: a recording in
 * progress as TrackFile NNN.gtemp, a saved one as .gt7. restartApp stands in for a new process, so
 * several tests check what survives it: an unfinished recording, its conversion when auto-record
 * is off, and the order of the saved list.
 */
package com.lanvedex.outdoornavigation.tripmanager;

import static com.lanvedex.outdoornavigation.tripmanager.TripTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.mainmenu.GTMainMenuActivity;
import com.lanvedex.outdoornavigation.track.GTTrack;
import com.lanvedex.outdoornavigation.track.SGTTrackManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/** The Tracks tab of the trip manager: recording (Rec, Pause, Stop), auto-record, restart, the saved list. */
@RunWith(RobolectricTestRunner.class)
public class TrackTabTest {
    /**
     * Base time stamp for the fixes; fix i is stamped T0 plus i times 30000 ms.
     */
    private static final long T0 = 1700000000000L;

    private static File tracks() {
        // The assertions look for recorder output in this folder.
        return new File(Environment.getExternalStorageDirectory(), "lanvedex7/Tracks");
    }

    private static String text(Activity aActivity, int aId) {
        return ((TextView) aActivity.findViewById(aId)).getText().toString();
    }

    private static ListView list(Activity aTab) {
        return aTab.findViewById(R.id.ListViewTracks);
    }

    private static String rowName(Activity aTab, int aRow) {
        // Builds the row through row() and reads its track name.
        return ((TextView) row(list(aTab), aRow).findViewById(R.id.trackName)).getText().toString();
    }

    /** Fixes 30 s apart, walking north from 47.5 N 19.0 E. */
    private static void walk(int aFrom, int aCount) {
        // Fix i lies 0.0003 degrees north of fix i-1 and 30 s later, so walk(2, 4) sends fixes 2
        // to 5 at 47.5006 to 47.5015. Continuing aFrom across calls keeps the time stamps
        // increasing.
        for (int i = aFrom; i < aFrom + aCount; i++) {
            fix(47.5 + i * 0.0003, 19.0, T0 + i * 30000L);
        }
    }

    /** Auto-record off in the settings, stored, and the app started again. */
    private static void restartWithAutoRecord(boolean aOn) {
        // Sets auto-record to aOn, whichever value it is; storeData persists it so the restarted
        // app reads it back.
        SGTSettings.getInstance().setAutoTrackOn(aOn);
        SGTSettings.getInstance().storeData();
        restartApp();
    }

    @Test
    public void mainMenuOpensTripManagerWithItsTabs() {
        GTMainMenuActivity menu = startMainMenu();
        menu.findViewById(R.id.main_menu_tripmanager).performClick();
        Activity host = start(shadowOf(menu).getNextStartedActivity());
        ShadowTabHost tabs = shadowOf((TabHost) host.findViewById(android.R.id.tabhost));
        // Each row holds a tab tag, its indicator text and the simple class name of the activity
        // the tab hosts.
        String[][] expected = {{"tab_track", "Tracks", "GTTripManagerTrackActivity"},
            {"tab_route", "Routes", "GTTripManagerRouteActivity"}, {"tab_poi", "POIs", "GTTripManagerPoiActivity"}};
        for (String[] tab : expected) {
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabs.getSpecByTag(tab[0]));
            assertEquals(tab[1], ((TextView) spec.getIndicatorAsView().findViewById(R.id.tabsText)).getText().toString());
            assertEquals("com.lanvedex.outdoornavigation.tripmanager." + tab[2],
                    spec.getContentAsIntent().getComponent().getClassName());
        }
    }

    @Test
    public void fixesMakeATrackSavedEveryMinuteAsGtemp() {
        Activity tab = openTab("tab_track");
        // Each fix first moves the looper clock by 30 s, so these two fixes take one minute, yet
        // the .gtemp is not written yet.
        walk(0, 2);
        assertFalse(new File(tracks(), "TrackFile 001.gtemp").exists());
        walk(2, 4);
        waitFor(() -> new File(tracks(), "TrackFile 001.gtemp").exists());
        GTTrack saved = GTTrack.loadTrack(new File(tracks(), "TrackFile 001.gtemp").getPath());
        // At least three points, not all six, because fixes after the last write may not be in the
        // file.
        assertTrue(saved.getAllSize() >= 3);
        // The recording track is the first row.
        assertEquals("Track 001", rowName(tab, 0));
    }

    @Test
    public void recPauseStopSaveOnlyMakesTrackFile() {
        SGTSettings.getInstance().setAutoTrackOn(false);
        // With auto-record off and the recorder reset, the tab opens Stopped and fixes add no list
        // row.
        SGTTrackManager.getInstance().initTrackRec();
        Activity tab = openTab("tab_track");
        assertEquals("Stopped", text(tab, R.id.textRecState));
        walk(0, 2);
        assertEquals(0, list(tab).getAdapter().getCount());

        tab.findViewById(R.id.btnRec).performClick();
        assertEquals("Recording", text(tab, R.id.textRecState));
        walk(2, 3);
        GTTrack current = SGTTrackManager.getInstance().getCurrentTrack();
        // Point count after Rec; Pause must keep it fixed while fixes arrive, and Rec again must
        // make it grow.
        int points = current.getPointSize();
        assertTrue(points >= 2);

        tab.findViewById(R.id.btnPause).performClick();
        assertEquals("Paused", text(tab, R.id.textRecState));
        walk(5, 2);
        assertEquals(points, current.getPointSize());
        tab.findViewById(R.id.btnRec).performClick();
        walk(7, 2);
        assertTrue(current.getPointSize() > points);

        tab.findViewById(R.id.btnStop).performClick();
        assertEquals("Stopped", text(tab, R.id.textRecState));
        // Stop shows a list of options; item 1 is Save only.
        AlertDialog options = (AlertDialog) latestDialog();
        assertEquals("Save only", options.getListView().getAdapter().getItem(1));
        shadowOf(options).clickOnItem(1);
        // Saving runs off the click, so the test waits for both the .gt7 and a single list row;
        // the .gtemp is then gone.
        waitFor(() -> new File(tracks(), "TrackFile 001.gt7").exists() && list(tab).getAdapter().getCount() == 1);
        assertFalse(new File(tracks(), "TrackFile 001.gtemp").exists());
        assertFalse(SGTTrackManager.getInstance().isRecordingNow());
        assertEquals("Track 001", rowName(tab, 0));
    }

    @Test
    public void recordStopRoundsEachKeepTheirOwnTrackFile() throws IOException {
        // Many saved tracks make picking a number slow enough for the finalizer to start meanwhile.
        for (int i = 500; i < 1500; i++) {
            // 1000 empty .gt7 files, numbered 500 to 1499.
            Files.createFile(new File(tracks(), "TrackFile " + i + ".gt7").toPath());
        }
        Activity tab = openTab("tab_track");
        // Eight rounds of Rec, three fixes, Stop and Save only.
        for (int i = 0; i < 8; i++) {
            tab.findViewById(R.id.btnRec).performClick();
            // Under a minute each time, so no recording is on storage before Stop.
            walk(0, 3);
            // Holding the track's data, as a slow card would, keeps its .gt7 unwritten while the next number is picked.
            synchronized (SGTTrackManager.getInstance().getCurrentTrack().getLock()) {
                tab.findViewById(R.id.btnStop).performClick();
                shadowOf((AlertDialog) latestDialog()).clickOnItem(1);
            }
        }
        waitFor(() -> SGTTrackManager.getInstance().getNumberOfTracks() == 8);
        // 1000 empty files plus 8, so no round reused another round's number.
        assertEquals(1008, tracks().list((d, n) -> n.endsWith(".gt7")).length);
    }

    @Test
    public void autoRecordFromSettingsStartsRecordingOnItsOwn() {
        restartWithAutoRecord(false);
        // With auto-record stored off, the restarted app is not recording.
        assertFalse(SGTTrackManager.getInstance().isRecordingNow());
        restartWithAutoRecord(true);
        Activity tab = openTab("tab_track");
        assertEquals("Recording", text(tab, R.id.textRecState));
        walk(0, 3);
        // Three fixes give two points, since the restarted GPS service reports from its second fix
        // on.
        assertEquals(2, SGTTrackManager.getInstance().getCurrentTrack().getPointSize());
    }

    @Test
    public void recordingLeftByShutdownComesBackOnNextStart() {
        openTab("tab_track");
        walk(0, 4);
        // No stop before the restart, so the recording is left on storage as it was.
        restartApp();
        Activity tab = openTab("tab_track");
        GTTrack current = SGTTrackManager.getInstance().getCurrentTrack();
        assertEquals(3, current.getPointSize());
        // The restored recording is listed first under its original name.
        assertEquals("Track 001", rowName(tab, 0));
        // It goes on recording (the restarted GPS service reports from its 2nd fix on).
        walk(4, 2);
        // The two new fixes add one point, for the same second-fix reason.
        assertEquals(4, current.getPointSize());
    }

    @Test
    public void leftRecordingIsSavedAsTrackWhenAutoRecordIsOff() {
        openTab("tab_track");
        walk(0, 4);
        restartWithAutoRecord(false);
        // With auto-record off, restart converts the left recording into a .gt7 and deletes the
        // .gtemp.
        assertTrue(new File(tracks(), "TrackFile 001.gt7").exists());
        assertFalse(new File(tracks(), "TrackFile 001.gtemp").exists());
        Activity tab = openTab("tab_track");
        // Only the converted track is listed; no recording row is added.
        assertEquals(1, list(tab).getAdapter().getCount());
    }

    @Test
    public void leftRecordingIsKeptWhenItsTrackFileCannotBeWritten() {
        openTab("tab_track");
        walk(0, 4);
        // A folder of the track file's name makes the writing fail.
        assertTrue(new File(tracks(), "TrackFile 001.gt7").mkdir());
        restartWithAutoRecord(false);
        // The .gtemp stays, so the recording is not lost when the .gt7 cannot be written.
        assertTrue(new File(tracks(), "TrackFile 001.gtemp").exists());
    }

    @Test
    public void savedTracksComeBackAfterRestartNewestFirst() throws IOException {
        savedTrack("Older", 47.5, 19.0, 47.501, 19.0);
        GTTrack newer = savedTrack("Newer", 47.6, 19.1, 47.601, 19.1);
        // The newer track's date moves one minute later and it is saved again over its own file,
        // so the order follows track dates.
        newer.setDate(newer.getDateinMillisec() + 60000);
        newer.saveTo(newer.getFullFileName(), 7500);
        // A damaged file and a track of one point are left out.
        Files.write(new File(tracks(), "Broken.gt7").toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        savedTrack("Single point", 47.7, 19.2);
        restartApp();
        Activity tab = openTab("tab_track");
        // The recording track first, then the saved ones.
        assertEquals(3, list(tab).getAdapter().getCount());
        assertEquals("Newer", rowName(tab, 1));
        assertEquals("Older", rowName(tab, 2));
    }

    @Test
    public void longPressOpensDetailsAndDeleteRemovesTheFile() {
        GTTrack walk = savedTrack("Walk", 47.5, 19.0, 47.501, 19.0);
        Activity tab = openTab("tab_track");
        ListView list = list(tab);
        // Row 1 is the saved walk, because row 0 is the recording track.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        assertEquals("com.lanvedex.outdoornavigation.track.GTTrackDetailsActivity",
                shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        // Delete asks for confirmation; idle runs the deletion on the main looper.
        shadowOf(tab).clickMenuItem(R.id.Menu_TripManager_Delete);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(walk.getFullFileName()).exists());
        // Only the recording track's row is left.
        assertEquals(1, list.getAdapter().getCount());
    }
}
