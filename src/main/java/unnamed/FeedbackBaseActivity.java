/*
 * Base class for feedback screens shown as a sheet. onCreate sets the shared layout, hands the
 * content container to findContentViews, wires the space above the sheet to the subclass if it is
 * a click listener, blocks scroll touches while locked, and calls initScrollMode last.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import evveto.runningapp.runningtracker.R;

/**
 * A feedback sheet: a tap on the empty space above it (R.id.space_one) reaches the subclass's
 * click listener, the sheet's content view is handed to findContentViews, and the sheet's scrolling
 * can be locked.
 */
public abstract class FeedbackBaseActivity extends AppCompatActivity {
    private boolean scrollLocked = false;

    public abstract void initScrollMode();

    public abstract void findContentViews(View view);

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_base);
        // Subclasses find their views here, before initScrollMode runs, so initScrollMode can
        // already use them.
        findContentViews(findViewById(R.id.feedback_content));
        // A subclass that is not a click listener leaves taps on the space unhandled.
        if (this instanceof View.OnClickListener) {
            findViewById(R.id.space_one).setOnClickListener((View.OnClickListener) this);
        }
        // While locked, the scroll view swallows its touch events and does not scroll.
        findViewById(R.id.feedback_scroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch before the scroll view handles it; the flag is
                // read on every touch, so setScrollLocked takes effect at once.
                return scrollLocked;
            }
        });
        initScrollMode();
    }

    protected void setScrollLocked(boolean locked) {
        scrollLocked = locked;
    }

    public void dismiss() {
        finish();
    }
}
