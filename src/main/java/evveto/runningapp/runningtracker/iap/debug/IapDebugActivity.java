/*
 * Debug screen that edits the stored subscription and trial state directly. Each control writes
 * through TrialState or DebugConfig as soon as it changes and confirms with a toast. The two
 * switches start from the current stored values, so reopening the screen shows what was saved.
 */
package evveto.runningapp.runningtracker.iap.debug;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import evveto.runningapp.runningtracker.R;

import unnamed.BaseActivity;
import unnamed.DebugConfig;
import unnamed.TrialState;
import android.support.v4.content.LocalBroadcastManager;

public class IapDebugActivity extends BaseActivity{

    @Override
    public final String getScreenName() {
        return "IapDebugActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap_debug);
        Switch subscribeDebugSwitch = (Switch) findViewById(R.id.subscribe_debug_switch);

        // The first switch mirrors the global debug flag; its listener is attached after
        // setChecked, so setting the initial value triggers no write.
        boolean debugEnabled = DebugConfig.debugEnabled;
        subscribeDebugSwitch.setChecked(debugEnabled);
        subscribeDebugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning debug off also resets the subscribe type and posts the new-record action
                // through LocalBroadcastManager. This happens before the flag is written.
                if (!isChecked) {
                    // 关闭debug，一起重置订阅状态为未订阅
                    TrialState trialState = TrialState.getInstance(IapDebugActivity.this);
                    trialState.resetSubscribeType(IapDebugActivity.this);
                    LocalBroadcastManager.getInstance(IapDebugActivity.this).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_NEW_RECORD"));
                }
                // Written for both on and off, after any reset above.
                DebugConfig.setDebugFlag(IapDebugActivity.this, isChecked);
                Toast.makeText(IapDebugActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
            }
        });

        Switch outTimeSwitch = (Switch) findViewById(R.id.out_time_switch);
        TrialState trialState = TrialState.getInstance(this);
        // The second switch shows whether the premium prompt is currently due, but toggling it
        // changes the stored install time rather than that result directly.
        boolean outTime = trialState.shouldShowPremium(this);
        outTimeSwitch.setChecked(outTime);
        outTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrialState trialState;
                long currentTime;
                if (isChecked) {
                    trialState = TrialState.getInstance(IapDebugActivity.this);
                    // When checked, the install time is moved back by a fixed 691200000 ms; when
                    // unchecked, it is set to now. The two branches differ only in this offset.
                    currentTime = System.currentTimeMillis() - 691200000L;
                } else {
                    trialState = TrialState.getInstance(IapDebugActivity.this);
                    currentTime = System.currentTimeMillis();
                }
                trialState.setAppInstallTime(IapDebugActivity.this, currentTime);
                Toast.makeText(IapDebugActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
            }
        });

        // Declared final so the click listener below can read it.
        final EditText exerciseCountInput = (EditText) findViewById(R.id.set_exercise_count_et);
        findViewById(R.id.set_exercise_count_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String countStr = exerciseCountInput.getText().toString();
                // Empty input does nothing: no write and no toast.
                if(!TextUtils.isEmpty(countStr)) {
                    int count = 0;
                    try {
                        // Non-numeric or out-of-int-range text throws, so the field is reset to
                        // "0" and count stays 0. That 0 is still stored below.
                        count = Integer.valueOf(countStr);
                    } catch (Exception exception) {
                        exerciseCountInput.setText("0");
                    }
                    TrialState.getInstance(IapDebugActivity.this).setFinishExerciseCount(IapDebugActivity.this, count);
                    Toast.makeText(IapDebugActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
