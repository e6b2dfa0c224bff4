/*
 * Extends the week status list with a plan summary on top. Position 0 is a header showing the
 * completed count, a level icon for the plan and a percent progress. Position 1 is a padding row.
 * Every later position is a week row drawn by WeekStatusAdapter at an index shifted down by two.
 * The percent is fixed in the constructor from completedCount and the number of workout records,
 * so it does not change while the adapter lives.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import evveto.runningapp.runningtracker.R;

/**
 * Plan status adapter
 */
public final class PlanStatusAdapter extends WeekStatusAdapter {

    private int percent = 0;
    private int levelIcon = 0;

    /**
     * Constructor
     * @param context Context
     * @param planId int
     * @param workoutRecords List<WorkoutRecord>
     */
    public PlanStatusAdapter(Context context, int planId, List<WorkoutRecord> workoutRecords) {
        super(context.getApplicationContext(), workoutRecords);

        this.levelIcon = getLevelIcon(planId);
        this.totalDays = workoutRecords.size();
        // Integer percentage, truncated: 5 of 12 records gives 500 / 12 = 41. workoutRecords must
        // not be empty, since totalDays is the divisor.
        this.percent = this.completedCount * 100 / this.totalDays;
    }

    /**
     * Maps a plan id to its badge. Ids 2 and 3 have their own drawables; every other id, including
     * 1, 0 or negatives, falls back to level 1.
     */
    public static int getLevelIcon(int planId) {
        switch (planId) {
            case 2:
                return R.drawable.ic_level_2;
            case 3:
                return R.drawable.ic_level_3;
        }

        return R.drawable.ic_level_1;
    }

    @Override
    public final int getItemCount() {
        // Week rows plus the header and the padding row; with weekCount 4 there are 6 rows.
        return this.weekCount + 1 + 1;
    }

    @Override
    public final int getItemViewType(int position) {

        switch (position) {
            case 0:
                return 0;
            case 1:
                return 2;
        }

        // Every position from 2 on is a week row. For example, position 5 is week index 3 in the
        // superclass.
        return 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int itemViewType = this.getItemViewType(position);

        if (itemViewType == 0) {

            PlanStatusViewHolder h = (PlanStatusViewHolder) holder;
            h.completeText.setText(String.valueOf(this.completedCount));
            h.levelImage.setImageResource(this.levelIcon);
            // Locale.ENGLISH keeps plain ASCII digits whatever the device locale, so 41 shows as
            // 41%.
            h.progressText.setText(String.format(Locale.ENGLISH, "%d%%", this.percent));
            h.progressBar.setProgress(this.percent);

        } else if (itemViewType == 1) {

            super.onBindViewHolder(holder, position - 2);
            // Applied after the superclass bind, so this background is the last one set on the
            // week row.
            holder.itemView.setBackgroundResource(R.color.wp_white_6);
        }

        return;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();

        if (viewType == 0) {

            View view = LayoutInflater.from(context).inflate(R.layout.item_my_plan_status, parent, false);

            int horizontal = context.getResources().getDimensionPixelSize(R.dimen.my_plan_item_horizontal_spacing);
            int vertical = context.getResources().getDimensionPixelSize(R.dimen.my_plan_item_vertical_spacing);
            view.setPadding(horizontal, vertical, horizontal, vertical);

            PlanStatusViewHolder h = new PlanStatusViewHolder(view);
            WorkOutUtils.applyTypeface(h.completeText, false);
            return h;

        } else if (viewType == 1) {
            return super.onCreateViewHolder(parent, viewType);

        } else {

            View view = LayoutInflater.from(context).inflate(R.layout.item_my_plan_padding, parent, false);
            // RecyclingerView.ViewHolder is abstract, so the padding row uses an empty anonymous
            // subclass. It carries no data, and onBindViewHolder binds nothing for type 2.
            return new RecyclerView.ViewHolder(view) {
            };
        }
    }

    /**
     * Plan status view holder
     */
    public static final class PlanStatusViewHolder extends RecyclerView.ViewHolder {

        public final TextView completeText;
        public final ImageView levelImage;
        public final TextView progressText;
        public final ProgressBar progressBar;

        /**
         * Constructor
         * @param itemView View
         */
        public PlanStatusViewHolder(View itemView) {
            super(itemView);

            this.completeText = (TextView) itemView.findViewById(R.id.tv_complete);
            this.levelImage = (ImageView) itemView.findViewById(R.id.iv_level);
            this.progressText = (TextView) itemView.findViewById(R.id.tv_progress);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }

    }
}
