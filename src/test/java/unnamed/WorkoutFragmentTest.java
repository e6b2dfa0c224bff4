/*
 * Robolectric tests of the home tab's workout list, each reaching MainActivity through home(),
 * which builds GuideActivity from the launcher intent and then MainActivity from the intent the
 * guide started. The pager vp_workout_list must hold one page per WorkoutRecord that
 * WorkoutRepository.loadByLevel returns for the current level and open on the first day without a
 * saved result. The tv_week_title and the three-item rv_weekdays row must match that page, and the
 * start button must open ContainerActivity showing TrainingInfoFragment for that day. Every test
 * first calls FreshProcess.reset and StepUtils.clearSetProfileFlag, and records saved before
 * home() decide the opening page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import evveto.runningapp.runningtracker.FreshProcess;
import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.ContainerActivity;
import evveto.runningapp.runningtracker.activity.GuideActivity;
import evveto.runningapp.runningtracker.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class WorkoutFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void aProfileIsSet() {
        FreshProcess.reset();
        StepUtils.clearSetProfileFlag(app);
    }

    /** The home tab as the launcher brings it up. */
    private MainActivity home() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        // MainActivity gets the very intent GuideActivity started during its setup, extras
        // included, so the guide must have started it before setup returns, as nothing is idled in
        // between.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        // Runs main-looper work due within the next 500 ms of Robolectric's paused clock, so what
        // the activities posted while setting up has run before a test reads the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    private static ViewPager days(MainActivity main) {
        return (ViewPager) main.findViewById(R.id.vp_workout_list);
    }

    @Test
    public void listsThePlanDaysAndOpensOneInContainerType1() {
        MainActivity main = home();
        List<WorkoutRecord> plan = WorkoutRepository.loadByLevel(app, WorkOutUtils.getWorkoutLevel(app));
        // The plan must have more than three days, as opensOnTheFirstDayNotDoneAndItsWeek reads
        // the fourth.
        assertTrue(plan.size() > 3);
        ViewPager days = days(main);
        assertEquals(plan.size(), days.getAdapter().getCount());
        assertEquals(0, days.getCurrentItem());
        assertEquals(main.getString(R.string.week_index, "1"), ((TextView) main.findViewById(R.id.tv_week_title)).getText().toString());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.rv_weekdays)).getAdapter().getItemCount());

        // With page 0 current and nothing scrolled yet, child 0 of the pager is taken as page 0's
        // view.
        days.getChildAt(0).findViewById(R.id.tv_btn_start).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), open.getComponent().getClassName());
        // key_type 1 picks the day screen and key_extra carries the page index, 0 here, which the
        // checks below expect ContainerActivity to pass on as the fragment's workout_data_pos.
        assertEquals(1, open.getIntExtra("key_type", -1));
        assertEquals(0, open.getIntExtra("key_extra", -1));

        ContainerActivity day = Robolectric.buildActivity(ContainerActivity.class, open).setup().get();
        Fragment shown = day.getSupportFragmentManager().getFragments().get(0);
        assertTrue(shown instanceof TrainingInfoFragment);
        assertEquals(0, shown.getArguments().getInt("workout_data_pos"));
    }

    @Test
    public void opensOnTheFirstDayNotDoneAndItsWeek() {
        int level = WorkOutUtils.getWorkoutLevel(app);
        List<WorkoutRecord> plan = WorkoutRepository.loadByLevel(app, level);
        for (int i = 0; i < 3; i++) {
            WorkoutRecord day = plan.get(i);
            // Results are saved for the first three days of the plan, keyed by level, week and day
            // of week, with the values 1000, 1001 and 1002 and the same JSON result; home() runs
            // afterwards, so the screen is built with them already stored.
            WorkoutRepository.save(app, level, day.week, day.dayOfWeek, 1000L + i, "{\"dist\":1000,\"time\":600,\"kCal\":60}");
        }
        MainActivity main = home();
        // Days 0 to 2 are done, so page 3 is the first one not done, and the title must name
        // plan.get(3).week, for example week 2 if each week holds three days.
        assertEquals(3, days(main).getCurrentItem());
        assertEquals(main.getString(R.string.week_index, String.valueOf(plan.get(3).week)),
                ((TextView) main.findViewById(R.id.tv_week_title)).getText().toString());
    }

    @Test
    public void aDayInTheWeekRowTurnsToThatDay() {
        MainActivity main = home();
        RecyclerView row = (RecyclerView) main.findViewById(R.id.rv_weekdays);
        // Idling first lets any pending layout of the row run, since
        // findViewHolderForAdapterPosition gives null for a position with no laid-out holder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(row.findViewHolderForAdapterPosition(2));
        row.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Clicking the third day, position 2, must turn the pager to page 2; the idle lets any
        // work the click posted run before getCurrentItem is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, days(main).getCurrentItem());
    }
}
