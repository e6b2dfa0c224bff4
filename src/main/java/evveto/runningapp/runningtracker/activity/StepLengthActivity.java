/*
 * Lets the user edit a stride length and a height in one unit chosen through picker dialogs, and
 * either derive the stride from the height or set it by hand. onCreate loads the stored stride,
 * unit, height and auto flag and snapshots them. Clicks go through onClick to the pickers, the
 * plus and minus buttons and the switch, which update the fields and redraw the two texts. Leaving
 * by back or the home arrow compares the fields with the snapshot and offers to save; saveSettings
 * stores the values, sends a local broadcast and closes the screen.
 */
package evveto.runningapp.runningtracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import evveto.runningapp.runningtracker.R;

import android.support.v7.app.ActionBar;
import unnamed.BaseActivity;
import unnamed.FeedbackHelper;
import unnamed.HeightPickerDialog;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.SampledEventLogger;
import unnamed.StepUtils;

public class StepLengthActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView heightText;
    private TextView stepLengthText;
    TextView confirmButton;
    private ImageView increaseButton, decreaseButton;
    SwitchCompat strideSwitch;
    float stepLength;
    float height;
    /**
     * originalHeight, originalStepLength and originalUnit hold the values read in onCreate;
     * checkUnsavedChanges compares the live fields with them, and the stride picker compares
     * against originalStepLength.
     */
    private float originalHeight;
    float originalStepLength;
    int originalUnit;
    /**
     * Unit index returned by the picker dialogs; it is passed to formatHeight for display and to
     * clampAndConvert when values are checked or converted.
     */
    int unit;
    /**
     * Stored auto-stride flag, true when nothing was stored; the switch state is compared with it
     * to detect an unsaved toggle.
     */
    private boolean strideFromHeight = false;
    private ActionBar actionBar;

    /**
     * Set when a height is picked, or when the stride picker changes the unit and the height is
     * converted; only then does saveSettings store the height.
     */
    boolean heightChanged = false;
    /**
     * Kept so that checkUnsavedChanges does not build a second prompt while one is still showing.
     */
    private MaterialDialog unsavedDialog = null;
    @Override
    public final boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Moves the stride by change only when the result passes isValidStepLength, which otherwise
     * flashes the alert and leaves the value alone. A hand edit turns the switch off, so later
     * height or switch events no longer recompute the stride.
     */
    private void adjustStepLength(int change) {
        if (! isValidStepLength(stepLength + change, unit)) {
            return;
        }

        stepLength += change;
        setStepLengthText(StepUtils.formatHeight(this, stepLength, unit));

        if (strideSwitch.isChecked())
            strideSwitch.setChecked(false);

        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Enlarges the first one or two digit runs, plus the character after each, by 1.625, by
     * splitting on digit runs and finding the text between them. For "70 cm" the split gives ["",
     * " cm"], afterFirst is 2 and the span covers 0 to 3, "70 ". For "2 ft 4 in" it gives ["", "
     * ft ", " in"], so the spans cover "2 " (0 to 2) and "4 " (5 to 7). Any other piece count,
     * such as text with no digits, is shown without spans.
     */
    private void setStepLengthText(String stepLengthStr) {
        SpannableString ss = new SpannableString(stepLengthStr);

        String[] tmp = stepLengthStr.split("\\d+");
        switch (tmp.length) {
        case 2:
            int afterFirst = stepLengthStr.indexOf(tmp[1]);
            ss.setSpan(new RelativeSizeSpan(1.625f), 0, afterFirst + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            break;
        case 3:
            afterFirst = stepLengthStr.indexOf(tmp[1]);
            int afterSecond = stepLengthStr.indexOf(tmp[2]);
            ss.setSpan(new RelativeSizeSpan(1.625f), 0, afterFirst + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(1.625f), afterFirst + tmp[1].length(), afterSecond + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            break;
        default:
            break;
        }

        stepLengthText.setText(ss);
    }

    /**
     * Rounds length to a whole number and accepts it only if clampAndConvert, with the flag false
     * and bounds 10 and 100 in the given unit, returns that same number. Example: 70.4 + 1 rounds
     * to 71 and passes only if clampAndConvert returns 71. On rejection strideAlert is shown and a
     * hide is posted for 2000 ms later, so each rejection schedules its own hide.
     */
    private boolean isValidStepLength(float length, int unit) {
        length = Math.round(length);
        float lengthConverted = StepUtils.clampAndConvert(length, unit, false, 10, 100);
        if (length == lengthConverted) {
            return true;
        } else {
            strideAlert.setVisibility(View.VISIBLE);
            strideAlert.postDelayed(new Runnable() {
                @Override
                public void run() {
                    strideAlert.setVisibility(View.INVISIBLE);
                }
            }, 2000);
            return false;
        }
    }

    /**
     * Puts the height text, with spaces removed, into the step_length_calc_by string and styles
     * that inserted text with an underline, a fixed color and 1.25 size. The position comes from
     * indexOf on the finished formula, so the first match is the one styled.
     */
    final void showCalcFormula(String height) {
        String formula = getString(R.string.step_length_calc_by, height.replaceAll(" ", ""));

        SpannableString ss = new SpannableString(formula);

        int startIndex = formula.indexOf(height.replaceAll(" ", ""));
        int endIndex = startIndex + height.replaceAll(" ", "").length();

// UnderlineSpan设置下划线
        UnderlineSpan uLine = new UnderlineSpan();
        ss.setSpan(uLine, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan fColor = new ForegroundColorSpan(0xFF0B6CD5);
        ss.setSpan(fColor, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.25f); // float值是字体大小翻倍的值
        ss.setSpan(sizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        heightText.setText(ss);
    }

    /**
     * Stores the auto flag and the stride with its unit, stores the height only when
     * heightChanged, logs sampled events, sends the local broadcast and finishes. Logged values
     * pass through unchanged when unit is 0, otherwise they are multiplied by 0.3937 and rounded,
     * so 170 becomes 67; both are truncated to long.
     */
    private void saveSettings() {
        float unitH;
        float unitStepLength;
        if (unit == 0) {
            unitH = height;
            unitStepLength = stepLength;
        } else {
            unitH = Math.round(height * 0.3937f);
            unitStepLength = Math.round(stepLength * 0.3937f);
        }

        boolean isStrideAuto = strideSwitch.isChecked();

        StepUtils.putBooleanSafe(this, "key_stride_from_height", isStrideAuto);
        // The stride is stored as shown in the current unit, not the converted value used only for
        // logging.
        StepUtils.saveStrideAndUnit(this, stepLength, unit);

        SampledEventLogger.logEventSample1(this, "\u7528\u6237\u7edf\u8ba1", isStrideAuto ? "\u81ea\u52a8\u6b65\u957f" : "\u8bbe\u7f6e\u6b65\u957f", "", (long)unitStepLength);

        if (heightChanged) {
            StepUtils.saveHeightAndUnit(this, height, unit, true);
            SampledEventLogger.logEventSample1(this, "\u7528\u6237\u7edf\u8ba1", "\u8bbe\u7f6e\u8eab\u9ad8", "", (long)unitH);
        }
        // Local receivers registered for this action are notified before the screen closes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        finish();
    }

    /**
     * Returns false, after logging, when height, stride, unit and the auto flag all equal their
     * snapshots, and callers then close the screen themselves. Otherwise it shows a save prompt,
     * unless one is already showing, and returns true so callers stay open; saving or discarding
     * from the prompt finishes the screen. The switch is read only when it exists, else the stored
     * flag is used.
     */
    private boolean checkUnsavedChanges() {
        boolean isStrideAuto = strideFromHeight;
        if (strideSwitch != null)
            isStrideAuto = strideSwitch.isChecked();

        if (originalHeight == height && originalStepLength == stepLength && originalUnit == unit && strideFromHeight == isStrideAuto) {
            SampledEventLogger.logEventSample1(this, "\u7528\u6237\u7edf\u8ba1", "\u6b65\u957f\u754c\u9762", "\u672a\u4fee\u6539\u8fd4\u56de", null);
            return false;
        }

        if (unsavedDialog == null || !unsavedDialog.isShowing()) {
            unsavedDialog = FeedbackHelper.createDialogBuilder(StepLengthActivity.this)
                    .content(R.string.save_changes)
                    .positiveText(R.string.btn_confirm_save)
                    .negativeText(R.string.btn_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            saveSettings();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            SampledEventLogger.logEventSample1(StepLengthActivity.this, "\u7528\u6237\u7edf\u8ba1", "\u6b65\u957f\u754c\u9762", "\u653e\u5f03\u4fee\u6539", null);
                            finish();
                        }
                    }).build();
            unsavedDialog.show();
        }

        return true;
    }

    /**
     * Handles every view registered in onCreate, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the picker on the height in the current unit. On confirm the picked unit
            // replaces unit, and the value comes from getTotalValue or getFeetValue depending on
            // whether unit is 0. In auto mode the stride is recomputed from the new height;
            // otherwise a unit change converts the stride from oldUnit within bounds 10 to 100, so
            // both values are shown in the same unit.
            case R.id.tv_height_info: {
                MaterialDialog.Builder confirmOkBuilder = FeedbackHelper.createDialogBuilder(this)
                        .positiveText(R.string.btn_confirm_ok)
                        .negativeText(R.string.btn_cancel);
                confirmOkBuilder.title(R.string.height).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        int oldUnit = unit;
                        HeightPickerDialog heightPickerDialog = (HeightPickerDialog) dialog;
                        unit = heightPickerDialog.getUnitIndex();
                        height = (unit != 0 ? heightPickerDialog.getTotalValue() : heightPickerDialog.getFeetValue());
                        showCalcFormula(StepUtils.formatHeight(dialog.getContext(), height, unit));
                        heightChanged = true;
                        confirmButton.setVisibility(View.VISIBLE);
                        if (strideSwitch.isChecked()) {
                            stepLength = StepUtils.calcStepLength(dialog.getContext(), height);
                            setStepLengthText(StepUtils.formatHeight(dialog.getContext(), stepLength, unit));
                        } else if (oldUnit != unit) {
                            stepLength = StepUtils.clampAndConvert(stepLength, oldUnit, true, 10, 100);
                            setStepLengthText(StepUtils.formatHeight(dialog.getContext(), stepLength, unit));
                        }
                    }
                });
                HeightPickerDialog heightPickerDialog = new HeightPickerDialog(this, confirmOkBuilder, false, true, height, unit);
                heightPickerDialog.show();
            }
            break;

            // Opens the same picker on the stride; it differs from the height picker in the fourth
            // constructor argument and the starting value. needCheck compares the picked stride
            // with the stored one directly when the unit is unchanged, or after clampAndConvert
            // when the unit changed, and only a real difference turns the auto switch off.
            case R.id.tv_step_length: {
                MaterialDialog.Builder confirmOkBuilder = FeedbackHelper.createDialogBuilder(this)
                        .positiveText(R.string.btn_confirm_ok)
                        .negativeText(R.string.btn_cancel);
                confirmOkBuilder.title(R.string.step_length_ins_title).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        int oldUnit = unit;
                        HeightPickerDialog heightPickerDialog = (HeightPickerDialog) dialog;
                        unit = heightPickerDialog.getUnitIndex();
                        stepLength = (unit != 0 ? heightPickerDialog.getTotalValue() : heightPickerDialog.getFeetValue());
                        setStepLengthText(StepUtils.formatHeight(dialog.getContext(), stepLength, unit));
                        confirmButton.setVisibility(View.VISIBLE);
                        boolean needCheck = false;
                        if (unit == originalUnit) {
                            needCheck = (stepLength != originalStepLength);
                        } else {
                            needCheck = (StepUtils.clampAndConvert(stepLength, unit, true, 10, 100) != originalStepLength);
                        }

                        if (needCheck && strideSwitch.isChecked())
                            strideSwitch.setChecked(false);

                        // A unit change is applied to the height too, converted from oldUnit
                        // within 25 to 250, and counts as a height change so saveSettings stores
                        // it in the new unit.
                        if (oldUnit != unit) {
                            heightChanged = true;
                            height = StepUtils.clampAndConvert(height, oldUnit, true, 25, 250);
                            showCalcFormula(StepUtils.formatHeight(dialog.getContext(), height, unit));
                        }
                    }
                });
                HeightPickerDialog heightPickerDialog = new HeightPickerDialog(this, confirmOkBuilder, false, false, stepLength, unit);
                heightPickerDialog.show();
            }
            break;
            // The click arrives after the switch has toggled, so isChecked is the new state:
            // turning it on recomputes the stride from height, turning it off keeps the current
            // stride.
            case R.id.sc_button:
                if (strideSwitch.isChecked()) {
                    stepLength = StepUtils.calcStepLength(this, height);
                    setStepLengthText(StepUtils.formatHeight(this, stepLength, unit));
                }
                confirmButton.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_step_length_increase:
                adjustStepLength(1);
                break;
            case R.id.iv_step_length_decrease:
                adjustStepLength(-1);
                break;
            // Saves and closes without the unsaved-changes prompt.
            case R.id.tv_confirm_button:
                saveSettings();
                break;
            default:break;
        }
    }

    /**
     * Assigned in onCreate before any click can reach isValidStepLength.
     */
    private View strideAlert; // 提示步长过长或过短

    /**
     * Binds views, sets the toolbar with an uppercase title and back arrow, registers this
     * activity for clicks, then loads stride, unit, height and the auto flag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_length);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        heightText = (TextView) findViewById(R.id.tv_height_info);
        stepLengthText = (TextView) findViewById(R.id.tv_step_length);
        confirmButton = (TextView) findViewById(R.id.tv_confirm_button);
        increaseButton = (ImageView) findViewById(R.id.iv_step_length_increase);
        decreaseButton = (ImageView) findViewById(R.id.iv_step_length_decrease);
        strideSwitch = (SwitchCompat) findViewById(R.id.sc_button);
        strideAlert = findViewById(R.id.ll_stride_not_reasonable_alert);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(StepUtils.buildTypefaceSpan(getString(R.string.step_length_ins_title).toUpperCase(), getString(R.string.roboto_regular)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        heightText.setOnClickListener(this);
        stepLengthText.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
        strideSwitch.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        stepLength = StepUtils.getStride(this);
        unit = StepUtils.getUnitKind(this);
        setStepLengthText(StepUtils.formatHeight(this, stepLength, unit));

        height = StepUtils.getHeight(this);
        showCalcFormula(StepUtils.formatHeight(this, height, unit));
        strideFromHeight = StepUtils.getBooleanSafe(this, "key_stride_from_height", true);
        // Taken after loading, so checkUnsavedChanges reports no change until the user edits
        // something.
        originalUnit = unit;
        originalStepLength = stepLength;
        originalHeight = height;
        // Set in code, which does not fire the click listener, so opening the screen does not
        // recompute the stored stride.
        strideSwitch.setChecked(strideFromHeight);
    }

    @Override
    public final String getPageName() {
        return "\u6b65\u957f\u9875\u9762";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if(!checkUnsavedChanges()){
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        if(!checkUnsavedChanges()){
            super.onBackPressed();
        }
    }
}
