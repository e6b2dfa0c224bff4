/*
 * Shows one WeekBarChartView per plan in a RecyclerView, with each holder wrapping a chart view
 * built in code rather than inflated. When the plan list is empty the adapter still reports one
 * item, and binding falls back to a current-week chart created once in the constructor.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public final class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    WeekChartData defaultPlan = null;
    public List<WeekChartData> plans;

    final class PlanViewHolder extends RecyclerView.ViewHolder {
        WeekBarChartView planView = null;
        int position;

        PlanViewHolder(WeekBarChartView weekBarChartView, int planNumber) {
            super(weekBarChartView);
            this.planView = weekBarChartView;
            this.position = planNumber;
        }
    }

    public PlanAdapter(Context context, List<WeekChartData> plans) {
        this.context = context;
        this.plans = plans;
        this.defaultPlan = WeekChartData.createForCurrentWeek(context);
    }

    @Override
    public final int getItemCount() {
        // Never returns 0, so an empty list still shows the current-week chart.
        if (this.plans.size() > 0) {
            return this.plans.size();
        }
        return 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlanViewHolder planHolder = (PlanViewHolder) holder;
        // Any position outside plans, including position 0 of an empty list, binds defaultPlan.
        if (position < 0 || position >= this.plans.size()) {
            planHolder.planView.setData(this.defaultPlan);
        } else {
            planHolder.planView.setData(this.plans.get(position));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlanViewHolder(new WeekBarChartView(this.context), viewType);
    }
}
