package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * "Debug Off": dismisses the dialog, then turns debug mode off.
 */
public final class FeedbackHelper$3 implements MaterialDialog.SingleButtonCallback {
    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        FeatureFlags.debugEnabled = false;
    }
}
