/*
 * Robolectric tests of the speedometer screen, opened through the main menu intent returned by the
 * Instruments helpers. Without the speedometer add-on, the screen shows only a question whose
 * negative button opens the add-on's market page. With the add-on, the tests feed GPS fixes at a
 * set speed and wait for the number, the unit and the needle angle. They also cycle the dial type
 * and check it in settings.xml, toggle the speed limits and watch the beep player, and pick a
 * limit value on the list screen and read it back.
 */
package com.lanvedex.outdoornavigation.speedometer;

import static com.lanvedex.outdoornavigation.Instruments.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvedex.outdoornavigation.AddOnsOwned;
import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.EGTUnitType;
import com.lanvedex.outdoornavigation.common.SGTSettings;
import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SpeedometerTest {
    /**
     * Each MediaPlayer the screen creates, in creation order; the create listener below fills it.
     */
    private final List<MediaPlayer> mPlayers = new ArrayList<>();

    private ActivityController<GTSpeedometerActivity> openSpeedometer() {
        // The beep is a 0.2 s sound; no audio engine runs here, the players only keep their state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Collects the players as they are made, so a test can reach the beep without a hook in
        // the activity.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
        Intent intent = fromMainMenu(R.id.main_menu_speedometer);
        assertEquals(GTSpeedometerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GTSpeedometerActivity.class, intent).setup();
    }

    private static ToggleButton limit(GTSpeedometerActivity aActivity, int aIndex) {
        // Index 0 is toggleButtonSpeedlimit1, and higher indexes add to that id, so the toggle ids
        // must run consecutively in R.
        return aActivity.findViewById(R.id.toggleButtonSpeedlimit1 + aIndex);
    }

    private static void drive(float aSpeed) {
        // Three fixes, each 0.001 degrees of latitude further north, all carrying aSpeed in m/s,
        // so the screen has a run of fixes to read the speed from.
        for (int i = 0; i < 3; i++) {
            fix(48.0 + i * 0.001, 17.0, 100, aSpeed);
        }
    }

    @Test
    public void withoutTheAddOnShowsTheAddOnPage() {
        GTSpeedometerActivity activity = openSpeedometer().get();
        // Without the add-on the speed layout is never shown, so its views are absent.
        assertNull(activity.findViewById(R.id.textSpeed));
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's effects are posted, so the looper must run before the started market intent
        // can be read.
        idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.lanvedex.on.advanced.speedometer", market.getDataString());
    }

    @Test
    public void needleAndNumberShowTheSpeedInTheChosenUnit() {
        AddOnsOwned.own(GTDBaseHandler.mSpeedometerID);
        // Lengths in metres but speeds in mph: the speedometer follows the speed unit.
        SGTSettings.getInstance().setUnitLengthType(EGTUnitType.Unit_Type_Metric);
        SGTSettings.getInstance().setUnitSpeedType(EGTUnitType.Unit_Type_Imperial);
        GTSpeedometerActivity activity = openSpeedometer().get();
        // The needle view sits inside indicator_place, so the helper searches that layout for it.
        GTIndicatorView needle = find(activity.findViewById(R.id.indicator_place), GTIndicatorView.class);

        drive(10f);
        TextView speed = activity.findViewById(R.id.textSpeed);
        TextView unit = activity.findViewById(R.id.textSpeedUnit);
        // 10 m/s is 22 mph; the car dial runs from 135 degrees over 270 degrees for 0 to 180.
        await("the speed", () -> speed.getText().toString().equals("22"));
        assertEquals("mph", unit.getText().toString());
        // 270/180 gives 1.5 degrees per mph, and 22 mph gives 33 degrees. The rotation is
        // therefore -(135 - 33) = -102, exact in double arithmetic.
        await("the needle", () -> needle.mIndicatorRotation == -(135 - 270.0 / 180 * 22));
    }

    @Test
    public void tappingTheDialCyclesCarBikeAndPlaneAndStoresTheChoice() throws Exception {
        AddOnsOwned.own(GTDBaseHandler.mSpeedometerID);
        ActivityController<GTSpeedometerActivity> controller = openSpeedometer();
        android.view.View dial = controller.get().findViewById(R.id.buttonSpeedometer);
        // The car dial is the default.
        assertEquals(R.drawable.speedometer_car, shadowOf(dial.getBackground()).getCreatedFromResId());
        dial.performClick();
        assertEquals(R.drawable.speedometer_bike, shadowOf(dial.getBackground()).getCreatedFromResId());
        dial.performClick();
        assertEquals(R.drawable.speedometer_plane, shadowOf(dial.getBackground()).getCreatedFromResId());
        // Pausing writes the settings, which is why settings.xml holds the plane only after this
        // call.
        controller.pause();
        assertTrue(dataFile("settings.xml").contains("speedometertype=\"SPEEDOMETER_PLANE\""));
        dial.performClick();
        // After plane the cycle wraps back to car.
        assertEquals(R.drawable.speedometer_car, shadowOf(dial.getBackground()).getCreatedFromResId());
    }

    @Test
    public void atMostOneLimitIsOnAndOverItTheBeepPlays() {
        AddOnsOwned.own(GTDBaseHandler.mSpeedometerID);
        GTSpeedometerActivity activity = openSpeedometer().get();
        assertEquals("30", limit(activity, 0).getText().toString());

        // Turning on toggle 0 after toggle 2 turns toggle 2 off, and the stored choice becomes
        // index 0.
        limit(activity, 2).performClick();
        limit(activity, 0).performClick();
        assertTrue(limit(activity, 0).isChecked());
        assertFalse(limit(activity, 2).isChecked());
        assertEquals(0, SGTSettings.getInstance().getSpeedlimitSelected());

        // The first player created is the beep.
        MediaPlayer beep = mPlayers.get(0);
        // 20 m/s is 45 mph, over the 30 mph limit.
        drive(20f);
        await("the beep", () -> shadowOf(beep).getState() == ShadowMediaPlayer.State.STARTED);

        // Unchecking the active limit leaves none.
        limit(activity, 0).performClick();
        assertFalse(limit(activity, 0).isChecked());
        // -1 stands for no limit selected.
        assertEquals(-1, SGTSettings.getInstance().getSpeedlimitSelected());
    }

    @Test
    public void speedLimitListStoresTheChosenValueForThatToggle() throws Exception {
        AddOnsOwned.own(GTDBaseHandler.mSpeedometerID);
        ActivityController<GTSpeedometerActivity> speedometer = openSpeedometer();
        // A long press opens the list screen for that toggle and reports the press as handled.
        assertTrue(limit(speedometer.get(), 1).performLongClick());
        Intent intent = shadowOf(speedometer.get()).getNextStartedActivity();
        assertEquals(GTSpeedlimitListActivity.class.getName(), intent.getComponent().getClassName());
        // The speedometer is paused and stopped, as it would be under the list screen.
        speedometer.pause().stop();

        GTSpeedlimitListActivity list = Robolectric.buildActivity(GTSpeedlimitListActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.Speedlimit_Layout_List);
        // The toggle's value (50) is preselected; rows run 25, 30, ... so 60 is row 7.
        assertEquals("60", ((TextView) rows.getAdapter().getItem(7)).getText().toString());
        // Row 7 is 25 + 7 × 5 = 60.
        shadowOf(rows).performItemClick(7);
        list.findViewById(R.id.btnOk).performClick();
        assertTrue(list.isFinishing());
        // Pressing OK stores the value for toggle 1 only and closes the list.
        assertEquals(EGTSpeedValue.Speed_60, SGTSettings.getInstance().getSpeedlimitValue(1));
        assertTrue(dataFile("settings.xml").contains("<SPEEDLIMITVALUE value=\"2\">Speed_60</SPEEDLIMITVALUE>"));

        // Coming back to the front makes the toggle read the stored value again.
        speedometer.restart().start().resume();
        assertEquals("60", limit(speedometer.get(), 1).getText().toString());
    }

    @Test
    public void speedLimitListOkWithoutTappingKeepsThePreselectedValue() {
        AddOnsOwned.own(GTDBaseHandler.mSpeedometerID);
        GTSpeedometerActivity speedometer = openSpeedometer().get();
        // Toggle 3's preselected value is 130; pressing OK without tapping a row stores that same
        // value.
        limit(speedometer, 3).performLongClick();
        Intent intent = shadowOf(speedometer).getNextStartedActivity();
        GTSpeedlimitListActivity list = Robolectric.buildActivity(GTSpeedlimitListActivity.class, intent).setup().get();
        list.findViewById(R.id.btnOk).performClick();
        assertEquals(EGTSpeedValue.Speed_130, SGTSettings.getInstance().getSpeedlimitValue(3));
    }
}
