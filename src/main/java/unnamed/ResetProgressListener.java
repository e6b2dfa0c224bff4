/*
 * Handles the confirm button of the reset-progress dialog that ProfileFragment builds. A tap
 * refreshes the stored workouts through WorkOutUtils, using the dialog's own context.
 */
package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class ResetProgressListener implements MaterialDialog.SingleButtonCallback {
    final ProfileFragment fragment;

    ResetProgressListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        WorkOutUtils.refreshWorkouts(dialog.getContext());
    }
}
