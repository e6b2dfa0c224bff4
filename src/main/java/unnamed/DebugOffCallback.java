/*
 * Button callback that closes its dialog and sets the process-wide FeatureFlags.debugEnabled
 * switch to false; nothing is saved to storage.
 */
package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dismisses the dialog, then turns debug mode off (the debug menu's "Debug Off").
 */
public final class DebugOffCallback implements MaterialDialog.SingleButtonCallback {
    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        FeatureFlags.debugEnabled = false;
    }
}
