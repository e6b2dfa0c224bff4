/*
 * Shows a list of SyncEntry rows, each with its value as text and one of two status icons. Row
 * taps go to an optional OnDayClickListener together with the tapped position. The list is held by
 * reference, so the adapter sees later changes the caller makes to it once it is notified.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import evveto.runningapp.runningtracker.R;

/**
 * Day adapter
 */
public final class DayAdapter extends RecyclerView.Adapter {

    private Context context = null;
    private ArrayList<SyncEntry> days = null;
    /**
     * Public and set after construction; while it is null, taps are ignored.
     */
    public OnDayClickListener listener = null;

    /**
     * Constructor
     * @param dayRecords ArrayList<SyncEntry>
     */
    public DayAdapter(Context context, ArrayList<SyncEntry> dayRecords) {
        this.context = context;
        this.days = dayRecords;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, giving zero rows instead of an exception.
        return (this.days == null) ? 0 : this.days.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DayViewHolder dayViewHolder = (DayViewHolder) holder;
        SyncEntry entry = days.get(position);
        dayViewHolder.titleText.setText(entry.value);
        // The flag picks between two drawable ids stored on the entry: flag true shows startIndex,
        // false shows endIndex.
        int resId = (entry.flag) ? entry.startIndex : entry.endIndex;
        dayViewHolder.statusIcon.setImageResource(resId);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_days, parent, false);
        DayViewHolder holder = new DayViewHolder(view);
        return holder;
    }

    /**
     * Day view holder
     */
    final class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleText = null;
        private ImageView statusIcon = null;

        /**
         * Constructor
         * @param itemView View
         */
        public DayViewHolder(View itemView) {
            super(itemView);

            this.titleText = (TextView) itemView.findViewById(R.id.tv_title);
            this.statusIcon = (ImageView) itemView.findViewById(R.id.iv_status);

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (listener != null) {
                listener.onDaySelected(DayAdapter.this, this.getAdapterPosition());
            }
        }
    }

    /**
     * On day click listener
     */
    public interface OnDayClickListener {
        void onDaySelected(DayAdapter adapter, int position);
    }
}
