/*
 * Walks the first-run guide the launcher opens: choose a gender, then height and weight in picker
 * dialogs, then a plan level, and finally land on MainActivity. Every test starts from
 * FreshProcess.reset(). launch() checks that the launcher intent points at the guide, and
 * profilePage() advances to the height and weight page. Each dialog change is read back through
 * StepUtils and WorkOutUtils, which is how the tests prove what the guide stored. The unit tests
 * turn the unit wheel away and back to confirm that values convert between imperial and metric.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import evveto.runningapp.runningtracker.FreshProcess;
import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.Screens;
import evveto.runningapp.runningtracker.iap.ui.PremiumCasePersuadeActivity;
import unnamed.StepUtils;
import unnamed.WorkOutUtils;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @org.junit.Before
    public void newInstall() {
        // Clears state so each test behaves like a brand-new install; without this, a stored
        // profile would make the guide skip straight to MainActivity.
        FreshProcess.reset();
    }

    private GuideActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher entry is not the guide, since every test relies
        // on it.
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        // Drains posted work so the first page is fully laid out before any click.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The guide's second page, height and weight, after a gender is picked. */
    private GuideActivity profilePage() {
        GuideActivity activity = launch();
        activity.findViewById(R.id.iv_female).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Taps a profile row and returns the MaterialDialog it opens, asserting it is visible. The
     * caller confirms it with the POSITIVE button.
     */
    private static MaterialDialog confirm(View row) {
        row.performClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstRunGuideWritesTheChosenProfileAndEndsInMainActivity() {
        GuideActivity activity = launch();
        View next = activity.findViewById(R.id.btn_next);
        // The next button stays INVISIBLE until a gender is chosen.
        assertEquals(View.INVISIBLE, next.getVisibility());

        activity.findViewById(R.id.iv_female).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        ShadowLooper.idleMainLooper();

        // height: the first start chose feet+inch for this device's country (US), and 5'7" = 67
        // inches is kept
        MaterialDialog height = confirm(activity.findViewById(R.id.height_layout));
        height.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // weight: one step up on the whole-number wheel (now in lbs)
        MaterialDialog weight = confirm(activity.findViewById(R.id.weight_layout));
        NumberPickerView whole = (NumberPickerView) weight.findViewById(R.id.npv_number1);
        // The stored weight is expected to be the whole-number wheel's value plus one, plus the
        // tenths wheel divided by 10. For example, 154 and 3 give 155.3.
        float expected = whole.getValue() + 1 + ((NumberPickerView) weight.findViewById(R.id.npv_number2)).getValue() / 10f;
        Screens.turn(whole, 1);
        weight.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        next.performClick();
        // A plain idle is not enough after this next tap, so the main looper is advanced by 100 ms
        // of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        RecyclerView plans = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The list is scrolled so the third plan card (adapter position 2) has a view holder to
        // click. Choosing it stores workout level 3.
        plans.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        plans.findViewHolderForAdapterPosition(2).itemView.performClick();
        next.performClick();
        // After the last next tap, 1700 ms of fake time elapse so the guide's delayed hand-off to
        // the next screens runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));

        assertEquals(1, StepUtils.getGender(activity));
        assertEquals(1, StepUtils.getUnitType(activity));
        // 5 ft 7 in is 5 × 12 + 7 = 67 inches, stored as 67 with unit type 1.
        assertEquals(67f, StepUtils.getHeight(activity), 0f);
        // The tolerance is 0.05 because the expected value is float arithmetic on the tenths
        // wheel.
        assertEquals(expected, StepUtils.getWeight(activity), 0.05f);
        assertEquals(3, WorkOutUtils.getWorkoutLevel(activity));
        assertFalse(StepUtils.isProfileNotSet(activity));
        // MainActivity, with the premium offer on top for an unpaid user (latest start first)
        assertEquals(PremiumCasePersuadeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // This second read of the started-activity queue yields MainActivity, the start that came
        // before the premium offer.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHeightsUnitTurnsToCmAndBackAndTheHeightPickedAfterIsStored() {
        GuideActivity activity = profilePage();
        MaterialDialog height = confirm(activity.findViewById(R.id.height_layout));
        NumberPickerView first = (NumberPickerView) height.findViewById(R.id.npv_number1);
        NumberPickerView inches = (NumberPickerView) height.findViewById(R.id.npv_number2);
        NumberPickerView unit = (NumberPickerView) height.findViewById(R.id.npv_number3);
        // 5'7" is 170 cm
        Screens.turn(unit, -1);
        assertEquals(170, first.getValue());
        Screens.turn(unit, 1);
        assertEquals(5, first.getValue());
        assertEquals(7, inches.getValue());
        // One step down on the feet wheel gives 4 ft 7 in, that is 4 × 12 + 7 = 55 inches, which
        // is the value stored.
        Screens.turn(first, -1);
        height.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, StepUtils.getUnitType(activity));
        assertEquals(55f, StepUtils.getHeight(activity), 0f);
    }

    @Test
    public void theWeightsUnitTurnsToKgAndBackAndTheWeightPickedAfterIsStored() {
        GuideActivity activity = profilePage();
        MaterialDialog weight = confirm(activity.findViewById(R.id.weight_layout));
        NumberPickerView whole = (NumberPickerView) weight.findViewById(R.id.npv_number1);
        NumberPickerView tenths = (NumberPickerView) weight.findViewById(R.id.npv_number2);
        NumberPickerView unit = (NumberPickerView) weight.findViewById(R.id.npv_number3);
        // 154.3 lbs is 70.0 kg
        Screens.turn(unit, -1);
        assertEquals(70, whole.getValue());
        assertEquals(0, tenths.getValue());
        Screens.turn(unit, 1);
        assertEquals(154, whole.getValue());
        assertEquals(3, tenths.getValue());
        // One step down on the whole wheel gives 153.3 lbs, stored with unit type 1.
        Screens.turn(whole, -1);
        weight.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, StepUtils.getUnitType(activity));
        assertEquals(153.3f, StepUtils.getWeight(activity), 0.01f);
    }

    @Test
    public void aLaterStartGoesStraightToMainActivity() {
        // After this call the guide sets no guide layout (btn_next is absent). It starts
        // MainActivity and finishes at once.
        StepUtils.clearSetProfileFlag(app);
        GuideActivity activity = launch();
        assertEquals(null, activity.findViewById(R.id.btn_next));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheFirstPageLeavesTheGuideAndForgetsTheFirstDate() {
        GuideActivity activity = launch();
        // Launching the guide records a positive first date. A back key on the first page finishes
        // the guide and leaves the stored first date below zero.
        assertTrue(StepUtils.getFirstDate(activity) > 0);
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertTrue(StepUtils.getFirstDate(activity) < 0);
    }
}
