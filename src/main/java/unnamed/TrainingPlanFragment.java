/*
 * Shows three training plans in a list, highlights the selected one and treats list position plus
 * one as the workout level. A click on a row goes from PlanViewHolder to PlanAdapter, which moves
 * the highlight and then calls the fragment's listener to update selectedLevel. In guide mode,
 * where standalone is false, every selection is saved at once through WorkOutUtils. In standalone
 * mode the choice stays in selectedLevel until saveSelectedLevel is called. On creation, the
 * stored level is preselected through that same path.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import evveto.runningapp.runningtracker.R;

public final class TrainingPlanFragment extends Fragment {

    private RecyclerView planList;
    private TextView titleView;
    private TextView contentView;
    boolean standalone = false;
    /**
     * The level is 1-based and matches adapter position plus one.
     */
    int selectedLevel = 1;

    public static TrainingPlanFragment newInstance(boolean isStandalone) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ARG_IS_STANDALONE", isStandalone);
        TrainingPlanFragment trainingPlanFragment = new TrainingPlanFragment();
        trainingPlanFragment.setArguments(bundle);
        return trainingPlanFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_guide_select_training_plan, viewGroup, false);
        this.planList = (RecyclerView) inflate.findViewById(R.id.recyclerView);
        this.titleView = (TextView) inflate.findViewById(R.id.title);
        this.contentView = (TextView) inflate.findViewById(R.id.content);
        if (getArguments() != null) {
            this.standalone = getArguments().getBoolean("ARG_IS_STANDALONE", false);
        }
        if (this.standalone) {
            // Standalone mode hides the title (8 is View.GONE) and centres the content text (17 is
            // Gravity.CENTER); otherwise the title is shown and the content is left-aligned (3 is
            // Gravity.LEFT).
            this.titleView.setVisibility(8);
            this.contentView.setGravity(17);
        } else {
            this.titleView.setVisibility(0);
            this.contentView.setGravity(3);
        }
        Context context = getContext();
        if ("fr".equals(LocaleUtils.getLocale(context).getLanguage().toLowerCase())) {
            // setTextSize(float) uses scaled pixels, so this is 24sp.
            this.titleView.setTextSize(24.0f);
        }
        // The order of the list fixes the levels: index 0 is level 1 and index 2 is level 3.
        ArrayList arrayList = new ArrayList();
        arrayList.add(new TrainingPlan(R.string.beginner, R.string.level_1, R.drawable.ic_level_1, R.drawable.bg_plan_beginner));
        arrayList.add(new TrainingPlan(R.string.intermediate, R.string.level_2, R.drawable.ic_level_2, R.drawable.bg_plan_intermediate));
        arrayList.add(new TrainingPlan(R.string.advanced, R.string.level_3, R.drawable.ic_level_3, R.drawable.bg_plan_advanced));
        PlanAdapter planAdapter = new PlanAdapter(getContext(), arrayList, new PlanViewHolder.OnPlanClickListener() {
            @Override
            public void onPlanSelected(int position) {
                selectedLevel = position + 1;
                if (!standalone) {
                    saveSelectedLevel();
                }
            }
        });
        this.planList.setAdapter(planAdapter);
        this.planList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.planList.addItemDecoration(new SpacingDecoration(getContext().getResources().getDimensionPixelSize(R.dimen.training_plan_vertical_spacing)));
        // The stored level minus one gives the row to highlight. This also calls the fragment's
        // listener, so in guide mode the same level is written back at once.
        planAdapter.onPlanSelected(WorkOutUtils.getWorkoutLevel(context) - 1);
        return inflate;
    }

    /**
     * In standalone mode this is the only way the selection is stored.
     */
    public void saveSelectedLevel() {
        WorkOutUtils.saveWorkoutLevel(getContext(), this.selectedLevel);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LocaleUtils.applyLocale(context);
    }

    /**
     * The holder sends its layout position to a listener that the adapter sets in
     * onCreateViewHolder; before that is set, clicks do nothing.
     */
    static final class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView titleView;
        final TextView descriptionView;
        final ImageView levelIcon;
        final View selectedBg;
        final View unselectedBg;

        OnPlanClickListener listener;

        interface OnPlanClickListener {
            void onPlanSelected(int i);
        }

        PlanViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
            levelIcon = (ImageView) itemView.findViewById(R.id.iv_level);
            selectedBg = itemView.findViewById(R.id.iv_plan_selected_bg);
            unselectedBg = itemView.findViewById(R.id.iv_plan_unselected_bg);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onPlanSelected(getLayoutPosition());
            }
        }
    }

    /**
     * The adapter is itself the click listener for its holders, so all selections go through
     * onPlanSelected, which updates the highlight before notifying the fragment.
     */
    static final class PlanAdapter extends RecyclerView.Adapter implements PlanViewHolder.OnPlanClickListener {

        private final WeakReference<Context> contextRef;
        private final PlanViewHolder.OnPlanClickListener listener;
        private final List<TrainingPlan> plans;

        /**
         * -1 means no row is selected yet.
         */
        private int selectedPosition = -1;


        PlanAdapter(Context context, List<TrainingPlan> list, PlanViewHolder.OnPlanClickListener onPlanClickListener) {
            this.contextRef = new WeakReference<>(context);
            this.plans = list;
            this.listener = onPlanClickListener;
        }

        @Override
        public final void onPlanSelected(int i) {
            // Both the previous row and the new row are rebound, so only one row shows the
            // highlight afterwards.
            int lastPosition = this.selectedPosition;
            this.selectedPosition = i;
            notifyItemChanged(lastPosition);
            notifyItemChanged(i);
            if (this.listener != null) {
                this.listener.onPlanSelected(i);
            }
        }

        @Override
        public final int getItemCount() {
            return this.plans.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            PlanViewHolder planViewHolder = (PlanViewHolder) viewHolder;
            TrainingPlan plan = this.plans.get(i);
            Context context = this.contextRef.get();
            planViewHolder.titleView.setText(plan.titleRes);
            planViewHolder.descriptionView.setText(plan.descriptionRes);
            planViewHolder.levelIcon.setImageResource(plan.iconRes);
            // Holders are recycled, so each branch sets every colour and both backgrounds. The
            // return keeps the unselected styling from overwriting the selected one.
            if (this.selectedPosition == i) {
                planViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.white));
                planViewHolder.descriptionView.setTextColor(context.getResources().getColor(R.color.white_60));
                planViewHolder.levelIcon.setColorFilter(context.getResources().getColor(R.color.white));
                planViewHolder.selectedBg.setVisibility(0);
                planViewHolder.unselectedBg.setVisibility(4);
                return;
            }
            planViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.black_333));
            planViewHolder.descriptionView.setTextColor(context.getResources().getColor(R.color.black_333_a60));
            planViewHolder.levelIcon.setColorFilter(context.getResources().getColor(R.color.red_ff5e62));
            planViewHolder.selectedBg.setVisibility(4);
            planViewHolder.unselectedBg.setVisibility(0);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            PlanViewHolder planViewHolder = new PlanViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_training_plan, viewGroup, false));
            planViewHolder.listener = this;
            return planViewHolder;
        }
    }

    /**
     * Adds the given pixel spacing below every item, including the last, and no spacing above or
     * at the sides.
     */
    static final class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public SpacingDecoration(int i) {
            this.spacing = i;
        }

        @Override
        public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            rect.bottom = this.spacing;
        }
    }

}
