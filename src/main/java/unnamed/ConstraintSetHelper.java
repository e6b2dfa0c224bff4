/*
 * Wraps one ConstraintSet. cloneFrom copies the layout's current constraints, the size and margin
 * calls edit only that copy, and applyTo writes the result back, so the calls must come in that
 * order for the edits to take effect.
 */
package unnamed;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;

import evveto.runningapp.runningtracker.R;

/**
 * Sizes the step progress view (bpv_steps) of StepInfoFragment's ConstraintLayout: its square
 * size and its margins, sides as in ConstraintSet (3 top, 4 bottom).
 */
final class ConstraintSetHelper {
    private final ConstraintSet set = new ConstraintSet();

    void cloneFrom(ConstraintLayout layout) {
        set.clone(layout);
    }

    void setProgressSize(int size) {
        // The same value for width and height keeps the view square.
        set.constrainWidth(R.id.bpv_steps, size);
        set.constrainHeight(R.id.bpv_steps, size);
    }

    void setMargin(int side, int margin) {
        set.setMargin(R.id.bpv_steps, side, margin);
    }

    void applyTo(ConstraintLayout layout) {
        set.applyTo(layout);
    }
}
