/*
 * Asks whether to resume a workout session saved through DateHelper. onCreate loads the session
 * and its WorkoutRecord, finishes at once if either is missing, and keeps the record's values in
 * fields for the two buttons. The yes button resumes the workout. The no button closes the workout
 * out: it either shows the share screen or saves an empty workout, then calls
 * DateHelper.clearWorkoutDone.
 */
package evveto.runningapp.runningtracker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import evveto.runningapp.runningtracker.R;

import unnamed.BaseActivity;
import unnamed.SampledEventLogger;
import unnamed.TrialState;
import unnamed.WorkOutUtils;
import unnamed.DateHelper;
import unnamed.WorkoutRecord;
import unnamed.WorkoutRepository;

public class ContinueWorkoutActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView descView;
    private TextView quitButton;
    private TextView cancelButton;

    private int workoutDuration;
    private int workoutCalories;
    private int workoutSteps;
    private float workoutDistance;
    private long workoutTimestamp;

    @Override
    public final String getPageName() {
        return "继续Workout界面";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_workout);

        // info[0] is the id used to look up the record; a null array and an unknown id both lead
        // to finish().
        long[] info = DateHelper.loadWorkoutSession(this);
        boolean loaded = false;
        if (info != null) {
            WorkoutRecord record = WorkoutRepository.findWorkout(this, info[0]);
            if (record != null) {
                // The record's year, week, dayOfWeek and startTime are copied as they are and
                // passed on unchanged; workoutDistance holds getDuration() and only selects the
                // branch on cancel.
                workoutDuration = record.year;
                workoutCalories = record.week;
                workoutSteps = record.dayOfWeek;
                workoutTimestamp = record.startTime;
                workoutDistance = record.getDuration();
                loaded = true;
            }
        }

        if (!loaded) {
            finish();
            return;
        }

        titleView = (TextView) findViewById(R.id.tv_quit_title);
        descView = (TextView) findViewById(R.id.tv_quit_desc);
        quitButton = (TextView) findViewById(R.id.tv_quit);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        quitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        WorkOutUtils.applyTypeface(titleView, true);

        titleView.setText(R.string.continue_title);
        descView.setText(R.string.continue_description);
        quitButton.setText(R.string.btn_yes);
        quitButton.setAllCaps(true);
        cancelButton.setText(R.string.btn_no);
        cancelButton.setAllCaps(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // tv_quit is labelled with btn_yes here and resumes the workout through
            // WorkoutActivity.startContinue.
            case R.id.tv_quit: {
                WorkoutActivity.startContinue(this, 1);
                finish();
                SampledEventLogger.logEvent(this, "点击",
                        "继续Workout界面", "退出", null);
            }
            break;
            case R.id.tv_cancel: {
                TrialState.onExerciseFinished(this);
                TrialState.setWatchedVideoAd(this, false);
                WorkOutUtils.initGuideStatus(this);
                // workoutDistance picks the ending. Above 600, the share screen opens with its
                // last flag true. Exactly 0 saves an empty workout with no share screen. Anything
                // else, 600 included, opens the share screen with the flag false.
                if (workoutDistance > 600)
                    ShareActivity.launch(this, workoutDuration, workoutCalories, workoutSteps, workoutTimestamp, false, true);
                else if (workoutDistance == 0)
                    WorkoutRepository.saveEmptyWorkout(this, workoutDuration, workoutCalories, workoutSteps, workoutTimestamp);
                else
                    ShareActivity.launch(this, workoutDuration, workoutCalories, workoutSteps, workoutTimestamp, false, false);
                // Runs on all three paths, after the values have been handed on.
                DateHelper.clearWorkoutDone(this);
                finish();
                SampledEventLogger.logEvent(this, "点击",
                        "继续Workout界面", "取消", null);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // back is ignored; the user has to pick one of the two buttons
    }
}
