/*
 * A loading dialog that touches outside it cannot close. A Handler posts a 4-second timeout at
 * construction; it calls the listener if the dialog is still showing, then dismisses. Closing
 * through the close view or the back button marks the video ad as not watched. Showing and
 * dismissing each log a select-content event.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.support.v7.app.AlertDialog;

import evveto.runningapp.runningtracker.R;

public final class UnlockAdLoadingDialog extends AlertDialog implements View.OnClickListener {
    public Listener listener;
    private Handler handler;
    private Runnable timeoutTask;
    public Context context;

    public interface Listener {
        void onTimeout();
    }

    public UnlockAdLoadingDialog(final Context context, Listener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_unlock_ad_loading, null);
        View closeBtn = view.findViewById(R.id.close_view);
        closeBtn.setOnClickListener(this);
        setView(view);
        setCanceledOnTouchOutside(false);
        handler = new Handler();
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                // The isShowing check skips the callback if the dialog is already closed.
                if (UnlockAdLoadingDialog.this.listener != null && UnlockAdLoadingDialog.this.isShowing()) {
                    UnlockAdLoadingDialog.this.listener.onTimeout();
                }
                try {
                    // Any exception from dismiss here is swallowed.
                    dismiss();
                } catch (Exception ignored) {
                }
            }
        };
        // The countdown starts at construction, not at show, so a dialog shown later has less than
        // 4000 ms left.
        handler.postDelayed(timeoutTask, 4000);
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.close_view) {
            dismiss();
            TrialState.setWatchedVideoAd(context, false);
        }
    }

    @Override
    public final void dismiss() {
        // The close button and the timeout both go through here, so both log the close event.
        super.dismiss();
        FirebaseEventLogger.logSelectContent(context, "IAP等待广告弹窗", "关闭");
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        TrialState.setWatchedVideoAd(context, false);
    }

    @Override
    public final void show() {
        super.show();
        FirebaseEventLogger.logSelectContent(context, "IAP等待广告弹窗", "展示");
    }
}
