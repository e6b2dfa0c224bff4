/*
 * Can serve any MaterialDialog button; it keeps no state, so one instance could be shared across
 * dialogs.
 */
package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Button listener that only dismisses the dialog.
 */
public final class DismissCallback implements MaterialDialog.SingleButtonCallback {
    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }
}
