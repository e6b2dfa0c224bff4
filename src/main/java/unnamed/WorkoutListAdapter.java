/*
 * Fills pager pages, one per WorkoutRecord: records with grandTotal 0 get a rest layout and are
 * left unbound, the others show week, day, total time, two phase slots and a start button.
 * getViewType picks the layout, createHolder inflates it into a WorkoutHolder and bindHolder fills
 * the workout views. One click listener, given at construction, is set on every page's info icon
 * and start button.
 */
package unnamed;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import evveto.runningapp.runningtracker.R;

/**
 * Adapter for the workout day pages.
 * Workout days show their phase times; rest days use a separate layout.
 */
public final class WorkoutListAdapter extends RecyclingPagerAdapter {
    View.OnClickListener clickListener;
    boolean useMetric = false;

    WeakReference<Context> contextRef;
    public List<WorkoutRecord> items;

    public WorkoutListAdapter(Context context, List<WorkoutRecord> items, View.OnClickListener clickListener) {
        contextRef = new WeakReference<>(context);
        this.items = items;
        this.clickListener = clickListener;
        useMetric = WorkOutUtils.isEnabled();
    }

    @Override
    public final void bindHolder(PageHolder holder, int position) {
        WorkoutHolder week = (WorkoutHolder) holder;
        // contextRef.get() is used without a null check, so the context has to outlive the pager.
        Context context = contextRef.get();
        WorkoutRecord item = items.get(position);

        // Only pages with a positive grandTotal are filled; rest pages keep their inflated layout
        // as it is.
        if (item.grandTotal > 0) {
            // Workout day: show details
            week.infoIcon.setOnClickListener(clickListener);
            week.startButton.setOnClickListener(clickListener);

            week.weekText.setText(context.getString(R.string.week_index, String.valueOf(item.week)));
            week.weekDayText.setText(context.getString(R.string.day_index, String.valueOf(item.dayOfWeek)));
            // The total shown excludes firstTypeTotal: for grandTotal 1800 and firstTypeTotal 300,
            // formatDuration gets 1500.
            week.totalTimeText.setText(WorkOutUtils.formatDuration(item.grandTotal - item.firstTypeTotal));

            // The page has two phase slots. With both activeTotal and secondTypeTotal positive,
            // the first slot shows the walk time and the second the run time.
            if (item.activeTotal > 0 && item.secondTypeTotal > 0) {
                // Both walk and run phases exist
                week.walkIcon.setImageResource(R.drawable.ic_wp_walk_normal);
                week.walkTimeText.setText(WorkOutUtils.formatDuration(item.secondTypeTotal));
                week.walkTimeLabel.setText(R.string.walk_normal);

                week.fastIcon.setImageResource(R.drawable.ic_rp_run_normal);
                week.fastTimeText.setText(WorkOutUtils.formatDuration(item.activeTotal));
                week.fastTimeLabel.setText(R.string.run_normal);
            } else {
                // Single-type workout followed by cool down
                if (item.activeTotal > 0) {
                    // Otherwise the first slot shows the run time, or the walk time when there is
                    // no run, and the second slot shows sixthTypeTotal as cool down. For
                    // activeTotal 0 and secondTypeTotal 600, the first slot reads walk with 600
                    // formatted.
                    week.walkIcon.setImageResource(R.drawable.ic_rp_run_normal);
                    week.walkTimeText.setText(WorkOutUtils.formatDuration(item.activeTotal));
                    week.walkTimeLabel.setText(R.string.run_normal);
                } else if (item.secondTypeTotal > 0) {
                    week.walkIcon.setImageResource(R.drawable.ic_wp_walk_normal);
                    week.walkTimeText.setText(WorkOutUtils.formatDuration(item.secondTypeTotal));
                    week.walkTimeLabel.setText(R.string.walk_normal);
                }
                week.fastIcon.setImageResource(R.drawable.ic_wp_cool_down);
                week.fastTimeText.setText(WorkOutUtils.formatDuration(item.sixthTypeTotal));
                week.fastTimeLabel.setText(R.string.cool_down);
            }

            // A saved record turns the button into repeat with an inline icon and shows the
            // marker; unsaved records reset both, since pages are recycled.
            if (item.saved) {
                Spanned spanned = StepUtils.buildImageSpan(context, context.getString(R.string.repeat), R.drawable.ic_wp_repeat);
                week.startButton.setText(spanned);
                week.markerIcon.setVisibility(View.VISIBLE);
            } else {
                week.startButton.setText(R.string.start);
                week.markerIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final int getViewType(int position) {
        if (items.get(position).grandTotal == 0) {
            // Zero workout = rest day
            return 1;
        }
        // Non-zero = normal workout day
        return 0;
    }

    @Override
    public final PageHolder createHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the rest layout, any other type the workout layout.
        int layoutId = viewType == 1 ? R.layout.item_rest : R.layout.item_workout;
        View view = LayoutInflater.from(contextRef.get()).inflate(layoutId, parent, false);
        // Rest pages get a WorkoutHolder too; ids missing from the rest layout resolve to null,
        // and bindHolder never reads them for rest pages.
        return new WorkoutHolder(view);
    }

    @Override
    public final int getCount() {
        // The count follows the list directly, so items has to be non-null.
        return items.size();
    }

    static final class WorkoutHolder extends PageHolder {
        TextView weekText;
        TextView weekDayText;
        TextView totalTimeText;
        TextView startButton;
        TextView walkTimeText;
        TextView fastTimeText;
        TextView walkTimeLabel;
        TextView fastTimeLabel;
        ImageView infoIcon;
        ImageView walkIcon;
        ImageView fastIcon;
        ImageView markerIcon;

        WorkoutHolder(View itemView) {
            super(itemView);
            weekText = (TextView) itemView.findViewById(R.id.tv_week);
            weekDayText = (TextView) itemView.findViewById(R.id.tv_week_day);
            totalTimeText = (TextView) itemView.findViewById(R.id.tv_total_time_data);
            startButton = (TextView) itemView.findViewById(R.id.tv_btn_start);
            walkTimeText = (TextView) itemView.findViewById(R.id.tv_walk_time_data);
            fastTimeText = (TextView) itemView.findViewById(R.id.tv_fast_time_data);
            walkTimeLabel = (TextView) itemView.findViewById(R.id.tv_walk_time_label);
            fastTimeLabel = (TextView) itemView.findViewById(R.id.tv_fast_time_label);

            infoIcon = (ImageView) itemView.findViewById(R.id.iv_info);
            walkIcon = (ImageView) itemView.findViewById(R.id.iv_walk_icon);
            fastIcon = (ImageView) itemView.findViewById(R.id.iv_fast_icon);
            markerIcon = (ImageView) itemView.findViewById(R.id.iv_marker);

            // Checked because this view can be absent from the inflated layout.
            if (weekDayText != null) {
                WorkOutUtils.applyTypeface(weekDayText, true);
            }
        }
    }
}
