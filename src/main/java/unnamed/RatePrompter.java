package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import evveto.runningapp.runningtracker.R;

/**
 * The rate prompt MainActivity shows on its third and seventh start. Each way out reports to the
 * listener once; the choice is logged.
 */
public final class RatePrompter {
    private boolean reported = false;

    public final void show(final Context context, final RateDialogListener listener, final Logger logger) {
        try {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.rate_title)
                    .setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            logger.logMessage("评分", "点击", "rate");
                            openStore(context, logger);
                            report(listener, 0);
                        }
                    })
                    .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            logger.logMessage("评分", "点击", "later");
                            report(listener, 2);
                        }
                    })
                    .setNegativeButton(R.string.rate_no_thanks, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            logger.logMessage("评分", "点击", "cancel");
                            report(listener, 1);
                        }
                    })
                    .create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    report(listener, 3);
                }
            });
            dialog.show();
            logger.logMessage("评分", "显示", "");
        } catch (Exception e) {
            logger.logError("rate prompt", e);
            report(listener, 3);
        }
    }

    private void report(RateDialogListener listener, int how) {
        if (reported) {
            return;
        }
        reported = true;
        switch (how) {
            case 0:
                listener.onClosed();
                break;
            case 1:
                listener.onCancelled();
                break;
            case 2:
                listener.onRemindLater();
                break;
            default:
                listener.onDismissed();
        }
    }

    private static void openStore(Context context, Logger logger) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.logError("no market app", e);
        }
    }
}
