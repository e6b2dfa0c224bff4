/*
 * Exercises the step screen hosted by ThemedContainerActivity. The static StepUtils.steps is set,
 * then a local broadcast with the update-status action is sent, and idling the main looper lets
 * the screen redraw the count. The tests also check the goal text, the weekly bar chart built from
 * LogStore records, a goal changed through the screen's menu, and updates still arriving after a
 * pause and resume. StepUtils.steps and the default Locale are process-wide, so the chart test
 * restores the locale in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.Screens;
import evveto.runningapp.runningtracker.activity.MainActivity;
import evveto.runningapp.runningtracker.activity.SettingListActivity;
import evveto.runningapp.runningtracker.activity.ThemedContainerActivity;

@RunWith(RobolectricTestRunner.class)
public class StepInfoFragmentTest {

    @Test
    public void todaysStepsShowAgainstTheGoalWithTheWeeksChart() {
        MainActivity main = Screens.main();
        ThemedContainerActivity screen = Robolectric.buildActivity(ThemedContainerActivity.class,
                ThemedContainerActivity.createIntent(main)).setup().get();
        // The count is set before the broadcast, so the update the screen draws carries 4321.
        StepUtils.steps = 4321;
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_STATUS"));
        // Local broadcasts are delivered through the main looper, so it is idled before the view
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals("4321", ((TextView) screen.findViewById(R.id.tv_steps_data)).getText().toString());
        assertEquals(screen.getString(R.string.goal_with_value, String.valueOf(StepUtils.getGoal(screen))),
                ((TextView) screen.findViewById(R.id.tv_steps_goal)).getText().toString());
        // Screens.layout lays the list out so child views exist; the first child must be a
        // WeekBarChartView.
        RecyclerView weeks = Screens.layout((RecyclerView) screen.findViewById(R.id.rv_week));
        assertTrue(weeks.getAdapter().getItemCount() > 0);
        assertTrue(weeks.getChildAt(0) instanceof WeekBarChartView);
    }

    @Test
    public void theWeeksChartCoversTheOldestRecordsWeek() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar saturday = Calendar.getInstance();
        // Three days before today; its weekday chooses the week start below.
        saturday.add(Calendar.DAY_OF_YEAR, -3);
        // Two records: 9050 steps at hour 9 on that earlier day and 1200 today.
        LogStore.saveRecord(app, new ActivityLog(0, DateUtils.toDayKey(saturday), new JSONArray("[{\"hour\":9,\"steps\":9050}]")));
        LogStore.saveRecord(app, new ActivityLog(0, DateUtils.today(), new JSONArray("[{\"hour\":9,\"steps\":1200}]")));
        MainActivity main = Screens.main();
        // Polls up to 50 × 100 ms until StepDataStore holds both records, since they are not there
        // at once after the main screen starts.
        for (int i = 0; i < 50 && StepDataStore.getRecords().size() < 2; i++) {
            Thread.sleep(100);
        }
        // the week starts the day after that "Saturday", so today is its Tuesday
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        Locale locale = Locale.getDefault();
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so days[d % 7] names the day after d. For
        // example, a record on a Wednesday (4) gives "thu", so the record is the last day of the
        // previous week and today is the third day of the current one. The locale is restored in
        // finally because setDefault is process-wide.
        Locale.setDefault(new Locale.Builder().setLocale(locale)
                .setUnicodeLocaleKeyword("fw", days[saturday.get(Calendar.DAY_OF_WEEK) % 7]).build());
        try {
            ThemedContainerActivity screen = Robolectric.buildActivity(ThemedContainerActivity.class,
                    ThemedContainerActivity.createIntent(main)).setup().get();
            List<WeekChartData> weeks = ((PlanAdapter) ((RecyclerView) screen.findViewById(R.id.rv_week)).getAdapter()).plans;
            // Two weeks must be listed, and entry 1 must hold 9050 under key 7 of dataByIndex, so
            // the week of the oldest record is covered.
            assertEquals(2, weeks.size());
            assertEquals(9050f, weeks.get(1).dataByIndex.get(7).get("value"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aGoalSetFromTheMenuIsShownOnReturn() {
        MainActivity main = Screens.main();
        ActivityController<ThemedContainerActivity> controller = Robolectric.buildActivity(ThemedContainerActivity.class,
                ThemedContainerActivity.createIntent(main)).setup();
        ThemedContainerActivity screen = controller.get();
        // The menu item must be handled (clickMenuItem returns true) and must start
        // SettingListActivity.
        assertTrue(Shadows.shadowOf(screen).clickMenuItem(R.id.menu_step_settings));
        SettingListActivity settings = Screens.next(screen, SettingListActivity.class);
        Screens.clickRow((RecyclerView) settings.findViewById(R.id.rv_list), settings.getString(R.string.goal_ins_title));
        // Drop-down option 7 must store a goal of 8000 steps.
        Screens.pickDropDown(7);
        assertEquals(8000, StepUtils.getGoal(screen));
        // The goal text is checked only after a pause and resume, where the screen must pick up
        // the new goal.
        controller.pause().resume();
        assertEquals(screen.getString(R.string.goal_with_value, "8000"),
                ((TextView) screen.findViewById(R.id.tv_steps_goal)).getText().toString());
    }

    @Test
    public void stepsKeepUpdatingAfterTheScreenComesBack() {
        MainActivity main = Screens.main();
        ActivityController<ThemedContainerActivity> controller = Robolectric.buildActivity(ThemedContainerActivity.class,
                ThemedContainerActivity.createIntent(main)).setup();
        // The screen is paused and resumed before the broadcast, so the count updates only if the
        // receiver works again after resume.
        controller.pause().resume();
        StepUtils.steps = 2468;
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_STATUS"));
        ShadowLooper.idleMainLooper();
        assertEquals("2468", ((TextView) controller.get().findViewById(R.id.tv_steps_data)).getText().toString());
    }
}
