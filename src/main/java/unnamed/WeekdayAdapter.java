/*
 * Shows one indicator per WorkoutRecord in a RecyclerView, numbered from 1, with its look chosen
 * by whether the record is saved and whether its position equals selectedIndex. The context and
 * click listener are held through weak references. onCreateViewHolder hands the current listener
 * to each WeekdayHolder, which keeps its own weak reference and reports clicks with the zero-based
 * adapter position.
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

/**
 * Adapter for the weekday indicators of a workout week.
 * Each day is shown as done, as the current day or as not yet done.
 */
public final class WeekdayAdapter extends RecyclerView.Adapter {

    /**
     * Dereferenced without a null check in bind and create, so the context has to stay alive while
     * the list is shown.
     */
    WeakReference<Context> contextRef;
    WeakReference<OnItemClickListener> listenerRef = null;
    public List<WorkoutRecord> items;
    /** Position of the current day. */
    public int selectedIndex = 0;

    public WeekdayAdapter(Context context, List<WorkoutRecord> items, int initialSelected, OnItemClickListener listener) {
        contextRef = new WeakReference<>(context);
        // initialSelected is zero-based: 2 marks the third indicator, labelled "3", as the current
        // day.
        selectedIndex = initialSelected;
        this.items = items;
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WeekdayHolder itemHolder = (WeekdayHolder) holder;
        // Show day number (1-based)
        itemHolder.indexText.setText(String.valueOf(position + 1));

        WorkoutRecord item = items.get(position);
        boolean completed = item.saved;
        // Four cases follow from saved and isCurrent: saved and current shows the done-today
        // overlay; saved only gets the done shape tinted red_ff5e62; unsaved and current gets the
        // highlighted round background with bold red digits; unsaved otherwise gets the plain
        // round background with regular white_70 digits.
        boolean isCurrent = (position == selectedIndex);

        if (completed) {
            // Completed day: status icon shown, no round background
            if (isCurrent) {
                itemHolder.doneNowdayBg.setVisibility(View.VISIBLE);
            } else {
                itemHolder.doneNowdayBg.setVisibility(View.INVISIBLE);
                itemHolder.statusIcon.setBackgroundResource(R.drawable.shape_weekday_done);
                itemHolder.statusIcon.setColorFilter(contextRef.get().getResources().getColor(R.color.red_ff5e62));
            }
            // Done days drop the round background and show the status icon in both done cases.
            itemHolder.bgView.setBackground(null);
            itemHolder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            // Undone day: round background, status icon hidden
            itemHolder.doneNowdayBg.setVisibility(View.INVISIBLE);
            if (isCurrent) {
                itemHolder.bgView.setBackgroundResource(R.drawable.shape_weekday_undone_nowday_main);
                itemHolder.indexText.setTypeface(TypefaceCache.getInstance().getRobotoBold());
                itemHolder.indexText.setTextColor(contextRef.get().getResources().getColor(R.color.red_ff5e62));
            } else {
                itemHolder.bgView.setBackgroundResource(R.drawable.shape_weekday_undone_main);
                itemHolder.indexText.setTypeface(TypefaceCache.getInstance().getRobotoRegular());
                itemHolder.indexText.setTextColor(contextRef.get().getResources().getColor(R.color.white_70));
            }
            itemHolder.statusIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.item_workout_weekday, parent, false);
        // Width and height wrap the content, replacing the params set by inflation.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The listener is read once, at creation; a holder keeps the listener seen then, or none
        // if it had already been collected.
        return new WeekdayHolder(view, listenerRef.get());
    }

    /** Callback interface for item click events. */
    public interface OnItemClickListener {
        /** Called when a weekday item is clicked. */
        void onItemClick(int position);
    }

    static final class WeekdayHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View bgView;
        TextView indexText;
        ImageView statusIcon;
        View doneNowdayBg;
        WeakReference<OnItemClickListener> listenerRef = null;

        public WeekdayHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            bgView = itemView.findViewById(R.id.v_bg);
            indexText = (TextView) itemView.findViewById(R.id.tv_weekday_idx);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_weekday_status);
            doneNowdayBg = itemView.findViewById(R.id.iv_weekday_done_nowday_bg);
            // The whole item is clickable; a holder built without a listener still receives clicks
            // but reports nothing.
            itemView.setOnClickListener(this);
            if (listener != null) {
                listenerRef = new WeakReference<>(listener);
            }
        }

        @Override
        public final void onClick(View v) {
            // The position is RecyclerView.NO_POSITION (-1) when the item is no longer bound; it
            // is passed on unchanged.
            int pos = getAdapterPosition();
            if (listenerRef != null) {
                OnItemClickListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onItemClick(pos);
                }
            }
        }
    }
}
