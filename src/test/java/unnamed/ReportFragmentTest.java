package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

    static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void reportTabListsStoredWorkoutsByWeekAndARowOpensItsWorkout() {
        Application app = RuntimeEnvironment.getApplication();
        long start = ShareActivityTest.START;
        ShareActivityTest.storeRun(app, 1, 1, start);
        ShareActivityTest.storeRun(app, 1, 2, start + 2 * DAY);
        ShareActivityTest.storeRun(app, 2, 1, start + 14 * DAY);
        // A run that ended at once is stored empty; it has no summary to list.
        WorkoutRepository.saveEmptyWorkout(app, WorkOutUtils.getWorkoutLevel(app), 3, 1, start + 21 * DAY);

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
        assertEquals("two weeks", 2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildCount(0));
        assertEquals(1, adapter.getChildCount(1));
        assertEquals("15.00", ((android.widget.TextView) report.getView().findViewById(R.id.tv_distance)).getText().toString());

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof ExpandableAdapter.ChildViewHolder && ((ExpandableAdapter.ChildViewHolder) holder).groupPosition == 1) {
                row = holder.itemView;
            }
        }
        assertNotNull("the later week's row is shown", row);
        row.performClick();
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(start + 14 * DAY, open.getLongExtra("key_date", 0));
    }

    @Test
    public void onANarrowScreenEachFigureKeepsItsRoomAndUnitAndTheRatingStaysOnTheRow() {
        Application app = RuntimeEnvironment.getApplication();
        ShareActivityTest.storeRun(app, 1, 1, ShareActivityTest.START);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_tab_list)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        String kcal = app.getString(R.string.report_unit_kcal);
        TextView total = main.findViewById(R.id.tv_cal);
        assertEquals(kcal, ((TextView) ((ViewGroup) total.getParent()).getChildAt(1)).getText().toString());

        RecyclerView list = main.findViewById(R.id.rv_train_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 2000);
        View row = list.getChildAt(1);
        TextView calories = row.findViewById(R.id.tv_kcal);
        assertEquals("320.0", calories.getText().toString());
        assertTrue(calories.getWidth() > 0 && calories.getLineCount() == 1);
        assertEquals(kcal, ((TextView) row.findViewById(R.id.tv_cal_unit)).getText().toString());
        View rating = row.findViewById(R.id.iv_feeling);
        assertEquals(View.VISIBLE, rating.getVisibility());
        assertTrue(rating.getRight() <= ((View) rating.getParent()).getWidth());
    }
}
