/*
 * Tests the profile settings list reached from the me tab's edit-profile row. The weight picker
 * dialog and the unit drop-down must each write their choice to the StepUtils preferences and
 * refresh the value text of the matching row. Every test opens the list through profile(), then
 * reads the values back both from storage and from the row the user sees.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.Screens;
import unnamed.StepUtils;
import unnamed.WeightPickerDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingListActivityTest {

    private static SettingListActivity profile() {
        MainActivity main = Screens.main();
        Screens.clickRow(Screens.meTab(main), main.getString(R.string.edit_profile));
        return Screens.next(main, SettingListActivity.class);
    }

    @Test
    public void aWeightPickedIsSavedAndShownInTheList() {
        SettingListActivity activity = profile();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        Screens.clickRow(list, activity.getString(R.string.weight));
        WeightPickerDialog dialog = (WeightPickerDialog) ShadowDialog.getLatestDialog();
        ((NumberPickerView) dialog.findViewById(R.id.npv_number1)).setValue(72);
        ((NumberPickerView) dialog.findViewById(R.id.npv_number2)).setValue(5);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The whole wheel at 72 and the second wheel at 5 combine to 72.5; the 0.01 tolerance
        // absorbs float rounding in the stored weight.
        assertEquals(72.5f, StepUtils.getWeight(activity), 0.01f);
        TextView value = Screens.row(list, activity.getString(R.string.weight)).findViewById(R.id.tv_value);
        assertEquals(StepUtils.getWeightText(activity), value.getText().toString());
    }

    @Test
    public void theWeightsUnitTurnsToKgAndBackAndTheWeightPickedBetweenIsStored() {
        SettingListActivity activity = profile();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        Screens.clickRow(list, activity.getString(R.string.weight));
        WeightPickerDialog dialog = (WeightPickerDialog) ShadowDialog.getLatestDialog();
        NumberPickerView whole = (NumberPickerView) dialog.findViewById(R.id.npv_number1);
        NumberPickerView unit = (NumberPickerView) dialog.findViewById(R.id.npv_number3);
        // 154.3 lbs is 70.0 kg; 71.0 kg is 156.5 lbs
        Screens.turn(unit, -1);
        // One step back on the unit wheel switches from pounds to kilograms and converts the shown
        // value rather than keeping the same number.
        assertEquals(70.0f, dialog.getWeightValue(), 0.01f);
        // One step up on the whole wheel makes 71.0 kg before the unit is turned back.
        Screens.turn(whole, 1);
        Screens.turn(unit, 1);
        assertEquals(156.5f, dialog.getWeightValue(), 0.01f);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Unit type 1 is the pounds setting the dialog ended on, and the stored weight keeps that
        // unit's number rather than the kilogram value.
        assertEquals(1, StepUtils.getUnitType(activity));
        assertEquals(156.5f, StepUtils.getWeight(activity), 0.01f);
    }

    @Test
    public void theUnitPickedChangesTheUnitAndTheRowsTexts() {
        SettingListActivity activity = profile();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        String before = StepUtils.getWeightText(activity);
        Screens.clickRow(list, activity.getString(R.string.unit_type));
        // 1 - x flips between unit types 0 and 1, so the test works whichever unit the first start
        // chose.
        int other = 1 - StepUtils.getUnitType(activity);
        Screens.pickDropDown(other);
        assertEquals(other, StepUtils.getUnitType(activity));
        TextView value = Screens.row(list, activity.getString(R.string.weight)).findViewById(R.id.tv_value);
        // The weight row must be re-rendered in the new unit, so its text differs from the text
        // captured before the switch.
        assertFalse(before.equals(value.getText().toString()));
        assertEquals(StepUtils.getWeightText(activity), value.getText().toString());
    }
}
