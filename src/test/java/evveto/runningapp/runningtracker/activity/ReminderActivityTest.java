/*
 * Checks the reminder screen in its two entry routes: the workout reminder from the "me" tab and
 * the step report reminder from the settings list. alarmFor scans the alarms scheduled in the
 * shadow AlarmManager for one whose saved intent has the given "type" extra. The stored values
 * show the days kept as a bitmask, bit i for list row i, so all seven days is 127 and only row 2
 * is 1 << 2 = 4.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.Screens;
import unnamed.StepUtils;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    /**
     * Returns true if any scheduled alarm's PendingIntent carries the given "type". An alarm
     * without the extra reads as -1 and never matches.
     */
    private static boolean alarmFor(int type) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(alarms).getScheduledAlarms()) {
            if (Shadows.shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1) == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the day picker dialog and returns its list after Screens.layout, so its rows exist as
     * children to click.
     */
    private static RecyclerView dayList(ReminderActivity activity) {
        activity.findViewById(R.id.rl_day_list).performClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        return Screens.layout(dialog.getRecyclerView());
    }

    @Test
    public void aWorkoutReminderSavedOnChosenDaysSetsItsAlarm() {
        MainActivity main = Screens.main();
        Screens.clickRow(Screens.meTab(main), main.getString(R.string.reminder));
        ReminderActivity activity = Screens.next(main, ReminderActivity.class);
        // Saving untouched defaults stores the switch as on, all seven days (127) and time 1830,
        // and schedules the type 15 alarm.
        activity.findViewById(R.id.tv_save_button).performClick();
        assertTrue(StepUtils.getBooleanSafe(activity, "key_reminder_switch", false));
        assertEquals(127L, StepUtils.getLongSafe(activity, "key_reminder_day", 0L));
        assertEquals(1830L, StepUtils.getLongSafe(activity, "key_reminder_time", 0L));
        assertTrue(alarmFor(15));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStepReportReminderRefusesNoDayAndTurnedOffHasNoAlarm() {
        MainActivity main = Screens.main();
        SettingListActivity.start(main, false);
        SettingListActivity settings = Screens.next(main, SettingListActivity.class);
        Screens.clickRow((RecyclerView) settings.findViewById(R.id.rv_list), settings.getString(R.string.reminder));
        ReminderActivity activity = Screens.next(settings, ReminderActivity.class);
        RecyclerView days = dayList(activity);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // All seven days start selected, so these seven taps clear every day, and the dialog's OK
        // button turns disabled when no day is chosen.
        for (int i = 0; i < 7; i++) {
            days.getChildAt(i).performClick();
        }
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        // Picking only the third row re-enables OK and later stores 4 as the step reminder's days.
        days.getChildAt(2).performClick();
        assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Tapping sc_button before saving leaves the step reminder's switch stored as false, and
        // then no type 20 alarm is scheduled.
        activity.findViewById(R.id.sc_button).performClick();
        activity.findViewById(R.id.tv_save_button).performClick();
        assertEquals(4L, StepUtils.getLongSafe(activity, "key_reminder_step_day", 0L));
        assertFalse(StepUtils.getBooleanSafe(activity, "key_reminder_step_switch", true));
        assertFalse(alarmFor(20));
    }
}
