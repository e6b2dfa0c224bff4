/*
 * Handles boot, time-zone, notification-click and alarm-job broadcasts. onReceive only reads the
 * action and the "type" extra, then hands them to a WorkoutThread so the scheduling and counter
 * work runs off the main thread. The thread first reacts to boot, time-zone and click actions. For
 * the alarm-job action it then runs the per-type work and cancels that type's pending reminder.
 * The keep-alive setting, read once in onReceive, decides whether the counter is started and
 * whether types 10, 11 and 12 are scheduled again with the delay worked out for them.
 */
package evveto.runningapp.runningtracker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;

import evveto.runningapp.runningtracker.service.NotificationService;

import unnamed.DateUtils;
import unnamed.SampledEventLogger;
import unnamed.ReminderScheduler;
import unnamed.StepUtils;
import unnamed.WorkOutUtils;

public class WorkOutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final long startTs = SystemClock.elapsedRealtime();
        String action = intent.getAction();
        // A broadcast without an action would match no branch, so it is dropped before any thread
        // is started.
        if (action == null) {
            return;
        }
        // Only the alarm-job action uses type; a missing extra gives 0, which falls to the default
        // case and schedules nothing.
        final int type = intent.getIntExtra("type", 0);
        final boolean keepAlive = StepUtils.isAliveEnabled(context);
        // The thread is started and not awaited, so onReceive returns at once and its cost log
        // covers only this setup.
        new WorkoutThread(context, keepAlive, type, action).start();

        SampledEventLogger.logEventSample1(context, "daily_pull", String.valueOf(DateUtils.today()), "", null);
        final long endTs = SystemClock.elapsedRealtime();
        Log.d("WorkoutReceiver", "ui thread onReceive " + action + ", should alive " + keepAlive + ","
                + "type " + type + ",pid: " + Process.myPid() + ",ts:" + startTs + ",cost:" + (endTs - startTs));

    }

    /**
     * Carries the values captured in onReceive so the thread needs nothing more from the intent.
     */
    static final class WorkoutThread extends Thread {
        final WeakReference<Context> contextRef;
        final boolean keepAlive;
        final int type;
        final String action;

        public WorkoutThread(Context context, boolean keepAlive, int type, String action) {
            // Only the application context is kept, and weakly, so the thread holds no receiver
            // context; if it has been collected, run does nothing.
            this.contextRef = new WeakReference<Context>(context.getApplicationContext());
            this.keepAlive = keepAlive;
            this.type = type;
            this.action = action;
        }

        @Override
        public final void run() {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            final long startTs = SystemClock.elapsedRealtime();

            // Pending alarms do not survive a reboot, and a time-zone change moves local day
            // boundaries, so both reschedule the reminders.
            if ("android.intent.action.BOOT_COMPLETED".equals(action)
                    || "android.intent.action.LOCKED_BOOT_COMPLETED".equals(action)
                    || "android.intent.action.TIMEZONE_CHANGED".equals(action)) {
                ReminderScheduler.scheduleAll(context);
                ReminderScheduler.scheduleDefault(context);
                if (keepAlive) {
                    StepUtils.refreshStatus(context);
                }
            } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_CLICK_REMINDER".equals(action)) {
                if (!keepAlive) {
                    NotificationService.openMainForReminder(context);
                }
            }
            else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_CLICK_GOAL".equals(action)) {
                if (!keepAlive) {
                    NotificationService.openMainWithAction(context, "点击达标");
                }
            }
            else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_CLICK_NEW_RECORD".equals(action)) {
                if (!keepAlive) {
                    NotificationService.openMainWithAction(context, "点击新纪录");
                }
            }

            // With these defaults a non-alarm action schedules nothing and starts the counter with
            // a null action, and typeAfterHandle stays 0 in the log.
            boolean resetAlarmWhenEnabled = false;
            String startAction = null;
            boolean isFreq = false;
            long checkDelay = 0;
            int typeAfterHandle = 0;
            if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_ALARM_JOB".equals(action)) {
                typeAfterHandle = type;
                boolean rescheduleAll = false;
                // the next alarm of the same type is only set again while the counter should stay alive
                resetAlarmWhenEnabled = keepAlive;
                switch (type) {
                    case 10: {
                        // Delay until tomorrowStart; if that is one hour away, checkDelay is
                        // 3,600,000 ms, and with keep-alive on the type-10 alarm is set again for
                        // that moment.
                        checkDelay = DateUtils.tomorrowStart() - System.currentTimeMillis();
                        // setPackage limits the date-changed broadcast to this app's own package.
                        context.sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_BROADCAST_DATE_CHANGED")
                                .setPackage("evveto.runningapp.runningtracker"));

                        // With keep-alive on, refreshStatus is skipped here because the counter is
                        // started further down instead.
                        if (!keepAlive) {
                            StepUtils.refreshStatus(context);
                        }
                    }
                    break;
                    case 11: {
                        checkDelay = StepUtils.getAliveCheckInterval(context);
                        startAction = "bundle_value_alive_alarm";
                    }
                    break;
                    case 12: {
                        // Type 12 sets isFreq, so rescheduling goes through scheduleReminder
                        // rather than scheduleDelayed.
                        checkDelay = StepUtils.getFreqAliveCheckInterval(context);
                        startAction = "bundle_value_alive_alarm_freq";
                        isFreq = true;
                    }
                    break;
                    // Types 15, 16, 17 to 19, 20 and unknown types clear resetAlarmWhenEnabled, so
                    // no alarm of the same type is set again here.
                    case 15: {
                        WorkOutUtils.showReminderNotification(context);
                        resetAlarmWhenEnabled = false;
                    }
                    break;
                    case 16: {
                        // The full reschedule runs after the cancel below, so any type-16 reminder
                        // set by scheduleAll is not cancelled straight away.
                        rescheduleAll = true;
                        resetAlarmWhenEnabled = false;
                    }
                    break;
                    case 17:
                    case 18:
                    case 19:
                        StepUtils.doNothing();
                        resetAlarmWhenEnabled = false;
                        break;
                    case 20: {
                        WorkOutUtils.showDailyReport(context);
                        resetAlarmWhenEnabled = false;
                    }
                    break;
                    default:
                        resetAlarmWhenEnabled = false;
                        break;
                }
                // The fired type is cancelled for every alarm job, unknown types included; types
                // 10 to 12 are set again below only when keep-alive is on.
                ReminderScheduler.cancelReminder(context, typeAfterHandle);
                if (rescheduleAll) {
                    ReminderScheduler.scheduleAll(context);
                }
            }


            // startAction is null except for types 11 and 12, which pass their alive-alarm value
            // to the counter.
            if (keepAlive) {
                StepUtils.startCounterWithAction(context, startAction);
            } else if ("android.intent.action.BOOT_COMPLETED".equals(action)
                    || "android.intent.action.LOCKED_BOOT_COMPLETED".equals(action)) {
                StepUtils.clearLastStartDate(context);
            }

            // Example: type 12 with keep-alive on is rescheduled through scheduleReminder with the
            // getFreqAliveCheckInterval delay, while type 11 uses scheduleDelayed.
            if (resetAlarmWhenEnabled) {
                if (isFreq) {
                    ReminderScheduler.scheduleReminder(context, typeAfterHandle, checkDelay);
                } else {
                    ReminderScheduler.scheduleDelayed(context, typeAfterHandle, checkDelay);
                }
            }

            SampledEventLogger.logEventSample1(context, "daily_pulled", String.valueOf(DateUtils.today()), "", null);
            final long endTs = SystemClock.elapsedRealtime();
            Log.d("WorkoutReceiver", "my thread onReceive " + action + ", should alive " + keepAlive + ","
                    + "type " + typeAfterHandle + ",pid: " + Process.myPid() + ",ts:" + startTs + ",cost:" + (endTs - startTs));

        }
    }
}
