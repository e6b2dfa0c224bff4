/*
 * Lets a fragment place a ConstraintLayout guideline from a value kept in its arguments.
 * setAnchorPosition stores the value under "anchor_pos", and onViewCreated reads it back and
 * applies it to R.id.guideline in the root view, so the value must be set before the view is
 * created.
 */
package unnamed;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.View;

import evveto.runningapp.runningtracker.R;

public abstract class AnchoredFragment extends BaseFragment {

    public final void setAnchorPosition(float pos) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle(1);
            setArguments(bundle);
        }
        bundle.putFloat("anchor_pos", pos);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // A missing value reads as -1, so a missing value or zero leaves the layout's own
        // guideline untouched; 0.25 would place the guideline at 25%.
        float pos = bundle.getFloat("anchor_pos", -1);
        if (pos <= 0) {
            return;
        }
        if (view instanceof ConstraintLayout) {
            ConstraintLayout cl = (ConstraintLayout) view;
            ConstraintSet cs = new ConstraintSet();
            cs.clone(cl);
            // Values above 1 are truncated to int for setGuidelineBegin, e.g. 2.7 becomes 2; values
            // in (0, 1] go to setGuidelinePercent.
            if (pos > 1) {
                cs.setGuidelineBegin(R.id.guideline, (int)pos);
            } else {
                cs.setGuidelinePercent(R.id.guideline, pos);
            }
            cs.applyTo(cl);
        }
    }
}
