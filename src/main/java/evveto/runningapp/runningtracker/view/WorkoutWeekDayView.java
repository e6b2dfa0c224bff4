/*
 * Inflates one weekday cell into itself and shows a day number read from its styled attributes,
 * with 1 as the default.
 */
package evveto.runningapp.runningtracker.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import evveto.runningapp.runningtracker.R;

public class WorkoutWeekDayView extends FrameLayout {
    private View backgroundView;
    private TextView dayIndexView;
    private ImageView statusView;

    public WorkoutWeekDayView(Context context) {
        super(context);
        initView(context, null);
    }

    public WorkoutWeekDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public WorkoutWeekDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WorkoutWeekDayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        // With attachToRoot true the inflated children become children of this FrameLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_workout_weekday, this, true);

        backgroundView = findViewById(R.id.v_bg);
        dayIndexView = (TextView) findViewById(R.id.tv_weekday_idx);
        statusView = (ImageView) findViewById(R.id.iv_weekday_status);

        // With null attrs, as from the one-argument constructor, nothing is set, so the default
        // index is used.
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.WorkoutWeekDayView, 0, 0);
        // Reads the first attribute of the WorkoutWeekDayView styleable; when it is absent the
        // cell shows 1.
        int idx = a.getInt(0, 1);
        dayIndexView.setText(String.valueOf(idx));
        // The TypedArray has to be recycled once it has been read, and the value is already copied
        // into the text.
        a.recycle();

    }
}
