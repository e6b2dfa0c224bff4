/*
 * Robolectric tests for WorkoutActivity, the running screen started from a plan day. startRun
 * creates a real WorkOutService and registers its binder, so the activity's bind connects to it;
 * it then sets up the activity and keeps the controller in lastRun for later lifecycle steps.
 * Tests move time with idle, which advances the main looper clock, and feed GPS fixes through the
 * shadow LocationManager. Countdown, running, pause and lock states are read from added fragments,
 * and the map and controls from view visibility.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.service.WorkOutService;
import unnamed.CountdownFragment;
import unnamed.LockScreenFragment;
import unnamed.PauseFragment;
import unnamed.TrackRecorder;
import unnamed.TrainingInfoFragmentTest;
import unnamed.WorkOutUtils;
import unnamed.WorkoutFragment2;
import unnamed.WorkoutRecord;
import unnamed.WorkoutRepository;

@RunWith(RobolectricTestRunner.class)
public class WorkoutActivityTest {

    /**
     * Base time for simulated fixes; fix i is stamped 3 s after fix i-1.
     */
    private static final long T0 = 1_700_000_000_000L;

    /** Each test starts as a new process would: the location source is the fused one until the platform takes over. */
    @org.junit.Before
    public void freshLocationSource() {
        // LocationHistory is reached through getInstance; its status goes back to 1 and its
        // locations are emptied, so no fix from an earlier test remains.
        unnamed.LocationHistory.getInstance().status = 1;
        unnamed.LocationHistory.getInstance().locations.clear();
        // Writes -1 for level, week and day and time 0 as the done marker, so checkWorkoutDone at
        // the end of a test reflects only that test's run.
        unnamed.DateHelper.saveWorkoutDone(RuntimeEnvironment.getApplication(), -1, -1, -1, 0L);
    }

    /**
     * Controller of the latest startRun; tests use it to pause, stop and destroy the run screen.
     */
    static ActivityController<WorkoutActivity> lastRun;

    /** The run the plan day starts, with the WorkOutService it binds to. */
    public static WorkoutActivity startRun(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        WorkOutService service = Robolectric.buildService(WorkOutService.class).create().get();
        // Robolectric hands this binder to any bindService call for the WorkOutService component,
        // so the activity talks to the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WorkOutService.class),
                service.onBind(new Intent(app, WorkOutService.class)));
        lastRun = Robolectric.buildActivity(WorkoutActivity.class, intent).setup();
        // Runs the tasks that setup posted before the activity is returned.
        ShadowLooper.idleMainLooper();
        return lastRun.get();
    }

    public static WorkoutActivity startRunFromPlanDay() {
        // Prepares the plan-day state first, then starts the run with the intent that day
        // produces.
        TrainingInfoFragmentTest.firstRunWithGps();
        return startRun(TrainingInfoFragmentTest.startFromPlanDay());
    }

    public static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static Location fix(int i, float accuracy) {
        // Fix i lies i × 0.0001° of latitude north of 52.0 (about 11 m per step) at a fixed
        // longitude; its elapsed realtime is the clock at creation.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(52.0 + i * 0.0001);
        l.setLongitude(13.0);
        l.setAccuracy(accuracy);
        l.setTime(T0 + i * 3000L);
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }

    static void feed(Context context, Location l) {
        // Delivers the fix to registered location listeners, then idles 3 s, matching the spacing
        // of fix times.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle(3);
    }

    public static boolean shows(WorkoutActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // A fragment counts only if it is of the given type and still added.
            if (type.isInstance(f) && f.isAdded()) return true;
        }
        return false;
    }

    static float meters(int from, int to) {
        float[] out = new float[1];
        // Uses the same coordinates as fix, so expected distances come from the platform's own
        // formula: meters(2, 9) covers 7 steps, about 78 m.
        Location.distanceBetween(52.0 + from * 0.0001, 13.0, 52.0 + to * 0.0001, 13.0, out);
        return out[0];
    }

    @Test
    public void aRunFedWithFixesEndsWithAStoredRecord() {
        Application app = RuntimeEnvironment.getApplication();
        int before = WorkoutRepository.getWorkouts(app, WorkOutUtils.getWorkoutLevel(app), true).size();
        WorkoutActivity a = startRunFromPlanDay();
        assertTrue(shows(a, CountdownFragment.class));
        // After 15 s the countdown has given way to WorkoutFragment2.
        idle(15);
        assertTrue(shows(a, WorkoutFragment2.class));
        // Platform fixes take over once three arrived with no fused fix for 5 s; the first one counted seeds the track.
        for (int i = 0; i < 10; i++) feed(a, fix(i, 5));
        // Fixes 0 to 9 are fed; the counted track spans fix 2 to fix 9, within 0.5 m.
        assertEquals(meters(2, 9), TrackRecorder.getInstance().getDistanceSplit(-1), 0.5f);
        // Forty-five minutes of idle time is enough for the run to end on its own: afterwards the
        // activity is finishing.
        idle(45 * 60);
        assertTrue(a.isFinishing());
        List<WorkoutRecord> stored = WorkoutRepository.getWorkouts(a, WorkOutUtils.getWorkoutLevel(a), true);
        assertTrue(stored.size() > before);
        WorkoutRecord record = null;
        for (WorkoutRecord r : stored) {
            // newest first: an earlier test's run of the same fixes may be stored too
            if (record == null && r.summary != null && Math.abs(r.summary.distance - meters(2, 9)) < 0.5f) record = r;
        }
        assertNotNull("a record with the distance of the fixes", record);
        assertTrue(record.summary.timeSeconds > 0);
        assertTrue(unnamed.DateHelper.checkWorkoutDone(a, false));
        Intent share = shadowOf(a).getNextStartedActivity();
        assertNotNull("the finished run opens its workout", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The level extra carries the record's year field; week, day and start time are compared
        // directly.
        assertEquals(record.year, share.getIntExtra("key_level", -1));
        assertEquals(record.week, share.getIntExtra("key_week", -1));
        assertEquals(record.dayOfWeek, share.getIntExtra("key_day", -1));
        assertEquals(record.startTime, share.getLongExtra("key_date", -1));
    }

    @Test
    public void aFixTooInaccurateIsIgnored() {
        WorkoutActivity a = startRunFromPlanDay();
        idle(15);
        // Four fixes with 5 m accuracy build the track before the 60 m fix is fed.
        for (int i = 0; i < 4; i++) feed(a, fix(i, 5));
        float before = TrackRecorder.getInstance().getDistanceSplit(-1);
        feed(a, fix(4, 60));
        assertEquals(before, TrackRecorder.getInstance().getDistanceSplit(-1), 0.001f);
        feed(a, fix(5, 5));
        // The next good fix adds the distance from fix 3 to fix 5, so fix 4 was skipped outright
        // rather than counted as a track point.
        assertEquals(before + meters(3, 5), TrackRecorder.getInstance().getDistanceSplit(-1), 0.5f);
    }

    @Test
    public void pauseAndResumeStopAndRestartTheClock() {
        WorkoutActivity a = startRunFromPlanDay();
        idle(15);
        a.findViewById(R.id.iv_pause).performClick();
        idle(1);
        assertTrue(shows(a, PauseFragment.class));
        // Clock reading taken once the pause screen is up; 30 s later it must be unchanged.
        long paused = a.session.getActiveTimer().getElapsedTime();
        idle(30);
        assertEquals(paused, a.session.getActiveTimer().getElapsedTime());
        a.findViewById(R.id.tv_pause_resume).performClick();
        idle(10);
        assertFalse(shows(a, PauseFragment.class));
        // After resume, 10 s of idle must add at least 9000 ms; the 1 s slack allows for time
        // taken while resuming.
        assertTrue(a.session.getActiveTimer().getElapsedTime() >= paused + 9000);
    }

    @Test
    public void theLockedScreenHidesTheControlsUntilUnlocked() {
        WorkoutActivity a = startRunFromPlanDay();
        idle(15);
        a.findViewById(R.id.iv_lock).performClick();
        idle(1);
        assertTrue(shows(a, LockScreenFragment.class));
        // While locked, the pause, lock and map buttons are all hidden.
        assertFalse(a.findViewById(R.id.iv_pause).isShown());
        assertFalse(a.findViewById(R.id.iv_lock).isShown());
        assertFalse(a.findViewById(R.id.iv_map).isShown());
        // Unlocking takes a long click; a plain click is not tested.
        a.findViewById(R.id.tv_unlock).performLongClick();
        idle(1);
        assertFalse(shows(a, LockScreenFragment.class));
        assertTrue(a.findViewById(R.id.iv_pause).isShown());
    }

    @Test
    public void theMapButtonOpensTheMapWithTheRunsDurationAndCloseHidesIt() {
        WorkoutActivity a = startRunFromPlanDay();
        idle(15);
        // The map view, its time figure and its close button all show after the tap.
        a.findViewById(R.id.iv_map).performClick();
        idle(1);
        assertTrue(a.findViewById(R.id.lt_map).isShown());
        assertTrue(a.findViewById(R.id.data_time).isShown());
        assertTrue(a.findViewById(R.id.iv_map_close).isShown());
        a.findViewById(R.id.iv_map_close).performClick();
        idle(1);
        assertFalse(a.findViewById(R.id.lt_map).isShown());
    }

    /** Receivers the app's local broadcasts of new fixes reach. */
    static int locationListeners() {
        // Reads LocalBroadcastManager's private mActions map, from action to registered receivers,
        // and counts those for the location-update action; an action with no entry counts as 0.
        Map<String, List<?>> actions = ReflectionHelpers.getField(
                LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mActions");
        List<?> listeners = actions.get("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE");
        return listeners == null ? 0 : listeners.size();
    }

    @Test
    public void closingTheRunScreenStopsItsMapListeningForFixes() {
        // Counted first, so receivers left from earlier state do not affect the result.
        int before = locationListeners();
        startRunFromPlanDay();
        idle(15);
        assertEquals("the live map listens", before + 1, locationListeners());
        // Tearing down through lastRun must remove exactly the receiver the run added.
        lastRun.pause().stop().destroy();
        assertEquals(before, locationListeners());
    }

    @Test
    public void aTreadmillRunHasNoMapButton() {
        TrainingInfoFragmentTest.firstRunWithGps();
        // Treadmill mode is set after the plan-day setup and before the run starts.
        WorkOutUtils.setTreadmill(RuntimeEnvironment.getApplication(), true);
        WorkoutActivity a = startRun(TrainingInfoFragmentTest.startFromPlanDay());
        idle(15);
        assertTrue(a.findViewById(R.id.iv_lock).isShown());
        assertFalse(a.findViewById(R.id.iv_map).isShown());
    }

    @Test
    public void quitThroughTheExitScreenStoresNothingFinished() {
        WorkoutActivity a = startRunFromPlanDay();
        idle(15);
        a.onBackPressed();
        // Back opens ExitWorkoutActivity for a result instead of closing the run.
        Intent exit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ExitWorkoutActivity.class.getName(), exit.getComponent().getClassName());
        ExitWorkoutActivity exitActivity = Robolectric.buildActivity(ExitWorkoutActivity.class, exit).setup().get();
        exitActivity.findViewById(R.id.tv_quit).performClick();
        assertTrue(exitActivity.isFinishing());
        // Hands the exit screen's result code and data back to the run screen, as the platform
        // would on return.
        shadowOf(a).receiveResult(exit, shadowOf(exitActivity).getResultCode(), shadowOf(exitActivity).getResultIntent());
        idle(1);
        assertTrue(a.isFinishing());
        // After a quit the done marker stays unset.
        assertFalse(unnamed.DateHelper.checkWorkoutDone(a, false));
    }
}
