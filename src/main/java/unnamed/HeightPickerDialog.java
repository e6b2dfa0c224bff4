/*
 * Height picker built from three wheels. The first wheel holds the main number, the second holds
 * inches and is shown only in feet mode, and the third switches the unit. Every wheel change
 * recomputes heightValue. A unit change converts and clamps that value through
 * StepUtils.clampAndConvert before updateHeightDisplay rebuilds the ranges. In feet mode,
 * updateFeetRange narrows the inch wheel at both ends of the feet range. Callers read the result
 * through getFeetValue, getTotalValue and getUnitIndex.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import evveto.runningapp.runningtracker.R;

public final class HeightPickerDialog extends MaterialDialog {

    /**
     * Index 0 is the main number, 1 is the inch wheel and 2 is the unit wheel, where 0 means cm
     * and 1 means feet plus inches.
     */
    NumberPickerView[] pickers;

    TextView unitLabel;

    /**
     * Current height in the unit-wheel's units: the first wheel's number when the unit wheel reads
     * 0, and total inches when it reads 1.
     */
    float heightValue;

    /**
     * Chooses the bounds: 25 to 250 when true and 10 to 100 when false. The feet wheel likewise
     * spans 0 to 8 or 0 to 3.
     */
    boolean metric;

    private TextView feetLabel;

    private Context context;

    public HeightPickerDialog(Context context, MaterialDialog.Builder builder) {
        this(context, builder, true, true, 0.0F, StepUtils.getUnitKind(context));
    }

    public HeightPickerDialog(Context context, MaterialDialog.Builder builder, boolean showDescription,
                              boolean metric, float defaultHeight, int unit) {
        super(builder.customView(R.layout.dialog_height_picker, false));
        this.metric = metric;
        this.context = context;
        this.pickers = new NumberPickerView[3];
        this.pickers[0] = (NumberPickerView) this.findViewById(R.id.npv_number1);
        this.pickers[1] = (NumberPickerView) this.findViewById(R.id.npv_number2);
        this.pickers[2] = (NumberPickerView) this.findViewById(R.id.npv_number3);
        this.feetLabel = (TextView) this.findViewById(R.id.tv_text1);
        this.unitLabel = (TextView) this.findViewById(R.id.tv_text2);
        TextView contentText = (TextView) this.findViewById(R.id.tv_content);
        Typeface typeface = Typeface.create(context.getString(R.string.roboto_medium), 0);
        this.pickers[0].setContentTextTypeface(typeface);
        this.pickers[1].setContentTextTypeface(typeface);
        this.pickers[2].setContentTextTypeface(typeface);
        if (showDescription) {
            contentText.setText(this.context.getString(R.string.height_desc));
        } else {
            contentText.setVisibility(View.GONE);
        }

        this.feetLabel.setText("'");
        // The inch wheel starts at 0 to 11; updateFeetRange may narrow it later.
        setPickerRange(this.pickers[1], 0, 11);
        NumberPickerView unitPicker;
        (unitPicker = this.pickers[2]).setDisplayedValues(new String[]{
                this.context.getString(R.string.unit_cm),
                this.context.getString(R.string.unit_feet) + "+" +
                        this.context.getString(R.string.unit_inch)});
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(1);
        // The initial unit is set before the unit wheel's listener is attached, so no conversion
        // runs for it.
        setPickerValue(this.pickers[2], unit);
        this.pickers[0].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public final void onValueChange(NumberPickerView picker, int oldValue, int newValue) {
                if (HeightPickerDialog.this.pickers[2].getValue() == 0) {
                    // In unit 0 the first wheel holds the whole height, so its value is taken
                    // directly.
                    HeightPickerDialog.this.heightValue = (float) HeightPickerDialog.this.getFeetValue();
                } else {
                    // In feet mode the total is rebuilt and clamped, and then the inch range is
                    // adjusted in case the feet wheel has reached an end of its range.
                    HeightPickerDialog.this.heightValue = (float) HeightPickerDialog.this.getTotalValue();
                    int totalInches = (int) HeightPickerDialog.this.heightValue;
                    HeightPickerDialog.updateFeetRange(HeightPickerDialog.this, totalInches);
                }
            }
        });
        this.pickers[1].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public final void onValueChange(NumberPickerView picker, int oldValue, int newValue) {
                HeightPickerDialog dialog;
                int value;
                if (HeightPickerDialog.this.pickers[2].getValue() == 0) {
                    dialog = HeightPickerDialog.this;
                    value = HeightPickerDialog.this.getFeetValue();
                } else {
                    dialog = HeightPickerDialog.this;
                    value = HeightPickerDialog.this.getTotalValue();
                }

                dialog.heightValue = (float) value;
            }
        });
        this.pickers[2].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public final void onValueChange(NumberPickerView picker, int oldValue, int newValue) {
                // heightValue is still in the old unit at this point, so oldValue is passed as the
                // source unit before the display is rebuilt for newValue.
                HeightPickerDialog.this.heightValue = HeightPickerDialog.this.
                        clampHeight(HeightPickerDialog.this.heightValue, oldValue, true);
                HeightPickerDialog.this.updateHeightDisplay(newValue, HeightPickerDialog.this.
                        heightValue, true, HeightPickerDialog.this.metric);
                if (newValue == 1) {
                    HeightPickerDialog.updateFeetRange(HeightPickerDialog.this, (int) HeightPickerDialog.this.heightValue);
                }

            }
        });
        // The stored height is used only when both metric and showDescription are true; otherwise
        // the caller's defaultHeight is shown.
        if (metric && showDescription) {
            this.heightValue = StepUtils.getHeight(context);
        } else {
            this.heightValue = defaultHeight;
        }

        this.updateHeightDisplay(unit, this.heightValue, true, metric);
    }

    /**
     * Sets the first wheel's range for the unit and bounds, shows or hides the inch wheel and the
     * feet mark, and then spreads height over the wheels. For example, 70 in feet mode selects 5
     * feet and 10 inches, while in unit 0 a height of 300 is clamped to 250.
     */
    final void updateHeightDisplay(int unit, float height, boolean showUnitPicker, boolean metric) {
        TextView label;
        String text;
        if (unit != 0) {
            if (metric) {
                setPickerRange(this.pickers[0], 0, 8);
            } else {
                setPickerRange(this.pickers[0], 0, 3);
            }

            this.feetLabel.setVisibility(View.VISIBLE);
            this.pickers[1].setVisibility(View.VISIBLE);
            label = this.unitLabel;
            text = String.format("%s+%s",
                    context.getString(R.string.unit_feet),
                    context.getString(R.string.unit_inch));
        } else {
            NumberPickerView picker;
            int min;
            if (metric) {
                picker = this.pickers[0];
                min = 25;
                int max = 250;
                setPickerRange(picker, min, max);
            } else {
                picker = this.pickers[0];
                min = 10;
                setPickerRange(picker, min, 100);
            }

            this.feetLabel.setVisibility(View.GONE);
            this.pickers[1].setVisibility(View.GONE);
            label = this.unitLabel;
            text = context.getString(R.string.unit_cm);
        }

        label.setText(text);
        // When the unit wheel is visible, the unit text becomes "." and is hidden while still
        // keeping its space in the layout. Otherwise the text stays visible and the wheel is
        // removed.
        if (showUnitPicker) {
            this.unitLabel.setText(".");
            this.unitLabel.setVisibility(View.INVISIBLE);
            this.pickers[2].setVisibility(View.VISIBLE);
        } else {
            this.unitLabel.setVisibility(View.VISIBLE);
            this.pickers[2].setVisibility(View.GONE);
        }

        NumberPickerView valuePicker;
        int value;
        if (unit != 0) {
            setPickerValue(this.pickers[0], (int) height / 12);
            valuePicker = this.pickers[1];
            value = (int) height % 12;
        } else {
            valuePicker = this.pickers[0];
            value = (int) height;
        }

        setPickerValue(valuePicker, value);
    }

    /**
     * Clamps into the picker's current range, so an out-of-range value selects the nearest end.
     */
    static void setPickerValue(NumberPickerView picker, int value) {
        int min = picker.getMinValue();
        int max = picker.getMaxValue();
        if (value < min) {
            picker.setValue(min);
        } else if (value > max) {
            picker.setValue(max);
        } else {
            picker.setValue(value);
        }
    }

    /**
     * Labels are the index plus min, so min 10 and max 100 give 91 labels from "10" to "100". The
     * range is collapsed to 0..0 before the labels are swapped, and only then widened to min..max.
     */
    static void setPickerRange(NumberPickerView picker, int min, int max) {
        String[] values = new String[max - min + 1];
        for (int index = 0; index < values.length; ++index) {
            values[index] = String.valueOf(index + min);
        }
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setDisplayedValues(values);
        picker.setMinValue(min);
        picker.setMaxValue(max);
    }

    private float clampHeight(float height, int unit, boolean toInches) {
        int min;
        int max;
        if (this.metric) {
            min = 25;
            max = 250;
        } else {
            min = 10;
            max = 100;
        }

        return StepUtils.clampAndConvert(height, unit, toInches, min, max);
    }

    /**
     * The second argument is a total in inches, divided by 12 to get the feet part. For example,
     * 70 gives 5 feet; away from both ends of the feet wheel, the inch range is 0 to 11 with 10
     * selected.
     */
    static void updateFeetRange(HeightPickerDialog dialog, int feet) {
        int feetPart;
        // At either end of the feet range only part of the inch range is allowed
        if (dialog.pickers[0].getMaxValue() == (feetPart = feet / 12)) {
            int maxInch = (int) dialog.clampHeight(350, 0, true) % 12;
            setPickerRange(dialog.pickers[1], 0, maxInch);
        } else {
            if (dialog.pickers[0].getMinValue() == feetPart) {
                int minInch = (int) dialog.clampHeight(0, 0, true) % 12;
                setPickerRange(dialog.pickers[1], minInch, 11);
            } else {
                setPickerRange(dialog.pickers[1], 0, 11);
            }
        }

        setPickerValue(dialog.pickers[1], feet % 12);
    }

    /**
     * Returns the first wheel's raw value, which in unit 0 is the whole height rather than feet.
     */
    public final int getFeetValue() {
        return this.pickers[0].getValue();
    }

    /**
     * Feet times 12 plus inches, so 5 and 10 give 70; the total then passes through clampHeight
     * with unit 1.
     */
    public final int getTotalValue() {
        return (int) this.clampHeight(this.pickers[0].getValue()
                * 12 + this.pickers[1].getValue(), 1, false);
    }

    public final int getUnitIndex() {
        return this.pickers[2].getValue();
    }
}
