/*
 * Shows the workout history as sections grouped by week, plus summary totals for distance,
 * calories and time. onCreateView calls loadWorkouts, which fetches records from
 * WorkoutRepository; setUpAdapter then calls buildWeeklySections, which builds one titled section
 * per week through createSection and fills the summary through updateSummary. A receiver
 * registered in onCreate and unregistered in onDestroy reloads the data or redraws units when
 * local broadcasts arrive. Each lifecycle callback is forwarded to the MapViews that the adapter
 * holds weakly in routeViews.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;

import com.google.android.gms.maps.MapView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;
import evveto.runningapp.runningtracker.view.stickyheaders.StickyHeaderLayoutManager;

public final class ReportFragment extends ProgressFragment implements ActBroadCastReceiver.Callback {

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private TextView distanceView;
    private TextView distanceUnitView;
    private TextView calorieView;
    private TextView timeView;
    private TextView timeUnitView;
    ImageView noDataView = null;
    private List<WorkoutRecord> workouts;
    /**
     * These are the last computed totals, with distance already in kilometres; a unit-type
     * broadcast reuses them to redraw the summary without rebuilding the sections.
     */
    float totalDistance = 0.0f;
    float totalCalories = 0.0f;
    float totalTime = 0.0f;
    private ActBroadCastReceiver<ReportFragment> receiver;

    @Override
    public int getTabTitle() {
        return R.string.report;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Context context = getContext();
        View inflate = layoutInflater.inflate(R.layout.fragment_report, viewGroup, false);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.rv_train_list);
        this.distanceView = (TextView) inflate.findViewById(R.id.tv_distance);
        this.distanceUnitView = (TextView) inflate.findViewById(R.id.tv_distance_unit);
        this.calorieView = (TextView) inflate.findViewById(R.id.tv_cal);
        this.timeView = (TextView) inflate.findViewById(R.id.tv_time);
        this.timeUnitView = (TextView) inflate.findViewById(R.id.tv_time_unit);
        this.noDataView = (ImageView) inflate.findViewById(R.id.no_data_view);
        Context viewContext = getContext();
        WorkOutUtils.applyTypeface(this.distanceView, false);
        WorkOutUtils.applyTypeface(this.calorieView, false);
        WorkOutUtils.applyTypeface(this.timeView, false);
        this.adapter = new HistoryAdapter(viewContext, new ArrayList(), bundle);
        this.recyclerView.setLayoutManager(new StickyHeaderLayoutManager(ContextCompat.getColor(viewContext, R.color.white_eeeff0), ContextCompat.getColor(viewContext, 17170445)));
        this.recyclerView.setAdapter(this.adapter);
        // Clearing the list makes the identity check in loadWorkouts fail on a new view, unless
        // the repository returns null, so the sections are always built here.
        this.workouts = null;
        loadWorkouts(context, false);
        if (adapter != null) {
            adapter.savedState = bundle;
        }
        return inflate;
    }

    /**
     * buildWeeklySections also updates the summary views as a side effect. The distance unit is
     * refreshed before the new groups are handed over, so rows bind with the current unit.
     */
    private void setUpAdapter() {
        ArrayList<LinkedHashMap<String, Object>> weeklySections = buildWeeklySections();

        adapter.refreshDistanceUnit();

        adapter.updateGroups(weeklySections);
        if (weeklySections.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }

        adapter.notifyDataChanged();
    }

    /**
     * Grouping compares each record's week start with the previous record's week start, so records
     * of one week must be next to each other in workouts to share a section. Example: records in
     * weeks A, A, B give a section [A, A] when B is reached, and a section [B] after the loop.
     */
    private ArrayList<LinkedHashMap<String, Object>> buildWeeklySections() {
        Context context = getContext();
        ArrayList<LinkedHashMap<String, Object>> sections = new ArrayList();
        Calendar weekCalendar = Calendar.getInstance();
        weekCalendar.setTimeInMillis(System.currentTimeMillis());
        weekCalendar.set(Calendar.HOUR_OF_DAY, 0);
        weekCalendar.set(Calendar.MINUTE, 0);
        weekCalendar.set(Calendar.SECOND, 0);
        weekCalendar.set(Calendar.MILLISECOND, 0);
        // Today's midnight shifted by the returned day offset is the key of the current week;
        // createSection compares each section's key with it to choose the "this week" title.
        int offset = DateUtils.firstDayOffset(context, weekCalendar.getTimeInMillis());
        weekCalendar.add(Calendar.DAY_OF_YEAR, offset);
        long firstValidWeek = weekCalendar.getTimeInMillis();

        SimpleDateFormat shortFormat = DateUtils.getShortDateFormat(context);
        SimpleDateFormat fullFormat = DateUtils.getDateFormat(context);

        ArrayList<WorkoutRecord> weekRecords = new ArrayList();
        int i = 0;

        WorkoutRecord workout;

        float totalDistance = 0.0F;
        float totalCommit = 0.0F;
        float totalDuration = 0.0F;

        // 0 means no week has been started yet, so the first record always starts a group.
        long tempMillis = 0;

        for  (i = 0; i < workouts.size(); i++) {
            workout = workouts.get(i);
            weekCalendar.setTimeInMillis(workout.startTime);
            weekCalendar.set(Calendar.HOUR_OF_DAY, 0);
            weekCalendar.set(Calendar.MINUTE, 0);
            weekCalendar.set(Calendar.SECOND, 0);
            weekCalendar.set(Calendar.MILLISECOND, 0);
            offset = DateUtils.firstDayOffset(context, weekCalendar.getTimeInMillis());
            weekCalendar.add(Calendar.DAY_OF_YEAR, offset);

            totalDistance += workout.getDistance();
            totalCommit += workout.getCalories();
            totalDuration += workout.getDuration();

            // The same normalisation as for today is applied to each record's start time, so
            // records from any day of one week produce an equal key.
            if (tempMillis == 0 || tempMillis == weekCalendar.getTimeInMillis()) {
                tempMillis = weekCalendar.getTimeInMillis();
                weekRecords.add(workout);
            } else {
                sections.add(createSection(shortFormat, fullFormat, firstValidWeek, tempMillis, weekRecords));
                // A fresh list is needed because the previous one is now owned by the emitted
                // section map; clearing it would empty that section.
                ArrayList<WorkoutRecord> nextWeek = new ArrayList();
                tempMillis = weekCalendar.getTimeInMillis();
                nextWeek.add(workout);
                weekRecords = nextWeek;
            }
        }

        // Flushes the last week. An empty workout list gives no sections and all-zero totals.
        if (weekRecords.size() > 0) {
            sections.add(createSection(shortFormat, fullFormat, firstValidWeek, tempMillis, weekRecords));
        }

        // The division treats the summed distance as metres; for example, 5230 becomes 5.23 km.
        float distanceKm = totalDistance / 1000.0f;
        this.totalDistance = distanceKm;
        this.totalCalories = totalCommit;
        this.totalTime = totalDuration;
        updateSummary(distanceKm, totalCommit, totalDuration);
        return sections;
    }

    /**
     * The title is "this week" when the key equals the current week. Otherwise it is a range from
     * the week start to six days later, in the short format only when both ends fall in the
     * current year. Example: a week from 29 December of last year to 4 January uses the full
     * format on both ends.
     */
    private LinkedHashMap<String, Object> createSection(SimpleDateFormat shortFormat, SimpleDateFormat fullFormat, long firstValidWeek, long tempMillis, ArrayList<WorkoutRecord> weekRecords) {
        LinkedHashMap<String, Object> section = new LinkedHashMap();

        String title;

        Calendar weekCalendar = Calendar.getInstance();
        // currentYear is read while the calendar still holds the present time, before it is moved
        // to the section's start.
        int currentYear = weekCalendar.get(Calendar.YEAR);

        weekCalendar.setTimeInMillis(tempMillis);
        if (firstValidWeek == weekCalendar.getTimeInMillis()) {
            title = getString(R.string.this_week);
        } else {
            long sectionYear = weekCalendar.get(Calendar.YEAR);
            weekCalendar.add(Calendar.DAY_OF_YEAR, 6);
            long endMillis = weekCalendar.getTimeInMillis();

            if (sectionYear == weekCalendar.get(Calendar.YEAR) && sectionYear == currentYear) {
                title = shortFormat.format(Long.valueOf(tempMillis))
                        + " - " + shortFormat.format(Long.valueOf(endMillis));
            } else {
                title = fullFormat.format(Long.valueOf(tempMillis))
                        + " - " + fullFormat.format(Long.valueOf(endMillis));
            }
        }
        section.put("title", title);
        section.put("list", weekRecords);
        return section;
    }


    /**
     * A non-zero unit type converts kilometres to miles; 10 km becomes 6.2137. The calorie
     * rounding mode 4 is BigDecimal.ROUND_HALF_UP, so 12.5 is shown as 13 and 12.4 as 12.
     */
    private void updateSummary(float distance, double calories, float seconds) {
        if (StepUtils.getUnitType(getContext()) != 0) {
            distance *= 0.62137F;
            this.distanceUnitView.setText(R.string.unit_miles);
        } else {
            this.distanceUnitView.setText(R.string.unit_km);
        }
        this.distanceView.setText(WorkOutUtils.formatDistance(distance));
        this.calorieView.setText(String.format(WorkOutUtils.getLocale(), "%d", Integer.valueOf(new BigDecimal(calories).setScale(0, 4).intValue())));
        Pair duration = DateUtils.formatHourMinute(seconds);
        this.timeView.setText((CharSequence) duration.first);
        // The second element of the pair is a string resource id, so the int overload of setText
        // is used.
        this.timeUnitView.setText(((Integer) duration.second).intValue());
    }

    /**
     * If the repository returns the same list instance already held, only a redraw is requested
     * and the sections are not rebuilt. The reload flag is passed straight to the repository.
     */
    private void loadWorkouts(Context context, boolean reload) {
        ArrayList<WorkoutRecord> loaded = WorkoutRepository.getWorkouts(context, WorkOutUtils.getWorkoutLevel(context), reload);
        if (loaded == this.workouts) {
            this.adapter.notifyDataChanged();
            return;
        }
        this.workouts = loaded;
        setUpAdapter();
    }

    @Override
    public int getTabIcon() {
        return R.drawable.ic_wp_report;
    }

    /**
     * Each live map's state is saved under its index in routeViews. Cleared references are skipped
     * but still use up an index, so positions stay aligned with the list.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (adapter != null) {
            HistoryAdapter historyAdapter = adapter;
            int size = historyAdapter.routeViews.size();
            for (int index = 0; index < size; index++) {
                MapView target = historyAdapter.routeViews.get(index).get();
                if (target != null) {
                    MapViewStateHelper.saveMapView(target, savedInstanceState, index);
                }
            }
        }
    }

    /**
     * MapView needs its host to forward lifecycle calls, and this and the callbacks below pass
     * each one on to every map that is still referenced.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            for (WeakReference<MapView> reference : adapter.routeViews) {
                MapView target = reference.get();
                if (target != null) {
                    target.onStart();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            for (WeakReference<MapView> reference : adapter.routeViews) {
                MapView target = reference.get();
                if (target != null) {
                    target.onStop();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            for (WeakReference<MapView> reference : adapter.routeViews) {
                MapView target = reference.get();
                if (target != null) {
                    target.onDestroy();
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (adapter != null) {
            for (WeakReference<MapView> reference : adapter.routeViews) {
                MapView target = reference.get();
                if (target != null) {
                    target.onLowMemory();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            for (WeakReference<MapView> reference : adapter.routeViews) {
                MapView target = reference.get();
                if (target != null) {
                    target.onResume();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            for (WeakReference<MapView> reference : adapter.routeViews) {
                MapView target = reference.get();
                if (target != null) {
                    target.onPause();
                }
            }
        }
    }

    /**
     * WORKOUT_UPDATE loads with reload true, and LIST_UPDATED loads with reload false. A unit
     * change does a full load when there are no totals yet or no adapter exists; otherwise it only
     * redraws the summary and rows with the new unit.
     */
    @Override
    public void onBroadcastAction(Context context, String action, Intent extra) {
        if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE".equals(action)) {
            loadWorkouts(context, true);
        } else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WORKOUT_LIST_UPDATED".equals(action)) {
            loadWorkouts(context, false);
        } else if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE".equals(action)) {
            if ((this.totalDistance == 0.0f && this.totalTime == 0.0f && this.totalCalories == 0.0f) || this.adapter == null) {
                loadWorkouts(context, false);
            } else {
                // totalDistance is kept in kilometres, so updateSummary converts it afresh from
                // kilometres each time and does not convert twice.
                updateSummary(this.totalDistance, this.totalCalories, this.totalTime);
                this.adapter.refreshDistanceUnit();
                this.adapter.notifyDataChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // The receiver registered here is unregistered in onDestroy(); both calls must use this same
        // instance.
        this.receiver = new ActBroadCastReceiver<>(this);
        IntentFilter filter = new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
        filter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
        filter.addAction("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WORKOUT_LIST_UPDATED");
        LocalBroadcastManager.getInstance(context).registerReceiver(this.receiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver uses the fragment's lifetime rather than the view's, so broadcasts can
        // arrive between onDestroyView and onDestroy.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.receiver);
    }

}
