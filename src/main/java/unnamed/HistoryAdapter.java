/*
 * Binds workout history into a sticky-header expandable list whose groups are maps holding a
 * "title" and a "list" of WorkoutRecord. Group headers show the title and the workout count. Each
 * child shows one workout's relative date label, plan week and day, calories, pace, distance and
 * duration. Route mode is decided once in the constructor; it picks the child layout and which
 * fields get bound, including a drawn route and a feeling icon. Route views restore state from
 * savedState in creation order and are held weakly in routeViews, and tapping a child opens
 * ShareActivity for that workout.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.util.Pair;

import com.google.android.gms.maps.MapView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.ShareActivity;
import evveto.runningapp.runningtracker.view.RouteTrackerView;
import evveto.runningapp.runningtracker.view.stickyheaders.ExpandableAdapter;

public final class HistoryAdapter extends ExpandableAdapter {
    private Context context;
    private int distanceUnit;
    private int goal;
    private long startTime;
    private boolean routeEnabled;
    private int pixelSize;
    private int spacingPx;
    /**
     * Each map carries a "title" String and a "list" ArrayList of WorkoutRecord; the counts, both
     * bind methods and the click handler cast these two keys directly.
     */
    ArrayList<LinkedHashMap<String, Object>> groups;
    /**
     * Handed to MapViewStateHelper.restoreMapView for every new route view, together with that
     * view's creation index.
     */
    public Bundle savedState;
    private String[] weekNames;
    private SimpleDateFormat dateFormat;
    /**
     * Indexed by summary.feel - 1, so feel 1 to 3 selects an icon and any other value hides the
     * feeling icon.
     */
    private int[] levelIcons = new int[]{R.drawable.ic_easy, R.drawable.ic_perfect, R.drawable.ic_brutal};
    /**
     * One-element array passed to WorkOutUtils.formatDistance and read back after the call; when
     * it is true the row shows the plain route icon instead of the drawn route.
     */
    private boolean[] fallbackFlag = new boolean[1];
    /**
     * Weak references, so this list does not keep route views alive; its size also serves as the
     * next creation index.
     */
    public ArrayList<WeakReference<MapView>> routeViews;

    public final class HistoryGroupViewHolder extends GroupViewHolder {
        TextView dateText;
        TextView unitText;
        TextView valueText;

        public HistoryGroupViewHolder(View itemView) {
            super(itemView);
            this.dateText = (TextView) itemView.findViewById(R.id.tv_date);
            this.valueText = (TextView) itemView.findViewById(R.id.tv_value);
            this.unitText = (TextView) itemView.findViewById(R.id.tv_unit);
        }
    }

    public final class HistoryChildViewHolder extends ChildViewHolder implements View.OnClickListener {
        TextView dateText;
        View dividerView;
        TextView distanceText;
        TextView distanceUnitText;
        ImageView feelingIcon;
        TextView kcalText;
        TextView kcalUnitText;
        RouteTrackerView routeView;
        ImageView routeIcon;
        TextView speedText;
        TextView speedUnitText;
        TextView timeText;
        TextView timeUnitText;
        TextView weekDayText;

        public HistoryChildViewHolder(View itemView, boolean routeEnabled) {
            super(itemView);
            this.weekDayText = (TextView) itemView.findViewById(R.id.tv_week_day);
            this.timeUnitText = (TextView) itemView.findViewById(R.id.tv_time_unit);
            this.dateText = (TextView) itemView.findViewById(R.id.tv_date);
            this.kcalText = (TextView) itemView.findViewById(R.id.tv_kcal);
            this.kcalUnitText = (TextView) itemView.findViewById(R.id.tv_cal_unit);
            this.distanceText = (TextView) itemView.findViewById(R.id.tv_dis);
            this.distanceUnitText = (TextView) itemView.findViewById(R.id.tv_dis_unit);
            this.timeText = (TextView) itemView.findViewById(R.id.tv_time);
            this.speedText = (TextView) itemView.findViewById(R.id.tv_speed);
            this.speedUnitText = (TextView) itemView.findViewById(R.id.tv_speed_unit);
            this.dividerView = itemView.findViewById(R.id.divider_line);
            this.routeView = (RouteTrackerView) itemView.findViewById(R.id.rtv_route);
            this.routeIcon = (ImageView) itemView.findViewById(R.id.iv_route);
            this.feelingIcon = (ImageView) itemView.findViewById(R.id.iv_feeling);
            // WorkOutUtils.applyTypeface runs on the four value fields only when route mode is
            // off.
            if (!routeEnabled) {
                WorkOutUtils.applyTypeface(this.timeText, false);
                WorkOutUtils.applyTypeface(this.kcalText, false);
                WorkOutUtils.applyTypeface(this.distanceText, false);
                WorkOutUtils.applyTypeface(this.speedText, false);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            SampledEventLogger.logEvent(view.getContext(), "点击", "MyPlan", "锻炼记录", null);
            // The holder's stored positions locate the tapped workout in groups; its year, week,
            // day of week and start time then identify it to ShareActivity.
            int groupIndex = this.groupPosition;
            int childIndex = this.childPosition;
            WorkoutRecord workout = (WorkoutRecord) ((ArrayList) HistoryAdapter.this.groups.get(groupIndex).get("list")).get(childIndex);
            ShareActivity.launch(view.getContext(), workout.year, workout.week, workout.dayOfWeek, workout.startTime, null, false);
        }
    }

    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public final int getChildCount(int groupPosition) {
        return ((ArrayList) this.groups.get(groupPosition).get("list")).size();
    }

    @Override
    public final GroupViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        return new HistoryGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_week, parent, false));
    }

    /**
     * distanceUnit is otherwise read only in the constructor; call this after the unit preference
     * changes and then rebind, or rows keep the old unit.
     */
    public final void refreshDistanceUnit() {
        this.distanceUnit = StepUtils.getUnitType(this.context);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public final void onBindGroupViewHolder(GroupViewHolder viewHolder, int position) {
        HistoryGroupViewHolder holder = (HistoryGroupViewHolder) viewHolder;
        ArrayList list = (ArrayList) this.groups.get(position).get("list");
        holder.dateText.setText((String) this.groups.get(position).get("title"));
        int size = list.size();
        // The header value is the number of workouts in the group, and formatWorkouts gets the
        // same count for the unit label.
        holder.valueText.setText(String.valueOf(size));
        holder.unitText.setText(LocaleUtils.formatWorkouts(this.context, size));
    }

    @Override
    @SuppressLint("SetTextI18n")
    public final void onBindChildViewHolder(ChildViewHolder viewHolder, int groupPosition, int childPosition) {
        HistoryChildViewHolder holder = (HistoryChildViewHolder) viewHolder;
        WorkoutRecord workout = (WorkoutRecord) ((ArrayList) this.groups.get(groupPosition).get("list")).get(childPosition);
        long workoutTime = workout.startTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(workoutTime);
        // Truncating to midnight through HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND makes the day
        // key and the week start compare whole days rather than times.
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        long workoutDay = DateUtils.toDayKey(calendar);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is read before the week shift;
        // it indexes weekNames at dayOfWeek - 1.
        int dayOfWeek = calendar.get(7);
        // Shift both dates by the week offset to tell whether they fall into the same week
        calendar.add(6, DateUtils.firstDayOffset(this.context, calendar.getTimeInMillis()));
        long workoutWeek = calendar.getTimeInMillis();
        long today = DateUtils.today();
        // Today goes through the same midnight truncation and week shift, so currentWeek and
        // workoutWeek can be compared.
        calendar.setTimeInMillis(DateUtils.fromDayKey(today).getTimeInMillis());
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        calendar.add(6, DateUtils.firstDayOffset(this.context, calendar.getTimeInMillis()));
        long currentWeek = calendar.getTimeInMillis();
        // Label order: today first, then the full date for any other week, else the weekday name;
        // a Tuesday in the current week (dayOfWeek 3) shows weekNames[2].
        if (workoutDay == today) {
            holder.dateText.setText(this.context.getString(R.string.today));
        } else if (workoutWeek != currentWeek) {
            holder.dateText.setText(this.dateFormat.format(Long.valueOf(workoutTime)));
        } else {
            holder.dateText.setText(this.weekNames[dayOfWeek - 1]);
        }
        String weekText = this.context.getString(R.string.week_index, new Object[]{String.valueOf(workout.week)});
        String dayText = this.context.getString(R.string.day_index, new Object[]{String.valueOf(workout.dayOfWeek)});
        holder.weekDayText.setText(String.format(WorkOutUtils.getLocale(), "%s - %s", new Object[]{weekText, dayText}));
        // HALF_UP rounding to one decimal happens before formatting, so 12.25 kcal shows as 12.3.
        BigDecimal calories = new BigDecimal(workout.getCalories()).setScale(1, RoundingMode.HALF_UP);
        holder.kcalText.setText(String.format(WorkOutUtils.getLocale(), "%.1f", new Object[]{Float.valueOf(calories.floatValue())}));
        float speed = 0.0f;
        // A zero or negative duration leaves speed at 0 instead of dividing by zero; paceFor then
        // converts the speed for the current unit.
        if (workout.getDuration() > 0.0f) {
            speed = workout.getDistance() / workout.getDuration();
        }
        holder.speedText.setText(WorkOutUtils.formatDuration((int) WorkOutUtils.paceFor(speed, this.distanceUnit)));
        // Distance is divided by 1000 for kilometres; unit 0 keeps km and any other unit
        // multiplies by 0.62137, so 5000 becomes 5.0 km or about 3.107 mi.
        float distance = workout.getDistance() / 1000.0f;
        if (this.distanceUnit == 0) {
            holder.distanceUnitText.setText(this.context.getString(R.string.unit_km));
            holder.speedUnitText.setText(this.context.getString(R.string.unit_min_km));
        } else {
            distance *= 0.62137f;
            holder.distanceUnitText.setText(LocaleUtils.formatMiles(this.context, distance));
            holder.speedUnitText.setText(this.context.getString(R.string.unit_min_miles));
        }
        // Reset before each call, so a true value left by an earlier row cannot carry into this
        // one.
        this.fallbackFlag[0] = false;
        holder.distanceText.setText(WorkOutUtils.formatDistance(distance, this.fallbackFlag));
        // Route mode binds its own fields and returns early, skipping the hour-minute time split
        // below.
        if (this.routeEnabled) {
            RouteRecord summary = workout.summary;
            // INVISIBLE rather than GONE keeps the hidden view's space, so the row height stays
            // the same either way.
            if (summary.points == null || this.fallbackFlag[0]) {
                holder.routeIcon.setVisibility(0);
                holder.routeView.setVisibility(4);
            } else {
                holder.routeIcon.setVisibility(4);
                holder.routeView.setVisibility(0);
                holder.routeView.setMapRouteInfo(summary);
            }
            if (summary.feel <= 0 || summary.feel > this.levelIcons.length) {
                holder.feelingIcon.setVisibility(4);
            } else {
                holder.feelingIcon.setImageResource(this.levelIcons[summary.feel - 1]);
                holder.feelingIcon.setVisibility(0);
            }
            holder.timeText.setText(DateUtils.formatHms(workout.getDuration()));
            // formatHms supplies the whole time, so the unit view is set to GONE.
            holder.timeUnitText.setVisibility(8);
            return;
        }
        // first is the time text and second is an Integer string resource id, which setText(int)
        // resolves as a resource.
        Pair timeParts = DateUtils.formatHourMinute(workout.getDuration());
        holder.timeText.setText((CharSequence) timeParts.first);
        holder.timeUnitText.setText(((Integer) timeParts.second).intValue());
    }

    /**
     * Keeps the caller's list object, not a copy, then calls notifyGroupsChanged.
     */
    public final void updateGroups(ArrayList<LinkedHashMap<String, Object>> groups) {
        this.groups = groups;
        notifyGroupsChanged();
    }

    @Override
    public final ChildViewHolder onCreateChildViewHolder(ViewGroup parent) {
        // The layout follows routeEnabled, and the same flag goes to the holder so the typeface
        // choice matches the layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(this.routeEnabled ? R.layout.item_history_timeline_route : R.layout.item_history_timeline, parent, false);
        HistoryChildViewHolder holder = new HistoryChildViewHolder(itemView, this.routeEnabled);
        // A route view is restored, resumed and tracked only when the inflated layout contains
        // rtv_route.
        if (!(holder.routeView == null)) {
            // The index equals the number of route views created before this one, so the nth
            // created view restores from state slot n; restoring comes before onResume and
            // addRouteViews.
            int index = this.routeViews.size();
            MapViewStateHelper.restoreMapView(holder.routeView, this.savedState, index);
            holder.routeView.onResume();
            holder.routeView.addRouteViews();
            this.routeViews.add(new WeakReference(holder.routeView));
        }
        return holder;
    }

    @Override
    public final boolean hasGroupHeaders() {
        return true;
    }

    public HistoryAdapter(Context context, ArrayList<LinkedHashMap<String, Object>> groups, Bundle bundle) {
        this.context = context;
        this.groups = groups;
        this.routeEnabled = RemoteConfig.isAvailable();
        this.weekNames = this.context.getResources().getStringArray(R.array.week_name);
        this.dateFormat = DateUtils.getDateFormat(context);
        this.startTime = StepUtils.getMaxRecordDate(context);
        this.goal = StepUtils.getGoal(this.context);
        this.distanceUnit = StepUtils.getUnitType(this.context);
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        float textSize;
        // Screens at most 480 px wide get 15 dp spacing and 80 sp text, others get 50 dp and 90
        // sp; at density 1.5 a 480 px screen gives spacingPx 22 (22.5 truncated) and, with
        // scaledDensity 1.5, a pixelSize of 120.
        if (metrics.widthPixels <= 480) {
            this.spacingPx = (int) (15.0f * metrics.density);
            textSize = 80.0f;
        } else {
            this.spacingPx = (int) (50.0f * metrics.density);
            textSize = 90.0f;
        }
        this.pixelSize = (int) (textSize * metrics.scaledDensity);
        this.routeViews = new ArrayList(8);
        this.savedState = bundle;
    }
}
