package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.ReminderActivity;

/**
 * Offered once after a finished workout while the workout reminder is off: it leads to the
 * workout reminder settings (ReminderActivity type 0), which start from the workout's time.
 */
public final class ReminderDialog {

    private final Context context;
    private final long planTime;

    public ReminderDialog(Context context, long planTime) {
        this.context = context;
        this.planTime = planTime;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.walking_reminder_time)
                .setPositiveButton(R.string.reminder_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReminderActivity.start(context, 0, planTime);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
