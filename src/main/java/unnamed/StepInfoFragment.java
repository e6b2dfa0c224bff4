/*
 * Shows the current step count against a goal as a progress view, above a horizontally scrolled
 * list of weekly charts. onCreate registers a local broadcast receiver for the status-update
 * action, and each broadcast refreshes the count, the progress and the weeks. buildWeeks derives
 * the weeks from StepDataStore records. onResume re-reads the goal; when it changed, it redraws
 * the progress, rebuilds the weeks and scrolls to the week holding the current time. onPause
 * unregisters the receiver and onResume registers a new one. The menu opens step settings, while
 * back and home both lead to the main activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.MainActivity;
import evveto.runningapp.runningtracker.activity.SettingListActivity;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;
import evveto.runningapp.runningtracker.view.BgProgressView;

/*
 * 步数页面。
 * 按周显示步数信息
 */
public final class StepInfoFragment extends TitledFragment
    implements ActBroadCastReceiver.Callback {
  RecyclerView weekList = null;
  PlanAdapter weekAdapter = null;
  /**
   * Replaced as a whole by buildWeeks; refreshWeeks then points the adapter at the new list.
   */
  List<WeekChartData> weekItems = null;
  BgProgressView progressView = null;
  ConstraintLayout rootLayout = null;

  TextView stepsDataView = null;
  TextView stepsGoalView = null;

  /**
   * Non-null only while registered. onPause unregisters it and sets it to null, and onResume
   * re-creates it only in that case.
   */
  ActBroadCastReceiver<StepInfoFragment> broadcastReceiver = null;
  /**
   * Starts at Integer.MAX_VALUE, so any other stored goal differs on the first onResume, which
   * then draws the progress, the goal text and the weeks.
   */
  int stepGoal = Integer.MAX_VALUE;
  /**
   * Index into weekItems of the week holding the current time, or -1 when none matches. onResume
   * scrolls to it.
   */
  private int selectedWeekIndex = -1;

  /**
   * Builds one WeekChartData per 7-day step. The walk goes backward from the first record's day
   * and stops once it passes the start of the week holding the last record. For example, if
   * weekdayIndex reports 3 for the last record, lastDate is 3 days before that record. No records
   * gives an empty list and index -1.
   */
  private void  buildWeeks(Context context, ArrayList<ActivityLog> dailyRecords) {
    ArrayList<WeekChartData> items = new ArrayList<>();
    final int n = dailyRecords.size();
    int selectedWeekIndex = -1;
    if (n != 0) {
      long firstDayKey = dailyRecords.get(0).dayKey;
      long lastDayKey = dailyRecords.get(n - 1).dayKey;

      int firstDayOfWeek = DateUtils.getFirstDayOfWeek();
      int deltaDays = DateUtils.weekdayIndex(firstDayOfWeek, lastDayKey);

      Calendar calendar = DateUtils.fromDayKey(lastDayKey);
      calendar.add(Calendar.DATE, -deltaDays);
      long lastDate = calendar.getTimeInMillis();

      calendar = DateUtils.fromDayKey(firstDayKey);
      long today = System.currentTimeMillis();
      // 每 7 天生成一项，并记下包含今天的那一周的位置
      for (long i = calendar.getTimeInMillis(); i >= lastDate; i = calendar.getTimeInMillis()) {
        // The current time must be at or after the step's start and inside both the fixed
        // millisecond bound and 7 days from the calendar. The index recorded is the one the item
        // added next will take.
        if (today >= i && today < i + 691200000L && today < DateUtils.addDays(calendar, 7)) {
          selectedWeekIndex = items.size();
        }
        items.add(new WeekChartData(context, dailyRecords, i, firstDayOfWeek));
        calendar.add(Calendar.DATE, -7);
      }
    }
    // Both fields are published only after the loop, so readers never see a half-built list.
    weekItems = items;
    this.selectedWeekIndex = selectedWeekIndex;
  }

  /**
   * A null argument falls back to the fragment's host activity. If both are missing, nothing is
   * started.
   */
  private void openMainActivity(Activity activity) {
    if (null == activity) {
      activity = getActivity();
    }
    if (null != activity) {
      Intent intent = new Intent(activity, MainActivity.class);
      StepUtils.startActivitySafely(activity, intent);
    }
  }

  /**
   * Requires weekAdapter from onCreateView. The adapter gets the new list and is redrawn in full.
   */
  private void refreshWeeks(Context context) {
    buildWeeks(context, StepDataStore.getRecords());
    weekAdapter.plans = weekItems;
    weekAdapter.notifyDataSetChanged();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_step_info, container, false);
    rootLayout = (ConstraintLayout)view;

    weekList = view.findViewById(R.id.rv_week);
    progressView = view.findViewById(R.id.bpv_steps);
    stepsDataView = progressView.findViewById(R.id.tv_steps_data);
    stepsGoalView = progressView.findViewById(R.id.tv_steps_goal);

    final Context context = getContext();
    // Reverse layout puts position 0 at the right end in left-to-right layouts.
    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
    weekList.setLayoutManager(layoutManager);
    weekAdapter = new PlanAdapter(context, new ArrayList<WeekChartData>());
    weekList.setAdapter(weekAdapter);
    // Shows the shared step count at once. The progress and goal text wait for onResume, which
    // reads the goal.
    stepsDataView.setText(String.valueOf(StepUtils.steps));

    // The progress size is the average of 35% of the screen height and half its width, capped at
    // 1.1 times the smaller of the two. For example, a 1080x2000 screen gives 700 and 540, an
    // average of 620 and a cap of 594, so the size is 594 and the margins are 59 and 136.
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    int heightSize = (int) (0.35f * metrics.heightPixels);
    int widthSize = (int) (0.5f * metrics.widthPixels);
    int progressSize = Math.min(heightSize, widthSize);
    int averageSize = (heightSize + widthSize) / 2;
    int progressSizeMaybe = (int)(1.1f * progressSize);
    if (averageSize > progressSizeMaybe) {
      averageSize = progressSizeMaybe;
    }

    final int topMarginSize = (int)(0.10f * averageSize);
    final int bottomMarginSize = (int)(0.23f * averageSize);

    ConstraintSetHelper constraints = new ConstraintSetHelper();
    constraints.cloneFrom(rootLayout);
    constraints.setProgressSize(averageSize);
    constraints.setMargin(3, topMarginSize);
    constraints.setMargin(4, bottomMarginSize);
    constraints.applyTo(rootLayout);
    // Paints the host window's background, so getActivity must be non-null here.
    Window window = getActivity().getWindow();
    window.getDecorView().setBackgroundResource(R.drawable.bg_rect_gradient);
    // Without this, onCreateOptionsMenu is not called and the settings item never appears.
    setHasOptionsMenu(true);
    return view;
  }

  @Override
  public void onBroadcastAction(Context context, String action, Intent intent) {
    // Only the status-update action is handled. The progress uses the goal last read in onResume.
    if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_STATUS".equals(action)) {
      stepsDataView.setText(String.valueOf(StepUtils.steps));
      progressView.setProgress((float)StepUtils.steps / stepGoal);
      refreshWeeks(context);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Context context = getContext();
    // Registered here so that updates arrive from creation onward. It is dropped in onPause.
    broadcastReceiver = new ActBroadCastReceiver<>(this);
    IntentFilter filter = new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
    LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_step_settings, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_step_settings:
        Context context = getContext();
        SettingListActivity.start(context, false);
        break;
      case android.R.id.home:
        Activity activity = getActivity();
        if (null != activity) {
          // Finishes the host and starts the main activity from it.
          activity.finish();
          openMainActivity(activity);
        }
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public CharSequence getTitle(Context context) {
    return getString(R.string.step_tracking);
  }

  @Override
  public boolean handlesBack() {
    // The main activity is started whatever the parent reports, and the parent's result is
    // returned unchanged.
    boolean handled = super.handlesBack();
    openMainActivity(null);
    return handled;
  }

  @Override
  public void onResume() {
    super.onResume();
    Context context = getContext();
    // Null only after onPause, so the first resume reuses the receiver created in onCreate.
    if (null == broadcastReceiver) {
      broadcastReceiver = new ActBroadCastReceiver<>(this);
      IntentFilter filter = new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
      LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
    }
    int oldGoal = StepUtils.getGoal(context);
    // An unchanged goal skips the redraw, the rebuild and the scroll.
    if (oldGoal != stepGoal) {
      stepGoal = oldGoal;
      progressView.setProgress((float)StepUtils.steps / stepGoal);
      stepsGoalView.setText(context.getString(R.string.goal_with_value, String.valueOf(stepGoal)));
      refreshWeeks(context);
      int selected = selectedWeekIndex;
      if ((null != weekList)) {
        RecyclerView.LayoutManager layoutManager  = weekList.getLayoutManager();
        // The saved index is checked against the adapter's current count before scrolling.
        if (null != layoutManager && null != weekAdapter && selected >= 0 && selected < weekAdapter.getItemCount()) {
          layoutManager.scrollToPosition(selected);
        }
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    Context context = getContext();
    if (null != broadcastReceiver) {
      LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
      broadcastReceiver = null;
    }
  }
}
