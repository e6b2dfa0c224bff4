/*
 * Job entry point that turns a scheduled job back into the matching alarm broadcast and finishes
 * immediately.
 */
package evveto.runningapp.runningtracker.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import unnamed.ReminderScheduler;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CheckJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("CheckJobService", "onStartJob");
        // Subtracting ReminderScheduler.jobIdBase from the job id gives the number handed to
        // buildAlarmIntent, so a job with id jobIdBase + 10 yields 10.
        Intent broadcast = ReminderScheduler.buildAlarmIntent(params.getJobId() - ReminderScheduler.jobIdBase);
        // Any exception from sendBroadcast is ignored, and the job still reports itself finished.
        try {
            sendBroadcast(broadcast);
        } catch (Exception e) {
        }
        // Returning false tells the system the job is already done, because the work is carried by
        // the broadcast.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
