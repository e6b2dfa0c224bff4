/*
 * Builds a horizontal row by inflating a layout that holds seven WorkoutWeekDayView cells and
 * keeping them in order.
 */
package evveto.runningapp.runningtracker.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import evveto.runningapp.runningtracker.R;

public class WorkoutWeeklyProgressView extends LinearLayout{

    /**
     * The list position follows the ids, so position 0 is wdv0 and position 6 is wdv6.
     */
    private List<WorkoutWeekDayView> dayViews = new ArrayList<>();


    /**
     * Every constructor runs the same initViews; attributes and styles go only to the superclass
     * and do not change which cells are created.
     */
    public WorkoutWeeklyProgressView(Context context) {
        super(context);
        initViews(context);
    }

    public WorkoutWeeklyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WorkoutWeeklyProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WorkoutWeeklyProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // Orientation is set before inflating, so the seven cells are placed side by side and not
        // stacked.
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_weekly_progress, this, true);
        // If an id is missing from the layout, findViewById returns null and a null entry takes
        // that position; the cast expects each id to be a WorkoutWeekDayView.
        dayViews.add((WorkoutWeekDayView) findViewById(R.id.wdv0));
        dayViews.add((WorkoutWeekDayView) findViewById(R.id.wdv1));
        dayViews.add((WorkoutWeekDayView) findViewById(R.id.wdv2));
        dayViews.add((WorkoutWeekDayView) findViewById(R.id.wdv3));
        dayViews.add((WorkoutWeekDayView) findViewById(R.id.wdv4));
        dayViews.add((WorkoutWeekDayView) findViewById(R.id.wdv5));
        dayViews.add((WorkoutWeekDayView) findViewById(R.id.wdv6));
    }
}
