/*
 * Tests the step length screen opened from the profile list. Setting a height through the picker
 * dialog recomputes and saves the stride, and the feet-and-inches and centimetre wheels convert
 * into each other. A manual step change unlinks the stride from the height. Every change is stored
 * only when the confirm button, which appears after an edit, is tapped.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.Screens;
import unnamed.HeightPickerDialog;
import unnamed.StepUtils;

@RunWith(RobolectricTestRunner.class)
public class StepLengthActivityTest {

    private static StepLengthActivity open() {
        MainActivity main = Screens.main();
        Screens.clickRow(Screens.meTab(main), main.getString(R.string.edit_profile));
        SettingListActivity profile = Screens.next(main, SettingListActivity.class);
        Screens.clickRow((RecyclerView) profile.findViewById(R.id.rv_list), profile.getString(R.string.step_length_ins_title));
        return Screens.next(profile, StepLengthActivity.class);
    }

    @Test
    public void aHeightPickedSetsTheStepLengthAndBothAreSaved() {
        StepLengthActivity activity = open();
        activity.findViewById(R.id.tv_height_info).performClick();
        HeightPickerDialog dialog = (HeightPickerDialog) ShadowDialog.getLatestDialog();
        // The first start set feet+inches for this device's country (US); a tap on the row above
        // turns the unit wheel to cm.
        NumberPickerView unitWheel = (NumberPickerView) dialog.findViewById(R.id.npv_number3);
        // 1 is the feet-and-inches position of the unit wheel; one step back is centimetres.
        assertEquals(1, unitWheel.getValue());
        Screens.turn(unitWheel, -1);
        ((NumberPickerView) dialog.findViewById(R.id.npv_number1)).setValue(180);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        activity.findViewById(R.id.tv_confirm_button).performClick();
        // Unit kind 0 is centimetres, so the 180 set on the first wheel is stored as a height of
        // 180.
        assertEquals(0, StepUtils.getUnitKind(activity));
        assertEquals(180f, StepUtils.getHeight(activity), 0.5f);
        // The stride must equal what calcStepLength gives for that height, within half a unit.
        assertEquals(StepUtils.calcStepLength(activity, 180f), StepUtils.getStride(activity), 0.5f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHeightsUnitTurnsBackToFeetAndTheInchesFollowTheFeetOffTheLowestFoot() {
        StepLengthActivity activity = open();
        activity.findViewById(R.id.tv_height_info).performClick();
        HeightPickerDialog dialog = (HeightPickerDialog) ShadowDialog.getLatestDialog();
        NumberPickerView first = (NumberPickerView) dialog.findViewById(R.id.npv_number1);
        NumberPickerView inches = (NumberPickerView) dialog.findViewById(R.id.npv_number2);
        NumberPickerView unit = (NumberPickerView) dialog.findViewById(R.id.npv_number3);
        // 5'7" is 170 cm
        Screens.turn(unit, -1);
        assertEquals(170, first.getValue());
        // Turning back recomputes feet and inches from the 170 cm rather than restoring the old
        // wheel positions.
        Screens.turn(unit, 1);
        assertEquals(5, first.getValue());
        assertEquals(7, inches.getValue());
        // At 0 feet the inches start at 10 (25 cm); at 1 foot they run 0-11 again.
        Screens.turn(first, -5);
        // Five steps down take the feet from 5 to 0, where the inches range starts at 10.
        assertEquals(10, inches.getMinValue());
        Screens.turn(first, 1);
        assertEquals(0, inches.getMinValue());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        activity.findViewById(R.id.tv_confirm_button).performClick();
        assertEquals(1, StepUtils.getUnitKind(activity));
        // 22 is 1 foot and 10 inches: the inches were raised to the floor of 10 at 0 feet and
        // stayed there when the range widened, and unit kind 1 stores that exact count.
        assertEquals(22f, StepUtils.getHeight(activity), 0f);
        assertEquals(StepUtils.calcStepLength(activity, 22f), StepUtils.getStride(activity), 0.5f);
    }

    @Test
    public void aStepLengthStepsUpOnItsOwnAndTurnsTheHeightLinkOff() {
        StepLengthActivity activity = open();
        float before = StepUtils.getStride(activity);
        activity.findViewById(R.id.iv_step_length_increase).performClick();
        // Changing the stride by hand switches the height link off at once, before saving.
        assertFalse(((SwitchCompat) activity.findViewById(R.id.sc_button)).isChecked());
        activity.findViewById(R.id.tv_confirm_button).performClick();
        assertEquals(before + 1, StepUtils.getStride(activity), 0.01f);
        // The default of true passed to the read means only a stored false can satisfy this.
        assertFalse(StepUtils.getBooleanSafe(activity, "key_stride_from_height", true));
    }

    @Test
    public void saveAppearsOnlyAfterAChange() {
        StepLengthActivity activity = open();
        ImageView shorter = activity.findViewById(R.id.iv_step_length_decrease);
        View save = activity.findViewById(R.id.tv_confirm_button);
        // Not visible covers both hidden states, so the test does not depend on which one the
        // layout uses.
        assertNotEquals(View.VISIBLE, save.getVisibility());
        shorter.performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
    }

    @Test
    public void aStepLengthOutOfRangeIsRefused() {
        StepLengthActivity activity = open();
        // A hundred increments push the stride past its allowed range, which must bring up the
        // out-of-range alert row.
        for (int i = 0; i < 100; i++) {
            activity.findViewById(R.id.iv_step_length_increase).performClick();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_stride_not_reasonable_alert).getVisibility());
    }
}
