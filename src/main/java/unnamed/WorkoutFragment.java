/*
 * Shows the plan list from WorkOutUtils in a ViewPager, one page per day, and keeps a row of that
 * day's week in step with the page. loadPlan builds both adapters and turns to the first day not
 * saved. Every page change calls showWeekOf, which finds the week's span in the list and hands it
 * to the row. A tap on the row maps back to a page through weekStart. A local broadcast,
 * registered in onCreateView and dropped in onDestroyView, reloads the plan, and onStart sends a
 * different broadcast once per instance.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.ContainerActivity;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;
import evveto.runningapp.runningtracker.helpers.LinearLayoutPagerManager;

/**
 * MainActivity's first tab: the plan of the chosen level, one page a day (WorkoutListAdapter)
 * under a row of the week's days (WeekdayAdapter). A day's page, its info icon or the
 * button opens the day in ContainerActivity type 1.
 */
public final class WorkoutFragment extends ProgressFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener, WeekdayAdapter.OnItemClickListener, ActBroadCastReceiver.Callback {

    /**
     * A broadcast with this action, received while the receiver is registered, rebuilds both
     * adapters through loadPlan.
     */
    private static final String ACTION_WORKOUT_UPDATE = "evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE";

    ViewPager viewPager;
    RecyclerView weekdayList;
    TextView weekTitle;
    View weeklyProgressView;
    WorkoutListAdapter listAdapter;
    WeekdayAdapter weekdayAdapter;
    List<WorkoutRecord> workouts;
    /** The list position of the first day of the week on screen. */
    int weekStart;
    ActBroadCastReceiver<WorkoutFragment> receiver;
    /** The first start tells MainActivity that its prompts may show. */
    private boolean started = false;

    @Override
    public int getTabTitle() {
        return R.string.my_plan;
    }

    @Override
    public int getTabIcon() {
        return R.drawable.ic_wp_workout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_workout, container, false);
        Context context = inflater.getContext();
        viewPager = (ViewPager) root.findViewById(R.id.vp_workout_list);
        weekdayList = (RecyclerView) root.findViewById(R.id.rv_weekdays);
        weekTitle = (TextView) root.findViewById(R.id.tv_week_title);
        weeklyProgressView = root.findViewById(R.id.wpv_week);
        root.findViewById(R.id.fab_start).setOnClickListener(this);
        // plan.json has three days a week (WeekStatusAdapter counts a week full at days 1 to 3).
        weekdayList.setLayoutManager(new LinearLayoutPagerManager(context, LinearLayoutManager.HORIZONTAL, false, 3));
        viewPager.addOnPageChangeListener(this);
        loadPlan(context);

        // Paired with the unregister in onDestroyView, so each created view holds one
        // registration.
        receiver = new ActBroadCastReceiver<WorkoutFragment>(this);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_WORKOUT_UPDATE));
        return root;
    }

    /** Shows the level's days and turns to the first day not done yet. */
    void loadPlan(Context context) {
        workouts = WorkOutUtils.getWorkouts(context);
        // Walks to the first day not saved and stops at the last day. With 36 days of which the
        // first 3 are saved, current is 3. With all 36 saved it stays at 35. An empty list skips
        // the loop and leaves 0.
        int current = 0;
        while (current < workouts.size() - 1 && workouts.get(current).saved) {
            current++;
        }
        listAdapter = new WorkoutListAdapter(context, workouts, this);
        viewPager.setAdapter(listAdapter);
        // Starts with no items; showWeekOf below fills them for the page turned to.
        weekdayAdapter = new WeekdayAdapter(context, null, 0, this);
        weekdayList.setAdapter(weekdayAdapter);
        // The plain seven-day row stands in while there are no days.
        weeklyProgressView.setVisibility(workouts.isEmpty() ? View.VISIBLE : View.GONE);
        // Without smooth scroll, so the first page shown is already the chosen day.
        viewPager.setCurrentItem(current, false);
        showWeekOf(current);
    }

    /**
     * Takes the run of neighbouring days that share the day's week number as the week, so the days
     * of one week must sit together in the list. For weeks [1,1,1,2,2,2] and position 4, weekStart
     * falls to 3 and weekEnd rises to 6. The row then gets items 3 to 5 and selects index 1.
     */
    private void showWeekOf(int position) {
        // Guards workouts.get on an empty plan, where position is 0.
        if (workouts.isEmpty()) {
            return;
        }
        int week = workouts.get(position).week;
        weekStart = position;
        while (weekStart > 0 && workouts.get(weekStart - 1).week == week) {
            weekStart--;
        }
        int weekEnd = position + 1;
        while (weekEnd < workouts.size() && workouts.get(weekEnd).week == week) {
            weekEnd++;
        }
        // subList is a view backed by workouts, not a copy.
        weekdayAdapter.items = workouts.subList(weekStart, weekEnd);
        weekdayAdapter.selectedIndex = position - weekStart;
        weekdayAdapter.notifyDataSetChanged();
        weekTitle.setText(getString(R.string.week_index, String.valueOf(workouts.get(position).week)));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag lives on this instance, so the broadcast goes out at most once per fragment
        // object, not on every return to the foreground.
        if (!started) {
            started = true;
            Context context = getContext();
            if (context != null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_FIRST_FRAGMENT_STARTED"));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // receiver is nulled after unregistering, so a second call does not unregister it twice.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
        viewPager.removeOnPageChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The info icon, the start button and the button below all open the day on screen.
        if (viewPager != null && !workouts.isEmpty()) {
            ContainerActivity.start(v.getContext(), 1, viewPager.getCurrentItem());
        }
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored. A row position is offset by weekStart to become a list
        // index: with weekStart 3, position 2 turns to page 5, and the page change then redraws
        // the row through onPageSelected.
        if (position < 0) {
            return;
        }
        viewPager.setCurrentItem(weekStart + position, true);
    }

    @Override
    public void onPageSelected(int position) {
        showWeekOf(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBroadcastAction(Context context, String action, Intent intent) {
        // Reloading rebuilds both adapters and turns again to the first day not saved, so a day
        // just finished moves the pager on.
        if (ACTION_WORKOUT_UPDATE.equals(action) && viewPager != null) {
            loadPlan(context);
        }
    }
}
