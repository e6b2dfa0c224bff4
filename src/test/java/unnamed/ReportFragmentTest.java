/*
 * Stores three runs and one empty workout, opens the main screen on its second tab and checks
 * ReportFragment's history list. Runs are grouped by week with the current week first, the empty
 * workout is left out, the total distance is shown, and a row of the current week opens the share
 * screen for its run. The list has to be measured and laid out by hand before its rows can be read
 * as child views.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.MainActivity;
import evveto.runningapp.runningtracker.activity.ShareActivity;
import evveto.runningapp.runningtracker.activity.ShareActivityTest;
import evveto.runningapp.runningtracker.view.stickyheaders.ExpandableAdapter;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

    /**
     * Milliseconds in one day: 24 × 3600 × 1000 = 86,400,000.
     */
    static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void reportTabListsThisWeekFirstAndARowOpensItsWorkout() {
        Application app = RuntimeEnvironment.getApplication();
        long start = ShareActivityTest.START;
        long now = System.currentTimeMillis();
        // Two runs at START and two days later, and one at now. The assertions expect the now run
        // alone in group 0, the current week, and the two older runs together in group 1.
        ShareActivityTest.storeRun(app, 1, 1, start);
        ShareActivityTest.storeRun(app, 1, 2, start + 2 * DAY);
        ShareActivityTest.storeRun(app, 2, 1, now);
        // A run that ended at once is stored empty; it has no summary to list.
        WorkoutRepository.saveEmptyWorkout(app, WorkOutUtils.getWorkoutLevel(app), 3, 1, start + 21 * DAY);

        // Built directly with Robolectric and set up through its whole start-up, rather than
        // through Screens.main.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_tab_list)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        ReportFragment report = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportFragment) {
                report = (ReportFragment) f;
            }
        }
        assertNotNull(report);
        RecyclerView list = report.getView().findViewById(R.id.rv_train_list);
        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
        // The empty workout adds neither a group nor a child: 2 groups holding 1 and 2 runs.
        assertEquals("two weeks", 2, adapter.getGroupCount());
        assertEquals(1, adapter.getChildCount(0));
        assertEquals(2, adapter.getChildCount(1));
        // The summary shows the total distance of the three stored runs with two decimals.
        assertEquals("15.00", ((android.widget.TextView) report.getView().findViewById(R.id.tv_distance)).getText().toString());

        // Gives the list an exact 1080 × 6000 size and lays it out so the RecyclerView creates
        // child views to inspect; without this, getChildCount returns 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        View row = null;
        CharSequence firstTitle = null;
        // Scans the laid-out holders for the date text of group header 0 and for a child row of
        // group 0; if several children match, the last one is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof HistoryAdapter.HistoryGroupViewHolder && ((HistoryAdapter.HistoryGroupViewHolder) holder).groupPosition == 0) {
                firstTitle = ((HistoryAdapter.HistoryGroupViewHolder) holder).dateText.getText();
            }
            if (holder instanceof ExpandableAdapter.ChildViewHolder && ((ExpandableAdapter.ChildViewHolder) holder).groupPosition == 0) {
                row = holder.itemView;
            }
        }
        assertEquals(main.getString(R.string.this_week), String.valueOf(firstTitle));
        assertNotNull("this week's row is shown first", row);
        // The click must start ShareActivity with key_date equal to now, the time of the only run
        // this week, which ties the first group's row to that run.
        row.performClick();
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(now, open.getLongExtra("key_date", 0));
    }
}
