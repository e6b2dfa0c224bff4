/*
 * Fires WorkOutReceiver with the intents that ReminderScheduler's alarms carry, and with boot and
 * time-zone broadcasts. It then checks the effects: broadcasts sent, jobs pending, CounterService
 * started, notifications posted and alarms set again. The receiver does part of its work off the
 * test thread, so every check polls through await rather than asserting once. Each test enables
 * keep-alive with setAliveEnabled first.
 */
package evveto.runningapp.runningtracker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.function.BooleanSupplier;

import evveto.runningapp.runningtracker.service.CounterService;
import unnamed.ReminderScheduler;
import unnamed.StepUtils;

@RunWith(RobolectricTestRunner.class)
public class WorkOutReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 50 times, 100 ms apart, for about 5 s in all. It then asserts once more, so
        // a timeout fails on the condition's last value.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** An alarm of this type as ReminderScheduler sets it, fired at its receiver. */
    private void fire(int type) throws InterruptedException {
        // Schedules the alarm 1000 ms ahead. It is read back from the shadow AlarmManager instead
        // of waited for, and the intent saved in its PendingIntent is delivered straight to a new
        // receiver.
        ReminderScheduler.scheduleReminder(app, type, 1000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The alarm must carry the requested type in its type extra before it is fired.
        assertEquals(type, intent.getIntExtra("type", -1));
        new WorkOutReceiver().onReceive(app, intent);
    }

    private int pendingJobs() {
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size();
    }

    /** Looks through every service started so far (another test's late background start among them). */
    private boolean counterStarted(String action) {
        // A null action accepts any CounterService start. Otherwise the custom-action extra must
        // match exactly.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (CounterService.class.getName().equals(started.getComponent().getClassName())
                    && (action == null || action.equals(started.getStringExtra("bundle_key_custom_action")))) {
                return true;
            }
        }
        return false;
    }

    private boolean sent(String action) {
        // Scans every broadcast the application has sent so far for the given action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theDateChangeAlarmTellsTheCounterAndIsSetAgain() throws Exception {
        StepUtils.setAliveEnabled(app, true);
        // Type 10 must broadcast the date change. Afterwards the job for that type must be pending
        // and CounterService must have been started with any action.
        fire(10);
        await(() -> sent("evveto.runningapp.runningtracker.ACTION_BROADCAST_DATE_CHANGED"));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        await(() -> jobs.getPendingJob(ReminderScheduler.jobIdBase + 10) != null && counterStarted(null));
    }

    @Test
    public void theKeepAliveAlarmRestartsTheCounter() throws Exception {
        StepUtils.setAliveEnabled(app, true);
        // Type 11 must restart CounterService with the alive-alarm action.
        fire(11);
        await(() -> counterStarted("bundle_value_alive_alarm"));
    }

    @Test
    public void theDailyReportAndWalkReminderAlarmsPostTheirNotifications() throws Exception {
        StepUtils.setAliveEnabled(app, true);
        // the first start's device check found this device not excluded (GuideActivity stores it)
        StepUtils.getPlainConfigPrefs(app).edit().putBoolean("excluded_device_checker_is_excluded", false).commit();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the workout reminder (type 0, alarm 15) posts "time for your workout" (id 11)
        fire(15);
        await(() -> shadowOf(manager).getNotification(11) != null);
        // the step-report reminder (type 1, alarm 20) posts yesterday's steps, the daily report (id 13)
        fire(20);
        await(() -> shadowOf(manager).getNotification(13) != null);
    }

    @Test
    public void bootAndTimeZoneChangesSetTheAlarmsAgain() throws Exception {
        StepUtils.setAliveEnabled(app, true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Boot must leave three alarms scheduled. ShadowAlarmManager.reset clears them, so the
        // time-zone change has to set all three again rather than leave the earlier ones in place.
        new WorkOutReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> alarms.getScheduledAlarms().size() == 3);
        ShadowAlarmManager.reset();
        new WorkOutReceiver().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        await(() -> alarms.getScheduledAlarms().size() == 3);
    }
}
