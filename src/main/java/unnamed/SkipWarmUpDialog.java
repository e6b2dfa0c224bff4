/*
 * Confirmation dialog for skipping a warm-up. It passes its layout and cancel action to
 * ContinuePermissionDialog. Its constructor adds a dismiss listener that reads the parent's
 * clicked flag and cancelAction.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;

import evveto.runningapp.runningtracker.R;

public final class SkipWarmUpDialog extends ContinuePermissionDialog
        implements View.OnClickListener {

    @Override
    protected final int getLayoutId() {
        return R.layout.dialog_confirm_skip_warm_up;
    }

    public SkipWarmUpDialog(Context context, String cont, String cancelAction) {
        super(context, cont, false, cancelAction);

        // A dismissal without a button click broadcasts cancelAction locally. After a click, or
        // with an empty action, nothing is sent.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface inter) {
                if (SkipWarmUpDialog.this.clicked) {
                    return;
                }
                // The type check also guards the cast in the broadcast below.
                if (!(inter instanceof SkipWarmUpDialog)) {
                    return;
                }
                if (!TextUtils.isEmpty(SkipWarmUpDialog.this.cancelAction)) {
                    LocalBroadcastManager.getInstance(((SkipWarmUpDialog) inter).getContext()).sendBroadcast(new Intent(SkipWarmUpDialog.this.cancelAction));
                }
            }
        });

    }
}
