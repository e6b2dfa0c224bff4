/*
 * Permission dialog variant with an extra continue button, which sends the cancel-action broadcast
 * when one is set and then closes the dialog. Every other click goes to the shared
 * PermissionDialog handling. The constructor passes false upward, so this dialog's confirm button
 * does not open app settings.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;

import evveto.runningapp.runningtracker.R;

public class ContinuePermissionDialog extends PermissionDialog implements View.OnClickListener {

    public ContinuePermissionDialog(Context context, String confirmAction, boolean needGpsPermission, String cancelAction) {
        super(context, false, confirmAction, needGpsPermission, cancelAction);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_drive_permission2;
    }

    @Override
    protected final void initContent(View contentView) {
        // Runs from the superclass constructor before this class finishes constructing, so it may
        // only touch the inflated view.
        contentView.findViewById(R.id.tv_continue_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        clicked = true;
        int id = view.getId();
        if (id != R.id.tv_continue_button) {
            super.onClick(view);
        } else {
            if (!TextUtils.isEmpty(cancelAction)) {
                LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(new Intent(cancelAction));
            }

            dismiss();
        }

    }
}
