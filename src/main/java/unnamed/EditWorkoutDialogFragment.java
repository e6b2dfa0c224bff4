/*
 * Dialog fragment for editing a workout's distance and calories, seeded from the arguments that
 * newInstance writes and from the stored unit setting. Tapping the other unit converts the typed
 * distance in place and repaints the highlights. Save closes the dialog, parses both fields and
 * passes the values with the unit index to saveListener. That listener is cleared in
 * onDestroyView.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import evveto.runningapp.runningtracker.R;

public final class EditWorkoutDialogFragment extends DialogFragment implements View.OnClickListener {
    private EditText distanceInput;
    private EditText caloriesInput;
    private TextView mileUnitText;
    private TextView kmUnitText;
    private Button saveButton;
    private Button cancelButton;
    private float distance;
    private float calories;
    /**
     * Going by the conversions in onClick, 0 selects kilometres and 1 selects miles: picking miles
     * multiplies the distance by 0.62137.
     */
    private int unitIndex;

    /**
     * Paints the selected unit red_ff5e62 and the other one wp_grey_1. Any index other than 0 or 1
     * leaves both backgrounds as they were.
     */
    private void updateUnitHighlight() {
        switch (unitIndex) {
            case 0:
                mileUnitText.setBackgroundResource(R.color.wp_grey_1);
                kmUnitText.setBackgroundResource(R.color.red_ff5e62);
                break;
            case 1:
                mileUnitText.setBackgroundResource(R.color.red_ff5e62);
                kmUnitText.setBackgroundResource(R.color.wp_grey_1);
                break;
        }

    }

    /**
     * Empty or non-numeric text yields 0, so saving and switching units do not throw on bad input.
     */
    private static float parseInput(EditText input) {
        float value = 0.0F;

        try {
            value = Float.parseFloat(input.getText().toString());
        } catch (Exception e) {
            // an unparsable entry counts as zero
        }

        return value;
    }

    /**
     * The values go into the argument Bundle so they survive the fragment being recreated;
     * onCreateView reads them back with 0 as the default.
     */
    public static EditWorkoutDialogFragment newInstance(float distance, float calories) {
        Bundle args = new Bundle();
        args.putFloat("ARG_DISTANCE", distance);
        args.putFloat("ARG_CALORIES", calories);
        EditWorkoutDialogFragment fragment = new EditWorkoutDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public and set by the caller after creation; while it is null, saved values are dropped.
     */
    public EditWorkoutDialogFragment.SaveListener saveListener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_workout, (ViewGroup) null);
        this.distanceInput = (EditText) view.findViewById(R.id.et_distance);
        this.caloriesInput = (EditText) view.findViewById(R.id.et_calories);
        this.mileUnitText = (TextView) view.findViewById(R.id.tv_distance_unit_mile);
        this.kmUnitText = (TextView) view.findViewById(R.id.tv_distance_unit_km);
        this.saveButton = (Button) view.findViewById(R.id.btn_save);
        this.cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        // Without arguments, both fields start at 0.
        if (this.getArguments() != null) {
            this.distance = this.getArguments().getFloat("ARG_DISTANCE", 0.0F);
            this.calories = this.getArguments().getFloat("ARG_CALORIES", 0.0F);
        }

        // The stored unit setting decides the starting highlight; the prefilled distance is shown
        // as passed in, with no conversion.
        this.unitIndex = StepUtils.getUnitType(this.getContext());
        this.distanceInput.setText(String.valueOf(this.distance));
        this.caloriesInput.setText(String.valueOf(this.calories));
        this.updateUnitHighlight();
        this.mileUnitText.setOnClickListener(this);
        this.kmUnitText.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        Window window;
        if ((window = this.getDialog().getWindow()) != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            // Feature 1 is Window.FEATURE_NO_TITLE, which removes the dialog's title bar.
            window.requestFeature(1);
        }

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.saveListener = null;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        float distanceValue;
        float caloriesValue;
        if (id == R.id.btn_save) {
            // Dismissing first does not lose the input, because the EditText references are still
            // read right after.
            this.dismiss();
            distanceValue = parseInput(this.distanceInput);
            caloriesValue = parseInput(this.caloriesInput);
            if (this.saveListener != null) {
                // The unit index tells the listener which unit the distance is in.
                this.saveListener.onSave(distanceValue, caloriesValue, this.unitIndex);
            }

        } else {
            if (view.getId() == R.id.btn_cancel) {
                this.dismiss();
                if (this.saveListener != null) {
                    return;
                }
            } else {
                if (view.getId() == R.id.tv_distance_unit_mile) {
                    // Tapping the unit that is already selected does nothing, so the value is
                    // never converted twice.
                    if (this.unitIndex != 1) {
                        this.unitIndex = 1;
                        // Kilometres to miles: 10 km becomes 10 × 0.62137 = 6.2137 before
                        // WorkOutUtils.formatDistance renders it.
                        distanceValue = parseInput(this.distanceInput) * 0.62137F;
                        this.distanceInput.setText(WorkOutUtils.formatDistance(distanceValue));
                        this.updateUnitHighlight();
                    }
                } else if (view.getId() == R.id.tv_distance_unit_km) {
                    if (this.unitIndex != 0) {
                        this.unitIndex = 0;
                        // Miles to kilometres divides by the same factor, so 6.2137 miles returns
                        // to about 10 km.
                        distanceValue = parseInput(this.distanceInput) / 0.62137F;
                        this.distanceInput.setText(WorkOutUtils.formatDistance(distanceValue));
                        this.updateUnitHighlight();
                    }
                }

            }
        }
    }

    public interface SaveListener {
        void onSave(float distance, float calories, int unit);
    }
}
