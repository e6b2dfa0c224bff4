/*
 * Checks that the keep-alive reminder, scheduled as a JobScheduler job, is run by CheckJobService
 * and leads to the same CounterService restart as the alarm path. The test reads the job back from
 * the shadow JobScheduler, builds its JobParameters by reflection and calls onStartJob directly on
 * a service created by Robolectric. The restart happens off the main thread, so the test polls for
 * it.
 */
package evveto.runningapp.runningtracker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.ReminderScheduler;
import unnamed.StepUtils;

@RunWith(RobolectricTestRunner.class)
public class CheckJobServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The parameters the system hands a job service for this job (the platform's hidden constructor, SDK 35). */
    private static JobParameters paramsFor(JobInfo job) {
        // Only the job ID and the two extras bundles come from the JobInfo; every other argument
        // is null or false. callConstructor looks the constructor up by these exact parameter
        // types, so the list must match the platform constructor of the SDK the tests run on.
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, job.getTransientExtras()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
    }

    @Test
    public void theKeepAliveJobDoesTheAlarmsWork() throws Exception {
        StepUtils.setAliveEnabled(app, true);
        // Schedules type 11, keep-alive, 1000 ms ahead. Its job ID is jobIdBase + 11, and the job
        // must name CheckJobService as its service.
        ReminderScheduler.scheduleReminder(app, 11, 1000);
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(ReminderScheduler.jobIdBase + 11);
        assertEquals(CheckJobService.class.getName(), job.getService().getClassName());

        CheckJobService service = Robolectric.buildService(CheckJobService.class).create().get();
        // onStartJob must return false: the job's work is handed off within the call, and no
        // jobFinished call is expected afterwards.
        assertFalse(service.onStartJob(paramsFor(job)));
        // Runs anything the service posted to the main looper before the test polls for the
        // counter start.
        shadowOf(Looper.getMainLooper()).idle();
        // WorkOutReceiver restarts the counter for the keep-alive type, off the main thread.
        for (int i = 0; i < 50 && !counterStarted(); i++) {
            Thread.sleep(100);
        }
        assertTrue(counterStarted());
    }

    private boolean counterStarted() {
        // peekNextStartedService looks only at the earliest unconsumed started service, so the
        // check passes only if that service is the alive-alarm CounterService start.
        Intent started = shadowOf(app).peekNextStartedService();
        return started != null && CounterService.class.getName().equals(started.getComponent().getClassName())
                && "bundle_value_alive_alarm".equals(started.getStringExtra("bundle_key_custom_action"));
    }
}
