package unnamed;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;

public abstract class AnchoredFragment extends BaseFragment {

    /**
     * Creates the argument bundle when none exists yet.
     */
    public final void setAnchorPosition(float pos) {
        Bundle bundle = j();
        if (bundle == null) {
            bundle = new Bundle(1);
            e(bundle);
        }
        bundle.putFloat("anchor_pos", pos);
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        Bundle bundle = j();
        if (bundle == null) {
            return;
        }
        float pos = bundle.getFloat("anchor_pos", -1);
        // The -1 default marks an unset anchor, and any value at or below 0 is ignored.
        if (pos <= 0) {
            return;
        }
        if (view instanceof ConstraintLayout) {
            ConstraintLayout cl = (ConstraintLayout) view;
            x cs = new x();
            cs.a(cl);
            // Values above 1 are truncated to int for b, e.g. 2.7 becomes 2; values in (0, 1] go
            // to a.
            if (pos > 1) {
                cs.b((int)pos);
            } else {
                cs.a(pos);
            }
            cs.b(cl);
        }
    }
}
