/*
 * Shows a TrainingPlanFragment for choosing a workout level and records the stored level when the
 * screen opens. On the done button it asks the fragment, found by its tag, to save its selection,
 * then rereads the stored level. If the level changed, it sends two local broadcasts so the
 * settings list and workout views refresh, and then it finishes. Up finishes without asking the
 * fragment to save.
 */
package evveto.runningapp.runningtracker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import evveto.runningapp.runningtracker.R;

import android.support.v7.app.ActionBar;
import unnamed.BaseActivity;
import android.support.v4.app.Fragment;
import unnamed.FragmentUtils;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.StepUtils;
import unnamed.TrainingPlanFragment;
import unnamed.WorkOutUtils;

public class SelectTrainingPlanActivity extends BaseActivity {
  private Toolbar toolbar;
  private Button nextButton;

  /**
   * Level stored when the screen opened, compared on done to decide whether to broadcast.
   */
  int savedPlanIndex;

  public static void start(Context context) {
    Intent intent = new Intent(context, SelectTrainingPlanActivity.class);
    context.startActivity(intent);
  }

  @Override
  public final String getScreenName() {
    return "选择训练计划界面";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_training_plan);

    // get views
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    nextButton = (Button) findViewById(R.id.btn_next);

    savedPlanIndex = WorkOutUtils.getWorkoutLevel(this);

    // setup views
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(StepUtils.buildTypefaceSpan(getString(R.string.select_training_plan).toUpperCase(),
          getString(R.string.roboto_medium)
              ));
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow_white);
    }

    nextButton.setText(R.string.done);
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(getSupportFragmentManager() != null){
          // The tag must match the one used in replaceFragment below.
          Fragment fragment = getSupportFragmentManager().findFragmentByTag("SelectTrainingPlanFragment");
          if (fragment != null){
            ((TrainingPlanFragment)fragment).saveSelectedLevel();
          }
        }

        // Broadcasts only when the stored level differs from the one read in onCreate.
        if (savedPlanIndex != WorkOutUtils.getWorkoutLevel(SelectTrainingPlanActivity.this)) {
          LocalBroadcastManager.getInstance(SelectTrainingPlanActivity.this)
              .sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));

          LocalBroadcastManager.getInstance(SelectTrainingPlanActivity.this)
              .sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE"));
        }
        SelectTrainingPlanActivity.this.finish();
      }
    });

    // Adds the fragment under the tag that the done handler looks it up by.
    FragmentUtils.replaceFragment(getSupportFragmentManager(),
        TrainingPlanFragment.newInstance(true),
        "SelectTrainingPlanFragment");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      //返回键
      case android.R.id.home:
        // Leaves without calling saveSelectedLevel, so any pending selection is not stored.
        finish();
        return true;

      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
