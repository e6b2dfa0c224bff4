/*
 * Shows the user's stored height and weight and lets each be edited through a picker dialog.
 * onCreateView binds the views and gives each row a click handler that builds a dialog with an OK
 * button through FeedbackHelper. The dialog's positive callback reads the picked value and unit,
 * stores them through StepUtils, then calls updateValues so the row text matches what was saved.
 * onAttach applies the locale before any view is inflated, so the labels and formatted values
 * follow it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import evveto.runningapp.runningtracker.R;

public final class GuideMyProfileFragment extends Fragment {
    
    
    /**
     * The two layouts are the tap targets and the two text views show the values; all four are
     * assigned only in onCreateView.
     */
    private RelativeLayout heightLayout;
    private TextView heightValue;
    private RelativeLayout weightLayout;
    private TextView weightValue;
    
    /**
     * Arguments are left empty. The fragment reads all values from StepUtils.
     */
    public static GuideMyProfileFragment newInstance() {
        Bundle args = new Bundle();
        GuideMyProfileFragment fragment = new GuideMyProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Writes the formatted height and weight from StepUtils into the text views, so it must not
     * run before onCreateView has assigned them; when the fragment is not attached, getContext
     * returns null and nothing is updated.
     */
    void updateValues() {
        final Context context = getContext();
        if (context != null) {
            // Init height value
            heightValue.setText(StepUtils.getHeightText(context));
            // Init weight value
            weightValue.setText(StepUtils.getWeightText(context));
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_guide_my_profile, container, false);
        heightLayout = (RelativeLayout) root.findViewById(R.id.height_layout);
        heightValue = (TextView) root.findViewById(R.id.height_value);
        weightLayout = (RelativeLayout) root.findViewById(R.id.weight_layout);
        weightValue = (TextView) root.findViewById(R.id.weight_value);
        
        // Each tap creates a new builder and dialog, so no dialog state carries over between taps.
        heightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = FeedbackHelper.createDialogBuilder(v.getContext())
                        .positiveText(R.string.btn_confirm_ok);
                builder.title(R.string.height)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog customDialog, DialogAction which) {
                                // The cast relies on this builder being used only by the
                                // HeightPickerDialog created below, so the callback receives that
                                // dialog.
                                HeightPickerDialog dialog = (HeightPickerDialog) customDialog;
                                int unit = dialog.getUnitIndex();
                                // Unit index 0 saves the cm value. Any other unit saves the
                                // total inches.
                                float value = unit != 0
                                        ? dialog.getTotalValue()
                                        : dialog.getFeetValue();
                                // Refreshing right after the save keeps the row text in step with
                                // the stored height.
                                StepUtils.saveHeightAndUnit(dialog.getContext(), value, unit, false);
                                updateValues();
                            }
                        });
                new HeightPickerDialog(v.getContext(), builder).show();
            }
        });
        
        weightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = FeedbackHelper.createDialogBuilder(v.getContext())
                        .positiveText(R.string.btn_confirm_ok);
                builder.title(R.string.weight)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog customDialog, DialogAction which) {
                                // As with height, the cast holds because this builder is passed
                                // only to the WeightPickerDialog below.
                                WeightPickerDialog dialog = (WeightPickerDialog) customDialog;
                                float value = dialog.getWeightValue();
                                int unit = dialog.getWeightUnit();
                                StepUtils.saveWeightAndUnit(dialog.getContext(), value, unit, false);
                                updateValues();
                            }
                        });
                new WeightPickerDialog(v.getContext(), builder).show();
            }
        });
        // Fills the values on creation; after that the rows refresh only after a confirmed save.
        updateValues();
        return root;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The locale is applied on attach, which comes before onCreateView, so the text inflated
        // there uses it.
        LocaleUtils.applyLocale(context);
    }
}
