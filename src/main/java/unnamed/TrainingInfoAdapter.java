/*
 * Lists training steps from IndexRange items, one inflated item_training_info row each, showing an
 * icon, a title, a formatted time and an optional bottom line. The context is held only through a
 * weak reference and is used when inflating new rows.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import evveto.runningapp.runningtracker.R;

public final class TrainingInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held weakly, so the adapter by itself does not keep the context alive.
     */
    WeakReference<Context> contextRef;
    List<IndexRange> items;

    public TrainingInfoAdapter(Context context, List<IndexRange> itemTypeList) {
        this.contextRef = new WeakReference<>(context);
        this.items = itemTypeList;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TrainingInfoViewHolder infoHolder = (TrainingInfoViewHolder) holder;
        IndexRange item = this.items.get(position);
        // IndexRange fields serve as resources here: start is a drawable id, and end is a string
        // resource id passed to setText(int).
        infoHolder.iconView.setImageResource(item.start);
        infoHolder.titleText.setText(item.end);
        infoHolder.timeText.setText(WorkOutUtils.formatDuration(item.count));
        // When enabled is false the bottom line is INVISIBLE rather than GONE, so it keeps its
        // space.
        infoHolder.bottomLine.setVisibility(item.enabled ? 0 : 4);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrainingInfoViewHolder(LayoutInflater.from(this.contextRef.get()).inflate(R.layout.item_training_info, parent, false));
    }

    public static final class TrainingInfoViewHolder extends RecyclerView.ViewHolder {
        public View bottomLine;
        public ImageView iconView;
        public TextView timeText;
        public TextView titleText;

        public TrainingInfoViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.titleText = (TextView) itemView.findViewById(R.id.tv_title);
            this.timeText = (TextView) itemView.findViewById(R.id.tv_time);
            this.bottomLine = itemView.findViewById(R.id.v_bottom_line);
        }
    }
}
