/*
 * Schedules reminder wake-ups by registering, per reminder type, both an AlarmManager broadcast
 * and a JobScheduler job for CheckJobService, so the check runs through whichever path the OS
 * honours. One type number serves as the intent extra, the PendingIntent request code and the job
 * id offset. That shared number is how the cancel calls find the same alarm and job again.
 * scheduleAll cancels types 15, 20 and 16, reads switches, weekday masks and HHMM times through
 * StepUtils, schedules the daily and step reminders, then arms type 16 a day ahead. Every schedule
 * call cancels what it replaces first, so repeated calls do not stack.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import evveto.runningapp.runningtracker.service.CheckJobService;

public final class ReminderScheduler {
    public static int typeStep = 1;
    public static int typeDaily;
    /**
     * Added to the type to form the job id, e.g. type 20 uses job 130; cancelJob and both schedule
     * methods must form the id the same way.
     */
    public static int jobIdBase = 110;

    /**
     * The explicit package limits delivery to this app. PendingIntent matching ignores extras, so
     * the request code (also the type) is what keeps the alarms of different types apart.
     */
    public static Intent buildAlarmIntent(int which) {
        Intent capIntent = new Intent();
        capIntent.setPackage("evveto.runningapp.runningtracker");
        capIntent.setAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_ALARM_JOB");
        capIntent.putExtra("type", which);
        return capIntent;
    }

    /**
     * Type 10 fires once the time left until DateUtils.tomorrowStart() has passed, after any
     * earlier type 10 alarm and job are removed.
     */
    public static void scheduleDefault(Context context) {
        cancelReminder(context, 10);
        final long startTime = DateUtils.tomorrowStart();
        scheduleReminder(context, 10, startTime - System.currentTimeMillis());
    }

    public static void cancelReminder(Context context, int type) {
        // 先取消AlarmManager
        try {
            final Intent capIntent = buildAlarmIntent(type);
            // Same request code and intent as in scheduleReminder, so AlarmManager matches and
            // removes that alarm; failures are only printed, and the job is cancelled regardless.
            final PendingIntent servicePendingIntent = PendingIntent.getBroadcast(context, type, capIntent, PendingIntent.FLAG_IMMUTABLE);
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(servicePendingIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 再取消JobScheduler
        cancelJob(context, type);

    }

    public static void scheduleReminder(Context context, int type, long delay) {
        final Intent capIntent = buildAlarmIntent(type);
        final PendingIntent servicePendingIntent = PendingIntent.getBroadcast(context, type, capIntent, PendingIntent.FLAG_IMMUTABLE);
        // AlarmManager needs an absolute wall-clock time, while the job below takes the relative
        // delay directly.
        final long startTime = System.currentTimeMillis() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 先取消AlarmManager和JobScheduler
        try {
            alarmManager.cancel(servicePendingIntent);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        cancelJob(context, type);

        // 启动AlarmManager
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23, setExactAndAllowWhileIdle fires at the exact time even while the
                // device is idle; older versions use set, which the OS may shift.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, servicePendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, servicePendingIntent);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // 再启动JobScheduler
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ComponentName jobService = new ComponentName(context, CheckJobService.class);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The job may run anywhere from delay to delay plus 30 seconds, a second route to the
            // same check next to the alarm.
            JobInfo.Builder builder = new JobInfo.Builder(jobIdBase + type, jobService)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .setMinimumLatency(delay)
                    .setOverrideDeadline(delay + 30000);
            JobInfo jobInfo = builder.build();
            try {
                jobScheduler.schedule(jobInfo);
            } catch (Exception e) {
                SampledEventLogger.logException(context, "ReminderUtils-1", e);
                e.printStackTrace();
            }
        }
    }

    private static void scheduleDaily(Context context, String timeKey, boolean enabled,
                                     String weekMaskKey, long weekMaskDefaultVal,
                                     String timeKey2, int defaultVal, int type) {
        // Off switch, or a mask of 0 meaning no day selected, schedules nothing; scheduleAll has
        // already cancelled the old reminder in those cases.
        if (!StepUtils.getBooleanSafe(context, timeKey, enabled)) {
            return;
        }
        long weekMask = StepUtils.getLongSafe(context, weekMaskKey, weekMaskDefaultVal);
        if (weekMask == 0) {
            return;
        }

        long timeReminder = StepUtils.getLongSafe(context, timeKey2, defaultVal);

        Calendar calendar = Calendar.getInstance();

        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        // The time is stored as HHMM, e.g. 1830 gives hour 18 and minute 30; only seconds are
        // reset, so milliseconds keep their current value.
        calendar.set(Calendar.HOUR_OF_DAY, (int) (timeReminder / 100));
        calendar.set(Calendar.MINUTE, (int) (timeReminder % 100));
        calendar.set(Calendar.SECOND, 0);

        long timeReminderMilliseconds = calendar.getTimeInMillis();
        final long currentTimeMillis = System.currentTimeMillis();

        // Today's time has passed: the next weekday is checked against the mask and, if it is set,
        // the target becomes DateUtils.addDays(calendar, 1), e.g. at 19:00 with 18:30 set,
        // tomorrow 18:30 if tomorrow is selected.
        if (timeReminderMilliseconds < currentTimeMillis) {
            if (StepUtils.isDayInWeekMask(weekDay + 1, weekMask)) {
                long mor = DateUtils.addDays(calendar, 1);
                long delay = mor - currentTimeMillis;
                scheduleReminder(context, type, delay);
            }
        } else {
            // The time is still ahead today, so only today's bit matters and the delay is the
            // positive gap to it.
            if (StepUtils.isDayInWeekMask(weekDay, weekMask)) {
                long delay = timeReminderMilliseconds - currentTimeMillis;
                scheduleReminder(context, type, delay);
            }
        }
    }

    public static void scheduleAll(Context context) {
        // 取消之前取消，再作安排
        cancelReminder(context, 15);
        cancelReminder(context, 20);
        cancelReminder(context, 16);

        // 每天提醒
        scheduleDaily(context, "key_reminder_switch", false,
                "key_reminder_day", 0,
                "key_reminder_time", 1830, 15);

        if (StepUtils.isAliveEnabled(context)) {
            // Step reminder defaults: switched on, mask 127 (the low seven bits set), 09:00, type
            // 20; it is scheduled only when isAliveEnabled is true.
            scheduleDaily(context, "key_reminder_step_switch", true,
                    "key_reminder_step_day", 127L,
                    "key_reminder_step_time", 900, 20);
        }

        // 每日安排定时器
        scheduleReminder(context, 16, 86400000L);
    }

    private static void cancelJob(Context context, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancel(jobIdBase + type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On API 21 and later only a job is used, with a window of 5 seconds on either side of delay,
     * e.g. delay 60000 gives 55000 to 65000 ms; a delay of 5000 or less starts at delay itself.
     * Older versions set a plain RTC alarm, which does not wake the device.
     */
    public static void scheduleDelayed(Context context, int type, long delay) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelJob(context, type);
            long pendingDelay = delay;
            if (pendingDelay > 5000) {
                pendingDelay = delay - 5000;
            }
            ComponentName jobService = new ComponentName(context, CheckJobService.class);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo.Builder builder = new JobInfo.Builder(jobIdBase + type, jobService)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .setMinimumLatency(pendingDelay)
                    .setOverrideDeadline(delay + 5000);
            JobInfo jobInfo = builder.build();
            try {
                jobScheduler.schedule(jobInfo);
            } catch (Exception e) {
                SampledEventLogger.logException(context, "ReminderUtils-2", e);
                e.printStackTrace();
            }
        } else {
            long startTime = System.currentTimeMillis() + delay;

            final PendingIntent servicePendingIntent = PendingIntent.getBroadcast(context, type, buildAlarmIntent(type), PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            try {
                alarmManager.cancel(servicePendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                alarmManager.set(AlarmManager.RTC, startTime, servicePendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
