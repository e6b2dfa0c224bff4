package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import com.afollestad.materialdialogs.MaterialDialog;

import evveto.runningapp.runningtracker.R;

/**
 * The weight picker, on the same layout as HeightPickerDialog. Three wheels: pickers[0] shows the
 * whole kg or lbs, pickers[1] the tenths, and pickers[2] holds the unit (0 kg, 1 lbs).
 * weightValue holds the weight in the unit on pickers[2].
 */
public final class WeightPickerDialog extends MaterialDialog {

    NumberPickerView[] pickers;

    float weightValue;

    public WeightPickerDialog(Context context, MaterialDialog.Builder builder) {
        super(builder.customView(R.layout.dialog_height_picker, false));
        this.pickers = new NumberPickerView[3];
        this.pickers[0] = (NumberPickerView) this.findViewById(R.id.npv_number1);
        this.pickers[1] = (NumberPickerView) this.findViewById(R.id.npv_number2);
        this.pickers[2] = (NumberPickerView) this.findViewById(R.id.npv_number3);
        TextView pointLabel = (TextView) this.findViewById(R.id.tv_text1);
        TextView unitLabel = (TextView) this.findViewById(R.id.tv_text2);
        TextView contentText = (TextView) this.findViewById(R.id.tv_content);
        Typeface typeface = Typeface.create(context.getString(R.string.roboto_medium), 0);
        this.pickers[0].setContentTextTypeface(typeface);
        this.pickers[1].setContentTextTypeface(typeface);
        this.pickers[2].setContentTextTypeface(typeface);
        contentText.setText(context.getString(R.string.weight_desc));
        pointLabel.setText(".");
        pointLabel.setVisibility(View.VISIBLE);
        this.pickers[1].setVisibility(View.VISIBLE);
        // The unit is picked on pickers[2], so the unit label only keeps its space in the layout.
        unitLabel.setVisibility(View.INVISIBLE);
        this.pickers[2].setVisibility(View.VISIBLE);
        HeightPickerDialog.setPickerRange(this.pickers[1], 0, 9);
        NumberPickerView unitPicker = this.pickers[2];
        unitPicker.setDisplayedValues(new String[]{
                context.getString(R.string.unit_kg),
                context.getString(R.string.unit_lbs)});
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(1);
        int unit = StepUtils.getUnitKind(context);
        HeightPickerDialog.setPickerValue(unitPicker, unit);
        NumberPickerView.OnValueChangeListener valueListener = new NumberPickerView.OnValueChangeListener() {
            @Override
            public final void onValueChange(NumberPickerView picker, int oldValue, int newValue) {
                WeightPickerDialog.this.weightValue = WeightPickerDialog.this.getWeightValue();
            }
        };
        this.pickers[0].setOnValueChangedListener(valueListener);
        this.pickers[1].setOnValueChangedListener(valueListener);
        this.pickers[2].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public final void onValueChange(NumberPickerView picker, int oldValue, int newValue) {
                // The weight is converted from the old unit to the new one, 70 kg giving 154.3 lbs.
                float weight = WeightPickerDialog.this.weightValue;
                if (oldValue == 0 && newValue != 0) {
                    weight *= 2.2046F;
                } else if (oldValue != 0 && newValue == 0) {
                    weight /= 2.2046F;
                }
                WeightPickerDialog.this.updateWeightDisplay(newValue, weight);
            }
        });
        // StepUtils gives the saved weight in the saved unit.
        this.updateWeightDisplay(unit, StepUtils.getWeight(context));
    }

    /**
     * The whole part runs 15–300 in kg and 33–663 in lbs, the range StepUtils keeps the weight in.
     * The weight is rounded to one decimal, and a weight out of range snaps to the nearer end.
     */
    final void updateWeightDisplay(int unit, float weight) {
        if (unit != 0) {
            HeightPickerDialog.setPickerRange(this.pickers[0], 33, 663);
        } else {
            HeightPickerDialog.setPickerRange(this.pickers[0], 15, 300);
        }
        int tenths = Math.round(weight * 10.0F);
        HeightPickerDialog.setPickerValue(this.pickers[0], tenths / 10);
        HeightPickerDialog.setPickerValue(this.pickers[1], tenths % 10);
        this.weightValue = this.getWeightValue();
    }

    /**
     * In the unit of getWeightUnit: 70 and 3 give 70.3.
     */
    public final float getWeightValue() {
        return CalorieCalculator.roundToTenth(this.pickers[0].getValue() + this.pickers[1].getValue() / 10.0F);
    }

    public final int getWeightUnit() {
        return this.pickers[2].getValue();
    }
}
