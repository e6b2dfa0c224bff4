/*
 * Drives the step-counting service under Robolectric and checks where its counts land: the day
 * record, the status broadcast, the notification, the cached record and the stored day. setUp
 * clears a static preferences field and takes the shadow sensor manager. start registers a sensor,
 * starts the service through StepUtils and runs create and startCommand on the intent it queued.
 * count moves the main looper and the simulated sensor clock forward together before sending a
 * cumulative step reading. settle then drains posted work so the service's effects are visible
 * before each assertion. sensorTimeMs and controller are per-test state that these helpers share.
 */
package evveto.runningapp.runningtracker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

import unnamed.ActivityLog;
import unnamed.DateUtils;
import unnamed.LogStore;
import unnamed.StepUtils;

@RunWith(RobolectricTestRunner.class)
public class CounterServiceTest {

    private Application app;
    private ShadowSensorManager sensors;
    /**
     * Simulated sensor clock in milliseconds. count adds each gap to it and sends it as
     * nanoseconds, so event timestamps advance by the same amount as the looper time.
     */
    private long sensorTimeMs = 1_000_000;
    private ServiceController<CounterService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // each test has a new application: drop the process-wide preferences cache of the last one
        org.robolectric.util.ReflectionHelpers.setStaticField(CounterService.class, "prefsRef", null);
        // The shadow is taken once here; sensors added later with addSensor are still what
        // getDefaultSensor returns in sensor().
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    }

    /** Starts the counter the way the app does (StepUtils.startCounter), with the given sensor. */
    private CounterService start(int sensorType, String feature) throws InterruptedException {
        // A null feature declares no system feature, but the sensor is still added below.
        if (feature != null) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        sensors.addSensor(ShadowSensor.newInstance(sensorType));
        // The service is started through the app's own helper, not directly, so the next two lines
        // also prove that the helper queues an intent for CounterService.
        StepUtils.startCounter(app);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(CounterService.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildService(CounterService.class, intent);
        // create followed by startCommand (flags 0, startId 1) follows the platform lifecycle. The
        // controller is kept so a test can destroy the service later.
        CounterService service = controller.create().startCommand(0, 1).get();
        settle();
        return service;
    }

    private Sensor sensor(int type) {
        return ((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(type);
    }

    /**
     * Alternates simulated looper time (5 × 200 ms = 1 s) with real 50 ms sleeps, so work that
     * other threads post to the main looper arrives and runs; the final idle runs whatever arrived
     * last.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One step-counter reading, taken seconds after the last one. */
    private void count(int total, long seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // For example, count(1040, 30) after count(1000, 1) moves the clock from 1_001_000 to
        // 1_031_000 ms, sent as 1_031_000_000_000 ns.
        sensorTimeMs += seconds * 1000;
        Sensor sensor = sensor(Sensor.TYPE_STEP_COUNTER);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{total}).setTimestamp(sensorTimeMs * 1_000_000L).build());
        settle();
    }

    @Test
    public void stepCounterStepsReachTheDayRecordTheDatabaseTheBroadcastAndTheNotification() throws Exception {
        CounterService service = start(Sensor.TYPE_STEP_COUNTER, PackageManager.FEATURE_SENSOR_STEP_COUNTER);
        assertTrue(sensors.hasListener(service, sensor(Sensor.TYPE_STEP_COUNTER)));
        // The first reading, 1000, only sets the baseline; 1040 thirty seconds later gives 1040 −
        // 1000 = 40 steps.
        count(1000, 1);
        count(1040, 30);
        assertEquals(40, service.currentRecord.totalSteps);
        assertFalse(service.currentRecord.hourlyRecords.isEmpty());
        Intent status = null;
        // Keeps the last matching broadcast, so status holds the latest count; if none was sent,
        // status stays null and the line reading it throws.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("evveto.runningapp.runningtracker.BROADCAST_STATUS".equals(sent.getAction())) {
                status = sent;
            }
        }
        assertEquals(40, status.getIntExtra("bundle_key_steps", -1));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(1));
        // The notification posted under id 1 is also the one the service runs in the foreground
        // with.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        // the service caches the record after 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The 6 s idle above passes the 5 s delay, so the cached record already holds the 40
        // steps.
        assertEquals(40, StepUtils.getStepRecord(app, today()).totalSteps);
        // stopping the counter stores the day in pedometer.db
        StepUtils.stopCounter(app);
        settle();
        // stopCounter makes the service stop itself. The stored day is read only after destroy has
        // run.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertEquals(40, LogStore.getRecord(app, today()).totalSteps);
    }

    private static long today() {
        return DateUtils.dayKeyOf(System.currentTimeMillis());
    }

    @Test
    public void withoutAStepCounterItListensToTheStepDetectorElseTheAccelerometer() throws Exception {
        CounterService service = start(Sensor.TYPE_STEP_DETECTOR, PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
        assertTrue(sensors.hasListener(service, sensor(Sensor.TYPE_STEP_DETECTOR)));
        // Removes the detector feature and adds an accelerometer, so the service's next sensor
        // choice can only fall back to the accelerometer.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, false);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        app.sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_BROADCAST_REQ_SCREEN_OFF_STEP"));
        // Message what 293 is handed straight to onMessage to make the service choose its sensor
        // again. The assertion shows that it now listens to the accelerometer.
        service.onMessage(android.os.Message.obtain(service.handler, 293));
        assertTrue(sensors.hasListener(service, sensor(Sensor.TYPE_ACCELEROMETER)));
    }

    @Test
    public void onTheDateChangeYesterdayIsStoredAndTodayStartsEmpty() throws Exception {
        CounterService service = start(Sensor.TYPE_STEP_COUNTER, PackageManager.FEATURE_SENSOR_STEP_COUNTER);
        long yesterdayNoon = System.currentTimeMillis() - 86_400_000L;
        // Yesterday at noon: go back one day, reduce to that day's key, convert back to its start
        // and add 12 h, so the time sits well inside yesterday.
        yesterdayNoon = DateUtils.fromDayKey(DateUtils.dayKeyOf(yesterdayNoon)).getTimeInMillis() + 12 * 3_600_000L;
        ActivityLog yesterday = new ActivityLog(yesterdayNoon);
        yesterday.addSample(app, yesterdayNoon, 120, 60_000);
        // The service is given yesterday's record holding 120 steps, so the date-change broadcast
        // has a finished day to store.
        service.currentRecord = yesterday;
        app.sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_BROADCAST_DATE_CHANGED")
                .setPackage("evveto.runningapp.runningtracker"));
        settle();
        assertEquals(today(), service.currentRecord.dayKey);
        assertEquals(0, service.currentRecord.totalSteps);
        assertEquals(120, LogStore.getRecord(app, yesterday.dayKey).totalSteps);
    }

    @Test
    public void aCounterResetByARebootNeitherTakesStepsAwayNorStopsTheCount() throws Exception {
        CounterService service = start(Sensor.TYPE_STEP_COUNTER, PackageManager.FEATURE_SENSOR_STEP_COUNTER);
        count(1000, 1);
        count(1050, 30);
        // The drop from 1050 to 10 is read as a reset, not as negative steps: the total stays at
        // 50.
        count(10, 30);
        assertEquals(50, service.currentRecord.totalSteps);
        count(30, 20);
        count(60, 30);
        // Readings after the reset add to the day again, so the count is not stuck at 50.
        assertEquals(80, service.currentRecord.totalSteps);
    }

    @Test
    public void aBurstTooFastToBeStepsIsDropped() throws Exception {
        CounterService service = start(Sensor.TYPE_STEP_COUNTER, PackageManager.FEATURE_SENSOR_STEP_COUNTER);
        count(1000, 1);
        // 100 steps in 2 s is 50 per second, which the service rejects, so the total stays 0.
        count(1100, 2);
        assertEquals(0, service.currentRecord.totalSteps);
        count(1130, 20);
        // The baseline still moved to 1100 with the dropped burst: 1130 − 1100 = 30, not 130.
        assertEquals(30, service.currentRecord.totalSteps);
    }
}
