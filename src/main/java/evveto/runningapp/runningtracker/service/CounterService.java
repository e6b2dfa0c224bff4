/*
 * Runs a long-lived Android foreground service that counts steps and keeps today's ActivityLog
 * current. It uses the hardware step counter or step detector when present, and otherwise an
 * accelerometer-based detector. Sensor callbacks and broadcast receipts do little work themselves:
 * they post numbered messages to a WeakHandler, and the onMessage switch does the processing, so
 * most state changes happen in message order on the handler's thread. Hardware counter totals
 * become deltas against a saved baseline (hardSaveTime, hardSaveDateTime, hardSaveStep), are
 * vetted by calibrateSample, and pass through restartSteps into recordSteps, which rolls the
 * record over at day change and saves it. Records are cached to SharedPreferences quickly and
 * written to LogStore on a background thread, whose result comes back as message 295 and is merged
 * in. Soft steps counted with the screen off go into a separate screenOffContainer, which is
 * reconciled against hardware steps when the screen comes back on.
 */
package evveto.runningapp.runningtracker.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Locale;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.SettingActivity;
import evveto.runningapp.runningtracker.activity.ThemedContainerActivity;

import unnamed.LogStore;
import unnamed.DateUtils;
import unnamed.RemoteConfig;
import unnamed.WeakHandler;
import unnamed.ActivityLog;
import unnamed.ActivityLogList;
import unnamed.SessionRecord;
import unnamed.StepProcessor;
import unnamed.CalorieCalculator;
import unnamed.StepCounter;
import unnamed.SampledEventLogger;
import unnamed.ServiceBinder;
import unnamed.CrashLogger;
import unnamed.ReminderScheduler;
import unnamed.StepTracker2;
import unnamed.SpeedUtils;
import unnamed.StepUtils;
import android.support.v4.app.NotificationCompat;

/**
 * Acts as its own SensorEventListener and as the callback of its WeakHandler, so onSensorChanged,
 * the broadcast receiver and onMessage all read and write the same fields declared below.
 */
public class CounterService extends Service implements SensorEventListener, WeakHandler.MessageCallback {

    private static final String TAG = "CounterService";
    /**
     * Created in onCreate. Every numbered message this class posts is delivered to onMessage, and
     * the hasMessages checks on it are how repeated requests are coalesced into one pending
     * message.
     */
    public WeakHandler<CounterService> handler = null;

    /**
     * Total steps of the current record after the latest recordSteps call; -1 until then. It is
     * compared with cachedSteps to decide whether a delayed save (message 261) is still needed.
     */
    int lastSteps = -1;
    /**
     * Total steps at the most recent forced save or day rollover; a difference from lastSteps
     * means unsaved steps remain.
     */
    int cachedSteps = -1;
    /**
     * Working record for today. It is replaced at day rollover in recordSteps, by the cached
     * record in message 272, and by the merge in processScreenOffSteps.
     */
    public ActivityLog currentRecord = null;
    /**
     * Collects soft-counted steps while the screen is off with the soft counter in use; null when
     * nothing is being collected.
     */
    ActivityLogList screenOffContainer = null;
    /**
     * Set by message 272 once the cached record and baseline are loaded; until then
     * scheduleForegroundUpdate retries a step check instead of building a notification.
     */
    private boolean initDone = false;
    /**
     * Read from config, but applyConfigIntent forces it back to true on Android N_MR1 and later.
     */
    boolean showNotification = true;
    /**
     * When true, registerSensors skips the hardware step sensors and falls back to the software
     * path.
     */
    boolean forceSoftMode = false;
    /**
     * Wall-clock time of the last LogStore write, set by the background save thread; recordSteps
     * forces a save when this is over 600000 ms old or on another day.
     */
    long lastSaveTime = System.currentTimeMillis();
    /**
     * Set when a background save reports back (message 295), handed to StepUtils.notifyStatus on
     * the next snapshot, then cleared.
     */
    boolean pendingDateChange = false;

    private boolean firstStart = true;
    /**
     * Set by registerSensors for devices flagged to use the old step counter; with it, screen-off
     * periods are counted by the soft algorithm and reconciled later.
     */
    public boolean useSoftCounter = false;
    /**
     * When true, hardware tallies in message 257 go through StepProcessor.processStep instead of
     * the baseline arithmetic.
     */
    private boolean needsSpecialRegister = false;
    /**
     * Null means unknown; acquireWakeLock queries PowerManager to fill it, while screen broadcasts
     * set it directly.
     */
    private Boolean screenOff = null;
    /**
     * Null means unknown; the idle-change broadcast clears it so that acquireWakeLock queries
     * PowerManager again.
     */
    private Boolean deviceIdle = null;
    /**
     * Screen state before the latest change; acquireWakeLock uses it to count wake-lock attempts
     * made while the screen stays off.
     */
    private Boolean prevScreenOff = null;
    /**
     * Reset to 0 whenever acquireWakeLock sees the screen on; once it exceeds
     * RemoteConfig.getMaxWakeCount, no new long wake lock is taken.
     */
    private int screenOffWakeCount = 0; //record the wake count when screen off/idle to avoid
    // wake up too much
    public boolean screenOffSoftDone = false;
    /**
     * Elapsed-realtime stamp of the most recent onStartCommand.
     */
    private long lastStartElapsed = 0;
    /**
     * Elapsed-realtime stamp of the last sensor event or screen change; checkReRegister
     * re-registers the sensors when it is more than 5 minutes old.
     */
    private long lastSensorElapsed = 0;
    /**
     * Time of the last cacheStepRecord; recordSteps uses it to write the cache at most about once
     * per 5000 ms for ordinary step updates.
     */
    private long lastSaveMillis = System.currentTimeMillis();
    /**
     * Maximum of the notification progress bar; applyConfigIntent replaces non-positive values
     * with 6000.
     */
    private int dailyGoal = 6000;

    /**
     * Held weakly and static, so getPrefs reloads the preferences if the reference has been
     * cleared.
     */
    private static WeakReference<SharedPreferences> prefsRef;
    private static PowerManager.WakeLock screenOffWakeLock = null;//held without timeout while the screen is off
    private static PowerManager.WakeLock shortWakeLock = null;//short timed wake lock
    /**
     * Cleared only by the pause broadcast before stopSelf; onDestroy reads it to choose between
     * broadcasting an unexpected close and the user-stop cleanup.
     */
    private boolean serviceRunning;

    /**
     * Non-null only between a bind in startForegroundNotification and the unbind in
     * onServiceConnected.
     */
    KillerServiceConnection killerConnection = null;
    /**
     * Built once in buildForegroundNotification and reused for later notifications.
     */
    PendingIntent guideCloseIntent = null;
    NotificationChannel stepChannel = null;

    /**
     * Threshold handed to StepCounter. applyConfigIntent maps levels 1 to 5 onto 15.0, 10.0, 6.66,
     * 2.96 and 1.1, so a higher level gives a lower threshold.
     */
    float stepSensitivity = 2.96F;
    /**
     * With SettingActivity the level is passed as (level*2-1)*10; for example, 3 gives 50.
     */
    int sensitivityLevel = 3;

    /**
     * Copied into StepCounter.stepping; when true, counter readings keep their raw total in
     * tally.lastType for the baseline logic.
     */
    private boolean hasStepStamp = true;
    /**
     * 0 means no listener registered; otherwise TYPE_STEP_COUNTER, TYPE_STEP_DETECTOR or
     * TYPE_ACCELEROMETER, as chosen by registerSensors.
     */
    private int sensorType = 0;

    /**
     * A zero-length array used only as a monitor, so background save threads write to LogStore one
     * at a time.
     */
    private final byte[] saveLock = new byte[0];
    /**
     * Set first in onDestroy; background save threads check it inside the lock and skip their
     * write once it is true.
     */
    private volatile boolean destroyed = false;

    /**
     * Step detection engine, created lazily
     */
    private StepCounter softDetector = null;
    /**
     * Created on first use by getHardCalibrator; it receives both tallies and the length of sensor
     * gaps found by checkReRegister.
     */
    private StepProcessor hardCalibrator = null;

    /**
     * Non-null while the SettingActivity algorithm counts steps; reRegisterSensors does nothing in
     * that state, and releaseSensors shuts it down.
     */
    SettingActivity settingActivity = null;

    /**
     * Registered by message 278 when called from onCreate. Most branches only post handler
     * messages, so heavy work runs in onMessage rather than in the receive callback.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive " + action);
            if (action == null) {
                return;
            }
            if ("evveto.runningapp.runningtracker.BROADCAST_CONFIG".equals(action)) {
                //config update request
                boolean oldForce = forceSoftMode;
                // Passing true also queues message 288, which writes the new config into
                // preferences.
                applyConfigIntent(intent, true);
                // Alive alarms and the wake-lock policy depend on whether soft or hard counting is
                // active, so both are re-evaluated after a mode switch.
                if (oldForce != forceSoftMode) {//changed
                    scheduleAliveDelay();
                    acquireWakeLock();
                }
            } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_REQ_DATA".equals(action)) {
                // Posts message 256 now unless a step check is already pending; it ends in
                // restartSteps, which pushes fresh totals out.
                scheduleStepCheck(0);
            } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_RESET_DATA".equals(action)) {
                //reset step request
                Message msg = Message.obtain();
                msg.what = 263;
                // The day key travels in arg1 as an int; message 263 ignores a value of 0, which
                // is what a missing extra yields.
                msg.arg1 = (int) intent.getLongExtra("bundle_key_date", 0);
                handler.sendMessageDelayed(msg, 0);
            } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_PAUSE_STEP_COUNTER".equals(action)) {
                serviceRunning = false;
                stopSelf();
            } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_UNEXPECTED_CLOSE".equals(action)) {
                //check alive and show notification
                handler.sendEmptyMessageDelayed(264, 0);
            } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_SET_STEPS".equals(action)) {
                long date = intent.getLongExtra("DATE", -1);
                long hour = intent.getLongExtra("HOUR", -1);
                long step = intent.getLongExtra("STEP", -1);
                long stamp = intent.getLongExtra("STAMP", -1);
                // A missing extra reads as -1, so date, hour and step must all be present. A
                // missing STAMP selects an hourly entry; a present STAMP adds to a training
                // session instead.
                if (date >= 0 && hour >= 0 && step >= 0) {
                    // A request for today's day key edits the live record; any other day is loaded
                    // from LogStore, or created with id -1 when absent.
                    if (date == currentRecord.dayKey) {
                        if (stamp < 0) {
                            currentRecord.addHourly(CounterService.this, (int) hour, (int) step);
                        } else {
                            currentRecord.addTraining(CounterService.this, stamp, (int) step);
                        }
                        // merge=false writes the copy as it stands, so the injected value replaces
                        // what is stored instead of being combined with it.
                        saveStepRecordAsync(currentRecord, false, false);
                    } else {
                        ActivityLog record = LogStore.getRecord(CounterService.this, date);
                        if (record == null) {
                            record = new ActivityLog(-1, date, null);
                        }
                        if (stamp < 0) {
                            record.addHourly(CounterService.this, (int) hour, (int) step);
                        } else {
                            record.addTraining(CounterService.this, stamp, (int) step);
                        }
                        saveStepRecordAsync(record, false, false);
                    }
                    Toast.makeText(CounterService.this,
                            String.format(Locale.ENGLISH, "set step %d at %d on %d", step, hour,
                                    date), Toast.LENGTH_SHORT).show();
                }
            } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_DATE_CHANGED".equals(action)) {
                handler.sendEmptyMessageDelayed(265, 0);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Collapses rapid screen toggles into one sensor re-registration 500 ms after the
                // last screen-off.
                handler.removeMessages(293);
                handler.sendEmptyMessageDelayed(293, 500);
                Log.d(TAG, "delayCheckScreenOffSoft  " + useSoftCounter);
                // The old value is kept before updating, so acquireWakeLock can tell a fresh
                // screen-off from repeated attempts while off.
                prevScreenOff = screenOff;
                screenOff = true;
                if (useSoftCounter) {
                    // Message 289 starts a new screen-off container for soft-counted steps.
                    handler.sendEmptyMessage(289);
                }
                acquireWakeLock();
                // Restarts the staleness clock, so checkReRegister measures the 5-minute gap from
                // this screen change.
                lastSensorElapsed = SystemClock.elapsedRealtime();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Log.d(TAG, "delayCheckScreenOnSoft  " + useSoftCounter);
                prevScreenOff = screenOff;
                screenOff = false;
                if (useSoftCounter) {
                    // After 500 ms, message 290 reconciles the screen-off soft steps, unless a
                    // hardware reading already did so.
                    handler.sendEmptyMessageDelayed(290, 500);
                }
                acquireWakeLock();
                lastSensorElapsed = SystemClock.elapsedRealtime();
            } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_REQ_SERVICE_UPDATE".equals(action)) {
                // Forces a save of the current record without adding steps.
                recordSteps(0, 0, true);
                //for Training
            } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_TRIGGER_TRAINING".equals(action)) {
                int status = intent.getIntExtra("bundle_key_training_status", -1);
                triggerTraining(status);
            } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_REQ_TRAINING_STATUS".equals(action)) {
                // Reply status: -1 when there is no active session, 0 when running, 1 when paused.
                SessionRecord record = currentRecord.activeTraining;
                //notify the training status
                Intent sendIntent = new Intent("evveto.runningapp.runningtracker.ACTION_BROADCAST_NOTIFY_TRAINING_STATUS");
                sendIntent.setPackage("evveto.runningapp.runningtracker");
                if (record == null) {
                    sendIntent.putExtra("bundle_key_training_status", -1);
                    Log.d("TEST_TRAINING", "notifyTrainingStatus -1");
                } else {
                    int status = record.isRunning() ? 0 : 1;
                    Log.d("TEST_TRAINING", "notifyTrainingStatus " + status);
                    sendIntent.putExtra("bundle_key_training_status", status);
                    sendIntent.putExtra("bundle_key_training_steps", record.steps);
                    sendIntent.putExtra("bundle_key_training_seconds",
                            (int) (record.realCost / 1000));
                    sendIntent.putExtra("bundle_key_training_calorie", record.calories);
                    // Reported as a relative start time. For example, lastTick 100000 with
                    // realCost 30000 gives 70000; before any tick, the current elapsed realtime is
                    // used instead.
                    sendIntent.putExtra("bundle_key_training_relative_start",
                            record.lastTick > 0 ? record.lastTick - record.realCost :
                                    SystemClock.elapsedRealtime() - record.realCost);
                }
                sendBroadcast(sendIntent);
                //other module request to count step
            } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_REQ_SCREEN_OFF_STEP".equals(action)) {
                // Only acts while the screen is known to be off; the Boolean is unboxed here.
                if (screenOff) {
                    //re-register the sensors to get the steps
                    reRegisterSensors();
                }
            } else if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(action)) {
                // Clearing the cached flag makes acquireWakeLock query PowerManager again and
                // store the new idle state.
                deviceIdle = null;
                acquireWakeLock();
                appendLog("updateIdleStatus " + deviceIdle);
                flushLog(true, logBuffer);
                // The device has just left idle mode: sensors silent for over 5 minutes are
                // re-registered, and a step check runs after 100 ms.
                if (!deviceIdle) {//just wake
                    checkReRegister();
                    scheduleStepCheck(100);
                }
            }
        }
    };

    /**
     * Reset by initSettingActivity each time the SettingActivity algorithm is started.
     */
    int settingRunCount = 0;
    long settingStartTime = 0;
    long settingLastTime = 0;
    /**
     * Last totals written by logStepStatus, so the periodic log only records changes.
     */
    int lastLoggedSteps = 0;
    int lastLoggedSoftSteps = 0;
    /**
     * Looked up lazily by ensureNotificationChannel; it may stay null below Android O, where
     * startForegroundNotification then skips the extra notify call.
     */
    private NotificationManager notificationManager = null;
    /**
     * Set once a foreground notification has been posted; below O with notifications off, later
     * non-forced updates return early.
     */
    private boolean foregroundStarted = false;

    /**
     * Buckets the interval into under 1 s, under 5 s or longer, and the step count into under 50,
     * under 200 or more, building a label in typeStr; a non-positive interval returns at once.
     */
    private static void describeStepSpeed(long intervalMs, long steps) {
        if (intervalMs <= 0) {
            return;
        }
        String typeStr = "";
        if (intervalMs < 1000) {
            typeStr = "1s内";
        } else if (intervalMs < 5000) {
            typeStr = "5s内";
        } else {
            typeStr = "5s以上";
        }
        if (steps < 50) {
            typeStr += "小于50步";
        } else if (steps < 200) {
            typeStr += "小于200步";
        } else {
            typeStr += "超过200步";
        }
    }

    /**
     * Mutable pair of a step delta and its duration in ms, which calibrateSample rewrites in
     * place.
     */
    public static final class StepSample {
        public StepSample(long s, long m) {
            steps = s;
            durationMs = m;
        }

        public long steps;
        public long durationMs;
    }

    /**
     * When bound, puts this service in the foreground. When notifications are off, it also has the
     * helper service start and then stop foreground with the same id 1, and finally unbinds.
     */
    final class KillerServiceConnection implements ServiceConnection {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            try {
                //foreground with notification
                Notification notification = buildForegroundNotification();
                if (notification != null) {
                    // Id 1 is the one used by every startForeground and notify call in this class,
                    // so each call replaces the same notification.
                    startForeground(1, notification);
                    foregroundStarted = true;
                }
                if (!showNotification) {
                    NotificationKillerService.LocalBinder binder =
                            (NotificationKillerService.LocalBinder) service;
                    NotificationKillerService killerService = binder.getService();
                    if (killerService != null) {
                        notification = buildForegroundNotification();
                        if (notification != null) {
                            killerService.startForeground(1, notification);
                        }
                        killerService.stopForeground(true);
                    }
                }
                // Unbinding inside the callback means every later update needs a new bind, which
                // startForegroundNotification performs.
                unbindService(killerConnection);
                killerConnection = null;
            } catch (Exception e) {
                SampledEventLogger.logException(CounterService.this, "processKillerServiceConnected", e);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {

        }
    }

    /**
     * Fills the notification layout with steps, progress and a rounded distance value, and builds
     * it on the given channel. It returns null when the builder throws, and callers pass that
     * result on.
     */
    public static Notification buildNotification(Context context, String channelId, int today,
                                                 int goal,
                                                 double km, PendingIntent openPendingIntent,
                                                 PendingIntent closePendingIntent) {
        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.widget_notification);
        //fill icons
        remoteViews.setImageViewResource(R.id.iv_steps, R.drawable.notification_step_counter);
        remoteViews.setImageViewResource(R.id.iv_calories, R.drawable.calorie_counter);

        //fill data
        remoteViews.setProgressBar(R.id.pb_progress, goal, today, false);
        // The close button is shown only below N_MR1, which matches applyConfigIntent refusing to
        // hide the notification from N_MR1 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            remoteViews.setImageViewResource(R.id.iv_close, R.drawable.notification_close);
            remoteViews.setOnClickPendingIntent(R.id.iv_close, closePendingIntent);
            remoteViews.setViewVisibility(R.id.iv_close, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_close, View.GONE);
        }

        int smallIcon = R.drawable.ic_notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIcon = R.drawable.ic_notification_v21;
        }
        remoteViews.setTextViewText(R.id.tv_steps, String.valueOf(today));
        // Rounded half-up to one decimal; for example, 1.26 shows as 1.3.
        remoteViews.setTextViewText(R.id.tv_calories,
                String.valueOf(new BigDecimal(km).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue
                        ()));
        try {
            return new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(smallIcon)
                    .setContent(remoteViews)
                    .setContentIntent(openPendingIntent)
                    .setAutoCancel(false)
                    .setPriority(Notification.PRIORITY_LOW)
                    .build();
        } catch (Exception e) {
            SampledEventLogger.logException(context, "getNotification", e);
        }
        return null;
    }

    /**
     * Chooses between a long untimed wake lock and a short timed one. The long lock is held only
     * with the screen off, the device not idle, the relevant soft or hard setting enabled, and the
     * screen-off wake count within the remote maximum. Otherwise the long lock is released and,
     * when not idle, a short lock of the remote duration is taken.
     */
    private void acquireWakeLock() {
        PowerManager powerManager = null;
        boolean idle = false;
        // Cached states are reused; PowerManager is queried only for values that are still
        // unknown.
        if (deviceIdle == null) {
            powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null) {
                deviceIdle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        powerManager.isDeviceIdleMode();
                idle = deviceIdle;
            }
        } else {
            idle = deviceIdle;
        }
        if (screenOff == null) {
            if (powerManager == null) {
                powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            }
            if (powerManager != null) {
                // A non-interactive screen counts as off; isScreenOn is the pre-KitKat-watch
                // equivalent.
                screenOff = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ?
                        powerManager.isInteractive() : powerManager.isScreenOn());
            }
            // With no PowerManager, the screen is assumed off.
            if (screenOff == null) {
                screenOff = true;
            }
            if (prevScreenOff == null) {
                // On first use the previous state starts as the opposite of the current one.
                prevScreenOff = !screenOff;
            }
        }
        if (!screenOff) {
            screenOffWakeCount = 0;
        }
        boolean wakeLock = false;
        String memo;
        // Soft settings apply when the hardware counter is not in use, or when the soft counter
        // takes over during screen-off.
        if (sensorType != Sensor.TYPE_STEP_COUNTER || (useSoftCounter && screenOff)) {
            memo = "acquireWakeLock soft ";

            wakeLock = StepUtils.isSoftWakelockEnabled(this);
        } else {
            memo = "acquireWakeLock hard ";
            wakeLock = StepUtils.isHardWakelockEnabled(this);
        }
        Log.d(TAG, memo + wakeLock);

        // An interactive screen keeps the CPU awake anyway, so no long lock is taken.
        if (wakeLock && !screenOff) {
            wakeLock = false;
            Log.d(TAG, "drop WakeLock for Interactive");
        }

        if (wakeLock && idle) {
            wakeLock = false;
            Log.d(TAG, "drop WakeLock for IDLE");
        }
        if (wakeLock) {
            try {
                // A lock already held is not replaced, so repeated calls while the screen is off
                // do not stack acquisitions.
                if (screenOffWakeLock == null || !screenOffWakeLock.isHeld()) {
                    // The screen was already off at the previous change, so this is a repeat
                    // attempt; it is counted in preferences.
                    if (prevScreenOff) {
                        Log.d(TAG, "idle try wake count " + StepUtils.incrementIdleWakeCount
                                (getPrefs()));
                    }
                    prevScreenOff = screenOff;
                    int maxCount = RemoteConfig.getMaxWakeCount(this);
                    Log.d(TAG, "try screen off wakelock for wakeCount " + screenOffWakeCount + ", " +
                            "max " + maxCount);
                    // With a maximum of 3, acquisitions go ahead at counts 0 through 3, so four
                    // long locks can be taken during one screen-off period before this returns.
                    if (screenOffWakeCount > maxCount) {
                        return;
                    }
                    if (powerManager == null) {
                        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                    }
                    if (powerManager != null) {
                        screenOffWakeLock = powerManager.newWakeLock(PowerManager
                                .PARTIAL_WAKE_LOCK, "CounterService:WakeLong");
                        // Acquired without a timeout; it stays held until a later call decides
                        // against it or onDestroy releases it.
                        screenOffWakeLock.acquire();
                        if (screenOff) {
                            screenOffWakeCount++;
                        }
                    }
                }
            } catch (Exception e) {
                SampledEventLogger.logException(this, "acquireWakeLock-2", e);
            }
        } else {
            try {
                if (screenOffWakeLock != null && screenOffWakeLock.isHeld()) {
                    screenOffWakeLock.release();
                }
            } catch (Exception e) {
                SampledEventLogger.logException(this, "acquireWakeLock-1", e);
            }
            try {
                //short wake lock when not idle
                if (!idle && (shortWakeLock == null || !shortWakeLock.isHeld())) {
                    long duration = RemoteConfig.getWakeupWakelockDuration(this);
                    if (duration > 0) {
                        if (powerManager == null) {
                            powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        }
                        if (powerManager != null) {
                            shortWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                    "CounterService:WakeShort");
                            shortWakeLock.acquire(duration);
                        }
                    }
                }
            } catch (Exception e) {
                SampledEventLogger.logException(this, "acquireWakeLock-3", e);
            }
        }
    }

    /**
     * Shorthand for a snapshot without a training session; -1 in the training fields marks it as
     * absent.
     */
    private void saveStepSnapshot(int steps, int seconds, double distance, double speed) {
        saveStepSnapshotDetailed(steps, seconds, distance, speed, -1, -1, -1, false);
    }

    /**
     * Reads and clears the persisted date-changed flag, refreshes the foreground notification,
     * then sends totals, training figures and both date-change flags through
     * StepUtils.notifyStatus.
     */
    private void saveStepSnapshotDetailed(int steps, int seconds, double distance, double speed,
                                          int tSteps, int tSeconds, double tCalories,
                                          boolean forceNoti) {
        boolean changed = false;
        if (isStepDateChanged()) {
            saveStepDateChanged(false);
            changed = true;
        }
        scheduleForegroundUpdate(forceNoti);
        StepUtils.notifyStatus(this, steps, seconds, distance, speed, tSteps,
                tSeconds, tCalories, forceNoti, changed, pendingDateChange);
        pendingDateChange = false;
    }

    /**
     * This function should be called before call saveStepSnapshot
     */
    private synchronized void recordSteps(int steps, int stamp, boolean forceSave) {
        // addSample returns false when the current time falls on a different day from the record,
        // which triggers the rollover branch below.
        ActivityLog record = currentRecord;
        long now = System.currentTimeMillis();
        boolean sameDay = record.addSample(this, now, steps, stamp);
        // The record's message is taken and cleared, so it is logged exactly once.
        String message = record.lastMessage;
        record.lastMessage = null;
        appendLog(message);
        //check save by time
        if (!forceSave && (lastSaveTime + 600000L < now ||
                DateUtils.dayKeyOf(now) !=
                        DateUtils.dayKeyOf(lastSaveTime))) {
            // For example, a last save at 10:00 and a call at 10:11 passes the 600000 ms limit and
            // forces a save; crossing midnight also forces one.
            forceSave = true;
        }
        ActivityLog next;
        // Day rollover: today's record is loaded from LogStore or created; the finished record is
        // saved with merge, and the new sample is added to the new record.
        if (!sameDay) {
            //check in database
            ActivityLog saved = LogStore.getRecord(this, DateUtils.dayKeyOf(now));
            next = saved == null ? new ActivityLog(now) : saved;
            // A running training session continues in the new day's record as a copy, while the
            // old copy is zeroed so that the finished day keeps only what it already held.
            SessionRecord training = record.activeTraining;
            if (training != null) {
                next.activeTraining = training.copy2();
                long current = System.currentTimeMillis();
                long startTime = DateUtils.fromDayKey(next.dayKey).getTimeInMillis();
                // The key is the absolute hour value, negated when the session started outside the
                // new day's range; for example, hour -7 becomes 7, then -7 again for a session
                // started the day before.
                int id = next.activeTraining.hour > 0 ? next.activeTraining.hour :
                        -next.activeTraining.hour;
                if (next.activeTraining.startTime < startTime || next.activeTraining.startTime >
                        DateUtils.nextDay(next.dayKey)) {
                    id = -id;
                }
                next.activeTraining.hour = id;
                // The carried session is keyed in trainingRecords by that id, so it is stored with
                // the new day.
                next.trainingRecords.put(next.activeTraining.hour, next.activeTraining);
                next.activeTraining.stamp = current;

                training.steps = 0;
                training.calories = 0d;
                training.distance = 0d;
                training.costMs = 0;
                training.speed = 0;
                training.stamp = current;
            }
            // Holds the new day's stored total before this sample, so the delayed-save check below
            // sees the new steps as unsaved.
            cachedSteps = next.totalSteps;
            next.addSample(this, now, steps, stamp);
            saveStepRecordAsync(record, true, false);
            appendLog("save to db for diff day " + record.totalSteps);

            //update pending add step
            saveStepDateChanged(true);
            if (forceSave) {
                saveStepRecordAsync(next, true, false);
                appendLog("save to db forced after diff day " + next.totalSteps);
                cachedSteps = next.totalSteps;
            }

            // Both records have just been queued for saving, so a pending delayed save is dropped.
            handler.removeMessages(261);
        } else {
            if (forceSave) {
                saveStepRecordAsync(record, true, false);
                appendLog("save to db forced " + record.totalSteps);
                cachedSteps = record.totalSteps;
                handler.removeMessages(261);
            }
            next = record;
        }

        //cache record
        long diff = now - lastSaveMillis;
        long delay = 5000;
        // The cache is written immediately on rollover, on a forced save, or when steps arrive
        // more than 5000 ms after the last cache write; otherwise message 294 writes it later.
        if (!sameDay || (steps != 0 && Math.abs(diff) > delay) ||
                forceSave) {
            cacheStepRecord(next);
        } else {
            if (steps != 0) {
                boolean hasSync = handler.hasMessages(294);
                Log.d(TAG, "delay cache step " + next.totalSteps + " at " + System
                        .currentTimeMillis() + " has Message " + hasSync);
                if (!hasSync) {
                    // For example, a last cache 2000 ms ago schedules message 294 for 3000 ms from
                    // now; a negative gap keeps the full 5000 ms.
                    if (diff > 0 && diff < delay) {
                        delay = delay - diff;
                    }
                    handler.sendEmptyMessageDelayed(294, delay);
                }
            }
        }

        //delay save
        lastSteps = next.totalSteps;
        // Unsaved steps start one 10-second delayed check (message 261), which calls recordSteps
        // again and lets the time rule decide about saving.
        if (!handler.hasMessages(261) && cachedSteps != lastSteps) {
            Message msg = Message.obtain();
            msg.what = 261;
            msg.arg1 = lastSteps;
            handler.sendMessageDelayed(msg, 10000);
            Log.d(TAG, "start delay check at " + lastSteps);
        }
        // The record is swapped last, so during this call currentRecord still refers to the record
        // that received the sample.
        currentRecord = next;

    }

    /**
     * Coalesces step checks: while message 256 is pending, a new call adds nothing, even if it
     * asks for a shorter delay.
     */
    private void scheduleStepCheck(long delay) {
        if (!handler.hasMessages(256)) {
            handler.sendEmptyMessageDelayed(256, delay);
        }
    }

    /**
     * Records the steps, then publishes today's steps, seconds, distance and speed, plus training
     * figures when a session is active, through saveStepSnapshot. Steps arriving before init are
     * logged as lost but are still recorded.
     */
    private synchronized void handleStepsOnInit(int step, int stamp) {
        if (!initDone && step != 0) {
            Log.d(TAG, "lost " + step + " steps when init");
            appendLog("lost " + step + " steps when init");
        }
        recordSteps(step, stamp, false);
        int today = currentRecord.totalSteps;
        int todaySeconds = currentRecord.totalSeconds;
        double km = currentRecord.totalDistance;
        // Speed comes from SpeedUtils using this call's step count and time stamp.
        double speed = SpeedUtils.computeSpeed(this, step, stamp);
        Log.d("TEST", "now steps " + today + ", seconds " + todaySeconds);

        //notify other modules to refresh
        SessionRecord training = currentRecord.activeTraining;
        // With no session, the training fields are sent as -1.
        if (training == null) {
            saveStepSnapshot(today, todaySeconds, km, speed);
        } else {
            saveStepSnapshotDetailed(today, todaySeconds, km, speed,
                    training.steps, (int) (training.realCost / 1000), training.calories, false);
        }
    }

    /**
     * Before init, the notification is not built; a step check after 1000 ms retries the whole
     * publish path.
     */
    private void scheduleForegroundUpdate(boolean forceNoti) {
        if (!initDone) {
            scheduleStepCheck(1000);
        } else {
            startForegroundNotification(forceNoti);
        }
    }

    /**
     * Runs message 281 after 200 ms unless one is already pending; it re-evaluates the alive
     * reminder.
     */
    private void scheduleAliveDelay() {
        if (!handler.hasMessages(281)) {
            Message msg = Message.obtain();
            msg.what = 281;
            handler.sendMessageDelayed(msg, 200);
        }
    }

    /**
     * Below Android O with notifications off, it goes through the helper service binding;
     * otherwise it starts foreground and also posts the same notification through
     * NotificationManager.
     */
    private void startForegroundNotification(boolean forceNoti) {
        if (!showNotification && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Already in the foreground and not forced: nothing changes.
            if (foregroundStarted && !forceNoti) {
                return;
            }
            if (killerConnection == null) {
                killerConnection = new KillerServiceConnection();
            }
            try {
                // Any earlier binding is dropped first; unbinding a connection that is not bound
                // throws, so the exception is only printed.
                unbindService(killerConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                bindService(new Intent(this, NotificationKillerService.class), killerConnection,
                        Service.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Notification notification = buildForegroundNotification();
            startForeground(1, notification);
            if (notificationManager != null) {
                notificationManager.notify(1, notification);
            }
            foregroundStarted = true;
        }
    }

    /**
     * Removes both the pending message 281 and the scheduled reminder with id 12.
     */
    private void cancelAliveAlarm() {
        handler.removeMessages(281);
        ReminderScheduler.cancelReminder(this, 12);
    }

    /**
     * Removes both the pending message 280 and the scheduled reminder with id 11.
     */
    private void cancelAliveFreqAlarm() {
        handler.removeMessages(280);
        ReminderScheduler.cancelReminder(this, 11);
    }

    /**
     * Re-registers the sensors when no event has arrived for over 300000 ms (5 minutes) and none
     * is pending; with the special register path, the calibrator is told the gap length first.
     */
    private void checkReRegister() {
        long nowElapsed = SystemClock.elapsedRealtime();
        if (lastSensorElapsed != 0 && nowElapsed - lastSensorElapsed > 5 * 60 * 1000) {
            if (!handler.hasMessages(293)) {
                if (needsSpecialRegister) {
                    StepProcessor calibrator = getHardCalibrator();
                    calibrator.lastMaxStep = nowElapsed - lastSensorElapsed;
                }
                appendLog("checkReRegisterListeners at " + currentRecord.totalSteps);
                handler.sendEmptyMessageDelayed(293, 0);
            }
        }
    }

    /**
     * Nothing happens while SettingActivity runs or the soft counter is in use; otherwise the
     * listeners are dropped and registered again, without the receiver setup that message 278
     * performs with true.
     */
    private void reRegisterSensors() {
        if (settingActivity != null || useSoftCounter) {
            return;
        }
        releaseSensors();
        registerSensors(false);
    }

    /**
     * The "service" preferences are opened from StepUtils' device-protected context and cached
     * through the weak reference.
     */
    private SharedPreferences getPrefs() {
        SharedPreferences preferences = null;
        if (prefsRef != null) {
            preferences = prefsRef.get();
        }
        if (preferences == null) {
            preferences = StepUtils.getDeviceProtectedContext(this, "service").getSharedPreferences("service", Context
                    .MODE_PRIVATE);
            prefsRef = new WeakReference<>(preferences);
        }
        return preferences;
    }

    /**
     * True between a day rollover in recordSteps and the next snapshot, which reports and clears
     * it.
     */
    private boolean isStepDateChanged() {
        return getPrefs().getBoolean("step_date_changed", false);
    }

    /**
     * On Android O and later, an existing "step_counter_channel" is reused; otherwise it is
     * created with low importance.
     */
    private void ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (stepChannel == null) {//create the notification channels
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) getSystemService
                            (NOTIFICATION_SERVICE);
                }
                if (notificationManager != null) {
                    stepChannel = notificationManager.getNotificationChannel("step_counter_channel");
                }
                if (stepChannel == null) {
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    stepChannel = new NotificationChannel("step_counter_channel",
                            getString(R.string.step_counter_channel), importance);
                    notificationManager.createNotificationChannel(stepChannel);
                }
            }
        }
    }

    /**
     * The open action uses request code 0 and the close broadcast uses request code 2, both
     * immutable; the notification shows the current record's steps and distance against dailyGoal.
     */
    private Notification buildForegroundNotification() {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                ThemedContainerActivity.createIntent
                        (this), PendingIntent.FLAG_IMMUTABLE);
        if (guideCloseIntent == null) {
            Intent guideCloseNotification = new Intent("evveto.runningapp.runningtracker.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION");
            guideCloseIntent = PendingIntent.getBroadcast(this, 2,
                    guideCloseNotification, PendingIntent.FLAG_IMMUTABLE);
        }
        ensureNotificationChannel();

        return buildNotification(this, "step_counter_channel", currentRecord.totalSteps, dailyGoal,
                currentRecord.totalDistance, pendingIntent, guideCloseIntent);
    }

    /**
     * Long.MAX_VALUE makes the check in message 257 that elapsed time is past the baseline fail,
     * so the next counter reading only sets a new baseline instead of adding steps.
     */
    private void clearHardSaveTime() {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("hard_save_time", Long.MAX_VALUE);
        editor.apply();
    }

    /**
     * Null and empty messages are ignored; others get a timestamp prefix and go through message
     * 273, so the log buffer is touched only in onMessage.
     */
    public final void appendLog(String message) {
        if (message == null || message.length() == 0) {
            return;
        }
        CrashLogger.getInstance();
        message = CrashLogger.getTimestamp() + "->" + message;
        Message.obtain(handler, 273, message).sendToTarget();
    }

    /**
     * Buffers for the general log and the soft-step data log, each flushed on size or age.
     */
    StringBuilder logBuffer = new StringBuilder(4096);
    StringBuilder stepLogBuffer = new StringBuilder(4096);
    long lastLogFlushTime = 0;
    long lastStepLogFlushTime = 0;
    long lastStepInfoTime = 0;

    /**
     * Writes the buffer when forced, when over 4096 chars, or when 5000 ms have passed since the
     * last write. Otherwise it ends the buffer with a newline and schedules a bare message 273 to
     * flush it later.
     */
    private synchronized void flushLog(boolean forceWrite, StringBuilder logBuffer) {
        long nowTime = SystemClock.elapsedRealtime();
        int size = logBuffer.length();
        if (forceWrite || size > 4096 || lastLogFlushTime + 5000L < nowTime) {
            lastLogFlushTime = nowTime;
            if (size > 0) {
                CrashLogger.getInstance().appendCrashLog(CounterService.this,
                        logBuffer.toString());
            }
            logBuffer.setLength(0);
        } else {
            if (size > 0) {
                char lastChar = logBuffer.charAt(size - 1);
                if (lastChar != '\n') {
                    logBuffer.append('\n');
                }
                if (!handler.hasMessages(273)) {
                    handler.sendEmptyMessageDelayed(273, 5000);
                }
            }
        }
    }

    /**
     * Applies user config from the intent extras, returning false when the intent or extras are
     * missing, so onStartCommand falls back to saved values. It updates calories, notification
     * mode, sensitivity and forced soft mode, and with forceSave it persists the bundle.
     */
    private boolean applyConfigIntent(Intent intent, boolean forceSave) {
        if (intent == null) {
            return false;
        }
        Bundle data = intent.getExtras();
        if (data == null) {
            return false;
        }

        //USER CONFIG
        float stride = data.getFloat("key_step_stride");
        float duration = data.getFloat("key_step_duration");
        float weight = data.getFloat("key_weight");
        // A missing or non-positive goal becomes 6000; for example, -5 gives 6000.
        dailyGoal = data.getInt("key_goal", 6000);
        if (dailyGoal <= 0) {
            dailyGoal = 6000;
        }
        CalorieCalculator.getInstance(this);
        CalorieCalculator.setConfig(stride, duration, weight);

        // Existing totals are recomputed with the new stride, duration and weight.
        if (currentRecord != null) {
            //refresh config
            currentRecord.refreshAll(this);
        }

        final boolean oldShowNotification = showNotification;
        // A missing key reads as false.
        showNotification = data.getBoolean("key_notification");
        if (showNotification == false) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                showNotification = true;
            }
        }
        if (showNotification != oldShowNotification) {
            // Forces a notification update when visibility changes; before init this becomes a
            // delayed step check instead.
            scheduleForegroundUpdate(true);
        }

        int sensitivity = data.getInt("key_sensitivity_new_2");
        float newSensitivity = stepSensitivity;
        // Unknown levels leave newSensitivity at the current threshold.
        switch (sensitivity) {
            case 1: {
                newSensitivity = 15.0F;
                break;
            }
            case 2: {
                newSensitivity = 10.0F;
                break;
            }
            case 3: {
                newSensitivity = 6.66F;
                break;
            }
            case 4: {
                newSensitivity = 2.96F;
                break;
            }
            case 5: {
                newSensitivity = 1.1F;
                break;
            }
        }
        // With SettingActivity running, the level goes to it as (level*2-1)*10, for example 2
        // gives 30; otherwise the new threshold replaces stepSensitivity.
        if (settingActivity != null) {
            if (sensitivityLevel != sensitivity) {
                sensitivityLevel = sensitivity;
                settingActivity.updateSettings((sensitivityLevel * 2 - 1) * 10);
            }
        } else if (newSensitivity != stepSensitivity) {
            stepSensitivity = newSensitivity;
        }

        // The threshold is reapplied in both branches; in the SettingActivity branch it is the
        // unchanged stepSensitivity.
        getStepDetector().setSensitivity(stepSensitivity);

        data.getInt("key_save_power");

        // Switching mode clears the hardware baseline when leaving a hardware sensor, drops all
        // listeners, and posts message 278 with false to register again without touching the
        // receiver.
        boolean forceSoft = data.getBoolean("key_force_use_soft", false);
        if (forceSoft != forceSoftMode) {
            forceSoftMode = forceSoft;
            if (sensorType > 0 && forceSoftMode) {
                clearHardSaveTime();
            }
            releaseSensors();
            Toast.makeText(this, forceSoftMode ? "使用软计步" : "使用默认计步", Toast
                    .LENGTH_SHORT).show();
            Message.obtain(handler, 278, false).sendToTarget();
        }

        // Message 288 writes the changed values to preferences on the handler thread.
        if (forceSave) {
            Message.obtain(handler, 288, data).sendToTarget();
        }
        return true;
    }

    /**
     * Shuts down SettingActivity if running, unregisters this listener from every sensor, and
     * marks sensorType as unregistered.
     */
    private void releaseSensors() {
        if (settingActivity != null) {
            settingActivity.deInit();
            settingActivity = null;
        }
        final SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
        sensorType = 0;
    }

    /**
     * Status 0 starts a new session or resumes one, 1 pauses, and 2 ends it; start and end then
     * call restartSteps to publish the new state.
     */
    private synchronized void triggerTraining(int status) {
        SessionRecord training = currentRecord.activeTraining;
        Log.d("TEST_TRAINING", "triggerTraining " + status);
        switch (status) {
            case 0:
                //start or resume
                if (training == null) {
                    ActivityLog record = currentRecord;
                    if (record.activeTraining == null) {
                        long current = System.currentTimeMillis();
                        // The new session is keyed by its hour value in trainingRecords, so it is
                        // stored with the day's record.
                        record.activeTraining = new SessionRecord(current);
                        record.trainingRecords.put(record.activeTraining.hour, record
                                .activeTraining);
                    }
                } else {
                    training.setRunning(true);
                }
                restartSteps(0, 0);
                break;
            case 1: {
                //pause
                if (training != null) {
                    training.setRunning(false);
                }
            }
            break;
            case 2:
                //end training
                if (training != null) {
                    ActivityLog record = currentRecord;
                    if (record.activeTraining != null) {
                        record.activeTraining.setEndTime(System.currentTimeMillis());
                        // An ended session with no steps is removed, so empty sessions are not
                        // saved.
                        if (record.activeTraining.steps == 0) {
                            record.trainingRecords.remove(Integer.valueOf(record.activeTraining.hour));
                        }
                        record.activeTraining = null;
                    }
                    // Saved with merge, so values already stored for the day are combined rather
                    // than lost.
                    saveStepRecordAsync(currentRecord, true, false);
                }
                restartSteps(0, 0);
                break;
        }
    }

    /**
     * Adds soft steps counted with the screen off to the container record for today, creating one
     * when needed. The container is written to preferences at most every 3000 ms, and message 291
     * after 3 s without steps writes the final state.
     */
    private synchronized void recordScreenOffStep(int step, int stamp) {
        if (screenOffContainer != null) {
            long now = System.currentTimeMillis();
            if (step != 0) {
                ActivityLogList container = screenOffContainer;
                long dayKey = DateUtils.dayKeyOf(now);
                boolean added = false;
                // Records are matched by day key, so steps land in the record for the current day.
                for (ActivityLog record : container.logs) {
                    if (dayKey == record.dayKey) {
                        added = record.addSample(this, now, step, stamp);
                    }
                }
                // No record for today yet, for example after midnight while still off: a new one
                // is appended.
                if (!added) {
                    ActivityLog record = new ActivityLog(now);
                    record.addSample(this, now, step, stamp);
                    container.logs.add(record);
                }
                handler.removeMessages(291);
                handler.sendEmptyMessageDelayed(291, 3000);
            }
            if (now >= lastStepInfoTime + 3000) {
                lastStepInfoTime = now;
                SharedPreferences.Editor editor = getPrefs().edit();
                //day key and encoded record, comma separated
                StringBuilder builder = new StringBuilder(1024);
                for (ActivityLog record : screenOffContainer.logs) {
                    builder.append(record.dayKey);
                    builder.append(',');
                    builder.append(record.encode());
                    builder.append(',');
                }
                // The trailing comma is removed, so two records give "key1,code1,key2,code2".
                if (builder.length() > 0) {
                    builder.setLength(builder.length() - 1);
                }
                editor.putString("step_info_container", builder.toString());
                editor.apply();
            }
        }
    }

    /**
     * Writes the bundle's int only when it differs from the stored one; a missing key reads as 0
     * in both places.
     */
    private static void putIntFromBundle(SharedPreferences prefs, SharedPreferences.Editor
            editor, Bundle data, String key) {
        int value = data.getInt(key);
        int oldVal = prefs.getInt(key, 0);
        if (value != oldVal) {
            editor.putInt(key, value);
        }
    }

    /**
     * Float counterpart of putIntFromBundle with the same write-only-on-change rule.
     */
    private static void putFloatFromBundle(SharedPreferences prefs, SharedPreferences.Editor
            editor, Bundle data, String key) {
        float value = data.getFloat(key);
        float oldVal = prefs.getFloat(key, 0);
        if (value != oldVal) {
            editor.putFloat(key, value);
        }
    }

    /**
     * Persisted with apply, so the write is asynchronous but visible at once through the same
     * preferences object.
     */
    private void saveStepDateChanged(boolean changed) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("step_date_changed", changed);
        editor.apply();
    }

    /**
     * Writes the record's day key and encoding as the quick-start cache, clears step_info, and
     * stores the hardware baseline only when all three parts are non-negative. The speed is stored
     * only when positive; a pending message 294 is cancelled because its work is done here.
     */
    private void cacheStepRecord(ActivityLog record) {
        handler.removeMessages(294);
        Log.d(TAG, "cache step " + record.totalSteps + " at " + System.currentTimeMillis());
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("step_date", record.dayKey);
        editor.putString("step_info_base", record.encode());
        editor.putString("step_info", "");
        if (hardSaveTime >= 0 && hardSaveDateTime >= 0 && hardSaveStep >= 0) {
            editor.putLong("hard_save_time", hardSaveTime);
            editor.putLong("hard_save_date_time", hardSaveDateTime);
            editor.putInt("hard_save_step", hardSaveStep);
        }
        if (cacheSaveSpeed > 0) {
            editor.putFloat("cache_save_speed", cacheSaveSpeed);
        }
        editor.apply();
        lastSaveMillis = System.currentTimeMillis();
    }

    /**
     * Copies the record on the calling thread, then saves the copy on a new thread under saveLock,
     * optionally merged with what LogStore holds. Message 295 then reports back with the copy when
     * merging changed it or notification is requested, or with null otherwise.
     */
    private void saveStepRecordAsync(ActivityLog record, boolean merge, boolean notification) {
        final CounterService service = this;
        final WeakReference weakService  = new WeakReference(service);
        // Id -1 marks a fresh record; merge and mergeTrainings fill it from the source.
        final ActivityLog copy = new ActivityLog(-1, record.dayKey, null);
        copy.merge(record);
        copy.mergeTrainings(record);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CounterService service = (CounterService) weakService.get();
                if (service != null) {
                    synchronized (service.saveLock) {
                        // Checked inside the lock, so saves queued before onDestroy do not write
                        // after it has made its own direct save.
                        if (destroyed) {
                            return;
                        }
                        boolean modified = false;
                        if (merge) {
                            ActivityLog savedRecord = LogStore.getRecord(service, copy.dayKey);
                            if (savedRecord != null) {
                                modified = copy.merge(savedRecord);
                                modified |= copy.mergeTrainings(savedRecord);
                            }
                        }
                        LogStore.saveRecord(service, copy);
                        service.lastSaveTime = System.currentTimeMillis();
                        if (service.handler != null) {
                            // Sending null still triggers message 295, which refreshes totals
                            // without merging.
                            if (modified || notification) {
                                Message.obtain(service.handler, 295, copy)
                                        .sendToTarget();
                            } else {
                                Message.obtain(service.handler, 295, null)
                                        .sendToTarget();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Starts the SettingActivity algorithm with a fresh run count and start time.
     */
    private void initSettingActivity(SettingActivity activity, int spec) {
        settingStartTime = SystemClock.elapsedRealtime();
        settingRunCount = 0;
        settingLastTime = settingStartTime;
        activity.init(this, spec);
    }

    /**
     * On KitKat and later, without forced soft mode, it prefers the step counter, then the step
     * detector. With neither, it starts SettingActivity when allowed, or otherwise the
     * accelerometer. For a hardware sensor it also decides per device model whether the soft
     * counter or the special register path is used, caching that choice in preferences.
     */
    private void registerSensors(boolean initOrRegister) {
        final SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        appendLog("Start register init " + initOrRegister);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !forceSoftMode) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
                // A sampling period of 0 is SENSOR_DELAY_FASTEST, and a maximum report latency of
                // 0 asks for events without batching.
                sensorManager.registerListener(CounterService.this, sensorManager.getDefaultSensor
                        (Sensor.TYPE_STEP_COUNTER), 0, 0);
                sensorType = Sensor.TYPE_STEP_COUNTER;
                appendLog("Register COUNTER");
            } else if (getPackageManager().hasSystemFeature(PackageManager
                    .FEATURE_SENSOR_STEP_DETECTOR)) {
                sensorManager.registerListener(CounterService.this, sensorManager.getDefaultSensor
                        (Sensor.TYPE_STEP_DETECTOR), 0, 0);
                sensorType = Sensor.TYPE_STEP_DETECTOR;
                appendLog("Register DETECTOR");
            }
        }

        // Reset before each decision, so only the hardware branch below can turn it on.
        useSoftCounter = false;
        if (sensorType == 0) {
            //no hardware step sensor registered
            if (StepUtils.isDeviceNotBanned(this) &&
                    settingActivity == null && SettingActivity.enabled()) {
                settingActivity = new SettingActivity();
                initSettingActivity(settingActivity, (sensitivityLevel * 2 - 1) * 10);
                appendLog("Register Type1");
            }
            if (settingActivity == null) {
                sensorManager.registerListener(CounterService.this, sensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0);
                appendLog("Register Type0");
            }
            // Set even when SettingActivity handles counting, so the rest of the class treats both
            // cases as software counting.
            sensorType = Sensor.TYPE_ACCELEROMETER;
        } else {
            boolean useOldStepCounter;
            SharedPreferences prefs = getPrefs();
            // Per-model cache: -1 means not yet decided, 1 means use the old counter, and 0 means
            // do not.
            int lockSoft = prefs.getInt("lock_soft_" + android.os.Build.MODEL, -1);
            if (lockSoft < 0) {
                useOldStepCounter = false;
                // One manufacturer and a fixed list of model substrings, in both letter cases,
                // select the old counter.
                if (("" + Build.MANUFACTURER).trim().equalsIgnoreCase("samsung")) {
                    String model = "" + Build.MODEL;
                    if (model.contains("I9508") || model.contains("i9508") || model.contains
                            ("I9502") || model.contains("i9502") || model.contains("I959") ||
                            model
                                    .contains("i959") || model.contains("I9505") || model
                            .contains("i9505") || model
                            .contains("I9500") || model.contains("i9500")) {
                        useOldStepCounter = true;
                    }
                }
                if (useOldStepCounter) {
                    prefs.edit().putInt("lock_soft_" + android.os.Build.MODEL, 1).apply();
                } else {
                    prefs.edit().putInt("lock_soft_" + android.os.Build.MODEL, 0).apply();
                }
            } else {
                useOldStepCounter = lockSoft > 0;
            }
            // useSoftCounter makes screen-off periods use soft counting, reconciled with hardware
            // steps on wake.
            if (useOldStepCounter) {
                useSoftCounter = true;
            } else {
                boolean useMiCounter;
                prefs = getPrefs();
                // Same per-model caching for useMiCounter, keyed by "type_mi_max_" plus the model;
                // it is based on the manufacturer and three device names.
                int typeMiMax = prefs.getInt("type_mi_max_" + android.os.Build.MODEL, -1);
                if (typeMiMax < 0) {
                    useMiCounter = false;
                    if (("" + Build.MANUFACTURER).trim().equalsIgnoreCase("Xiaomi")) {
                        String device = Build.DEVICE;
                        if ("helium".equals(device) || "hydrogen".equals(device) || "santoni"
                                .equals(device)) {
                            useMiCounter = true;
                        }
                    }
                    if (useMiCounter) {
                        prefs.edit().putInt("type_mi_max_" + android.os.Build.MODEL, 1)
                                .apply();
                    } else {
                        prefs.edit().putInt("type_mi_max_" + android.os.Build.MODEL, 0)
                                .apply();
                    }
                } else {
                    useMiCounter = typeMiMax > 0;
                }
                if (useMiCounter) {
                    needsSpecialRegister = true;
                }
            }
        }
        // The detector is told which sensor feeds it.
        getStepDetector().setSensorType(sensorType);
    }

    /**
     * Created on first use with the current threshold, stepping flag and sensor type; later
     * sensitivity changes go through setSensitivity.
     */
    private StepCounter getStepDetector() {
        if (softDetector == null) {
            softDetector = new StepCounter();
            softDetector.setSensitivity(stepSensitivity);
            softDetector.stepping = hasStepStamp;
            softDetector.setSensorType(sensorType);
        }
        return softDetector;
    }

    private StepProcessor getHardCalibrator() {
        if (hardCalibrator == null) {
            hardCalibrator = new StepProcessor();
        }
        return hardCalibrator;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        appendLog("onAccuracyChanged " + sensor.getType() + ", " + accuracy);
        Log.d("TEST", "onAccuracyChanged " + sensor.getType() + ", " + accuracy);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder<>(this);
    }

    /**
     * Sets up the handler and a placeholder record, then queues init (message 272) before sensor
     * registration (message 278). On Android O and later it enters the foreground at once with a
     * placeholder notification showing 0 steps and no intents.
     */
    @Override
    public void onCreate() {
        SampledEventLogger.updateForegroundCount(false, true);
        RemoteConfig.setOverrideConfig("CounterService");
        super.onCreate();
        Log.d(TAG, "onCreate");

        handler = new WeakHandler<>(this);
        // Placeholder until message 272 loads the cached record for today.
        currentRecord = new ActivityLog(System.currentTimeMillis());

        // Messages sent with no delay are handled in order, so the record and the hardware
        // baseline are loaded before sensors register and start delivering tallies.
        handler.sendEmptyMessage(272);
        SpeedUtils.reset();

        // True makes message 278 also register the broadcast receiver and restore any saved
        // screen-off container.
        Message.obtain(handler, 278, true).sendToTarget();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureNotificationChannel();
            Notification notification = buildNotification(this, "step_counter_channel", 0, 0, 0,
                    null, null);
            startForeground(1, notification);
        }

        // Message 279 schedules the default reminder 20 ms later, unless one is already queued.
        if (!handler.hasMessages(279)) {
            Message createCheck = Message.obtain();
            createCheck.what = 279;
            long delay = 20L;
            handler.sendMessageDelayed(createCheck, delay);
        }
        serviceRunning = true;
        firstStart = true;
    }

    /**
     * Marks the service destroyed, releases both wake locks, drains messages, flushes logs, stops
     * sensors and the receiver, then saves the record directly and sends a final snapshot. It
     * broadcasts an unexpected close unless the user paused the service, in which case it clears
     * the baseline and cancels both alive alarms.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (screenOffWakeLock != null && screenOffWakeLock.isHeld()) {
            screenOffWakeLock.release();
            screenOffWakeLock = null;
        }
        if (shortWakeLock != null && shortWakeLock.isHeld()) {
            shortWakeLock.release();
            shortWakeLock = null;
        }
        // Clears queued messages first so none runs against a half-destroyed service; the calls
        // that follow may post more, hence the second clear at the end.
        handler.removeCallbacksAndMessages(null);

        appendLog("onDestroy " + serviceRunning);
        flushLog(true, logBuffer);
        stepLogBuffer.setLength(0);

        releaseSensors();

        try {
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        actionReceiver = null;

        cacheStepRecord(currentRecord);
        // Written synchronously because the background save threads check destroyed and would skip
        // the write.
        LogStore.saveRecord(this, currentRecord);
        saveStepSnapshotDetailed(currentRecord.totalSteps, currentRecord.totalSeconds,
                currentRecord.totalDistance, SpeedUtils.speed, -1, -1, -1, true);

        if (serviceRunning) { //other reason
            sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_BROADCAST_UNEXPECTED_CLOSE"));
        } else { //user stop the service
            clearHardSaveTime();
            cancelAliveFreqAlarm();
            cancelAliveAlarm();
        }
        // appendLog and the snapshot above can post new messages; this removes them.
        handler.removeCallbacksAndMessages(null);
        SampledEventLogger.updateForegroundCount(false, false);
    }

    /**
     * Turns a sensor event into a StepTally. The soft path detects steps from accelerometer
     * turning points and timing gates; the hardware path converts counter totals or detector
     * events. A tally goes to message 257 when it has positive steps or a hardware total.
     */
    @Override public void onSensorChanged(SensorEvent event) {
        StepCounter.StepTally tally = null;
        Sensor updateSensor = event.sensor;
        softDetector = getStepDetector();
        if (softDetector.useSoftwareSensor) {
            StepCounter detector = softDetector;
            if (updateSensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Event time converted from nanoseconds to milliseconds; the first event
                // initialises lastTimestamp.
                long time = event.timestamp / 1000000;
                if (detector.lastTimestamp < 0) {
                    detector.lastTimestamp = time;
                }
                float sum = 0;
                for (int i = 0; i < 3; i++) {
                    // Each axis is scaled by thresholds[1] and offset by centerX, and the average
                    // of the three becomes the new signal value.
                    sum += detector.centerX + event.values[i] * detector.thresholds[1];
                }
                float newGravity = sum / 3;
                // Direction is 1 when the signal rises above the last smoothed value, -1 when it
                // falls, and 0 when equal.
                int direction = -1;
                if (newGravity > detector.smoothed[0]) {
                    direction = 1;
                } else if (!(newGravity < detector.smoothed[0])) {
                    direction = 0;
                }
                float directionValue = direction;
                // A reversal of direction marks the last smoothed value as an extreme: it goes
                // into history slot 0 when turning upward and slot 1 when turning downward.
                if (directionValue == -detector.accelHistory[0]) {
                    int directionIndex = (directionValue > 0 ? 0 : 1);
                    detector.history[directionIndex][0] = detector.smoothed[0];
                    if (detector.recordLog == null) {
                        detector.recordLog = new StepCounter.RecordLog();
                    }
                    StepCounter.RecordLog log = detector.recordLog;
                    StepCounter.StepSample entry = new StepCounter.StepSample(detector.smoothed[0],
                            directionIndex, time);
                    log.entries.addLast(entry);
                    //drop entries older than 1.5s and keep at most the newest 32
                    int overflow = log.entries.size() - 32;
                    Iterator<StepCounter.StepSample> iterator = log.entries.iterator();
                    while (iterator.hasNext()) {
                        StepCounter.StepSample oldest = iterator.next();
                        log.startTime = oldest.timestamp;
                        if (entry.timestamp - oldest.timestamp <= 1500L) {
                            if (overflow <= 0) {
                                break;
                            }
                            overflow--;
                        }
                        iterator.remove();
                    }
                    // Swing between the latest upward and downward extremes; it must clear the
                    // sensitivity and two thirds of the previous swing to count.
                    float thresholdDiff = Math.abs(detector.history[directionIndex][0] - detector
                            .history[1 - directionIndex][0]);
                    StepTracker2.addSample(thresholdDiff);
                    if (thresholdDiff > detector.sensitivity) {
                        if (thresholdDiff > detector.gravityHistory[0] * 2.0F / 3.0F) {
                            long now = System.currentTimeMillis();
                            detector.index++;
                            // Candidate swings are counted in index within windowMillis; when the
                            // window expires, the count and StepTracker2 statistics restart.
                            if (now - detector.startTime > detector.windowMillis) {
                                detector.index = 0;
                                detector.startTime = System.currentTimeMillis();
                                StepTracker2.reset();
                            } else {
                                // A candidate arriving sooner than minStepMillis after the window
                                // start resets the count.
                                if (now - detector.startTime < detector.minStepMillis) {
                                    StepTracker2.addWait();
                                    detector.index = 0;
                                }

                                // After maxStepMillis, a swing not more than 5 above the
                                // sensitivity, with more than stepThreshold candidates, produces a
                                // step; consumeStepDelta supplies the value stored in tally.total.
                                if (now - detector.startTime > detector.maxStepMillis) {
                                    if (thresholdDiff < detector.sensitivity + 5.0F) {
                                        if (detector.index > detector.stepThreshold) {
                                            detector.startTime = System.currentTimeMillis();
                                            int realStepCount = detector.consumeStepDelta
                                                    (time);
                                            tally = new StepCounter.StepTally();
                                            tally.count = 1;
                                            tally.total = realStepCount;
                                            StepTracker2.endStep(realStepCount);
                                        } else {
                                            StepTracker2.addDrop();
                                        }
                                    } else {
                                        StepTracker2.accumulateLimitA();
                                    }
                                } else {
                                    StepTracker2.accumulateLimitB();
                                }

                                // Only swings that pass the timing checks update the stored swing,
                                // direction and signal; an expired window leaves them as they
                                // were.
                                detector.gravityHistory[0] = thresholdDiff;
                                detector.accelHistory[0] = directionValue;
                                detector.smoothed[0] = newGravity;
                            }
                        } else {//diff is not enough
                            StepTracker2.accumulateRate();
                            detector.gravityHistory[0] = thresholdDiff;
                            detector.accelHistory[0] = directionValue;
                            detector.smoothed[0] = newGravity;
                        }
                    } else {
                        StepTracker2.accumulateDiff();
                        detector.gravityHistory[0] = thresholdDiff;
                        detector.accelHistory[0] = directionValue;
                        detector.smoothed[0] = newGravity;
                    }
                } else {
                    detector.accelHistory[0] = directionValue;
                    detector.smoothed[0] = newGravity;
                }
            }
            // The soft-step trace goes to the data log through message 274, and the record log
            // restarts for the next step.
            if (tally != null) {
                appendLog("Soft Step:" + tally.count);
                StepCounter pedometer = softDetector;
                String text = "";
                if (pedometer.recordLog != null) {
                    text = pedometer.recordLog.toLogString(this);
                    pedometer.recordLog = null;
                }
                CrashLogger.getInstance();
                text = CrashLogger.getTimestamp() + "->" + text;
                Message.obtain(handler, 274, text).sendToTarget();
            }

            // Diagnostic only: once StepTracker2 has new statistics, a label is chosen from the
            // wait, drop and limit counters when countE exceeds 10, and logged when countE is
            // positive.
            if (StepTracker2.isDirty()) {
                StepTracker2.StepRecord info = StepTracker2.pollStep();
                if (info != null) {
                    String rs = info.toString();
                    String description = "";
                    if (info.countE > 10) {
                        if (!(info.avgDiffE < 1.5f) && info.countA <= info.step * 10) {
                            if ((info.wait > info.countE) && (info.wait < info.countE * 2)) {
                                description = "动作较快";
                            } else if (info.countB * 9 > info.countE) {
                                description = "步子不完整";
                            } else if (info.drop * 9 > info.countE) {
                                description = "动作不规律";
                            } else if (info.countC * 3 > info.countE) {
                                description = "超出敏感度";
                            } else if (info.countD * 9 > info.countE) {
                                description = "采样过快";
                            }
                        } else {
                            description = "动作过小过多";
                        }
                    }
                    if (info.countE > 0) {
                        appendLog(description + "," + rs);
                    }
                }
            }
        } else {
            // Hardware path: step counter and step detector events become tallies; other sensor
            // types leave tally null.
            StepCounter detector = softDetector;
            if (updateSensor.getType() == Sensor.TYPE_STEP_COUNTER || updateSensor.getType() ==
                    Sensor.TYPE_STEP_DETECTOR) {
                final long countTime = System.currentTimeMillis();
                // Wall-clock gap since the previous hardware event, used below to estimate steps
                // when no total is available.
                final long delayTime = countTime - detector.lastTime;
                detector.lastTime = countTime;

                long timeStamp = event.timestamp / 1000000;
                if (detector.lastTimestamp < 0) {
                    detector.lastTimestamp = timeStamp;
                }
                // Sensor-clock gap in ms since the previous event; the first event yields 0.
                long stamp = timeStamp - detector.lastTimestamp;
                detector.lastTimestamp = timeStamp;
                tally = new StepCounter.StepTally();
                tally.total = (int) stamp;

                if (updateSensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                    // The first reading becomes the reference, so it counts 0; later readings
                    // count the increase, for example 1200 then 1205 gives 5.
                    if (detector.stepCount == -1) {
                        detector.stepCount = (int) event.values[0];
                    }
                    tally.count = (int) event.values[0] - detector.stepCount;
                    detector.stepCount = (int) event.values[0];
                    // With stepping on, the raw total travels in lastType, and message 257
                    // measures it against hardSaveStep.
                    if (detector.stepping) {
                        tally.lastType = detector.stepCount;
                    }
                } else {
                    // A detector event counts one step per value in the event.
                    tally.count = event.values.length;
                }
                Log.d("TEST", tally.count + " at " + timeStamp);
                // Thresholds are multiples of pauseMillis: above 8 times gives peakCount*2, above
                // 3 times gives sampleCount, and otherwise 1.
                if (tally.lastType < 0) {
                    //no hardware total, estimate the steps from the pause length
                    if (delayTime > detector.pauseMillis * 8L) {
                        tally.count = detector.peakCount * 2;
                    } else {
                        if (delayTime > detector.pauseMillis * 3L) {
                            tally.count = detector.sampleCount * 1;
                        } else {
                            tally.count = 1;
                        }
                        detector.lastTime = System.currentTimeMillis();
                    }
                }
            }
            if (tally != null) {
                int lastTypeCount = -1;
                switch (event.sensor.getType()) {
                    case Sensor.TYPE_STEP_COUNTER:
                        lastTypeCount = (int) event.values[0];
                        break;
                    case Sensor.TYPE_STEP_DETECTOR:
                        lastTypeCount = event.values.length;
                        break;
                }
                appendLog("Hard Step:" + tally.count + " real:" + lastTypeCount + " stamp " +
                        event
                                .timestamp / 1000000);
                Log.d("TEST", "Hard Step:" + tally.count + " real:" + lastTypeCount);
            }
        }

        // Tallies with no steps and no hardware total are dropped, so only useful readings reach
        // message 257.
        if (tally != null) {
            if (tally.count > 0 || tally.lastType >= 0) {
                Message.obtain(handler, 257, tally).sendToTarget();
            }
        }
        // Any sensor event counts as activity for checkReRegister.
        lastSensorElapsed = SystemClock.elapsedRealtime();
    }

    /**
     * On Android O and later, a restart with a null intent after the first start forces the
     * notification on. The first start, or any null intent, applies config from the intent, or
     * else from saved values with defaults. It then reschedules alive reminders, refreshes the
     * wake lock, requests a step check and checks for stale sensors.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand");
        appendLog("onStart CounterService");
        // super.onStartCommand returns START_STICKY, and the platform restarts such a service with
        // a null intent.
        if (!firstStart && intent == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotification = true;
            startForegroundNotification(true);
        }

        if (firstStart || intent == null) {
            if (!applyConfigIntent(intent, true)) {
                //fall back to the saved config
                Intent fakeIntent = new Intent();
                SharedPreferences prefs = getPrefs();
                fakeIntent.putExtra("key_step_stride",
                        prefs.getFloat("key_step_stride", 68.0F));
                fakeIntent.putExtra("key_step_duration",
                        prefs.getFloat("key_step_duration", 1.0F));
                fakeIntent.putExtra("key_weight",
                        prefs.getFloat("key_weight", 70.0F));
                fakeIntent.putExtra("key_notification",
                        prefs.getBoolean("key_notification", true));
                fakeIntent.putExtra("key_sensitivity_new_2",
                        prefs.getInt("key_sensitivity_new_2", 2));
                fakeIntent.putExtra("key_save_power",
                        prefs.getInt("key_save_power", StepUtils.getStepSensorMode(this)));
                // False here, so values read from preferences are not written back by message 288.
                applyConfigIntent(fakeIntent, false);
            }
        }

        boolean reminderAlarm = false;
        boolean reminderFreqAlarm = false;
        String action = null;
        if (intent != null) {
            action = intent.getStringExtra("bundle_key_custom_action");
        }
        if (action != null) {
            if ("bundle_value_alive_alarm".equals(action)) {
                reminderFreqAlarm = false;
                reminderAlarm = true;
            } else if ("bundle_value_alive_alarm_freq".equals(action)) {
                reminderFreqAlarm = true;
                reminderAlarm = false;
            }
        }

        if (firstStart) {
            boolean isShouldAlive = false;
            if (intent != null) {
                isShouldAlive = intent.getBooleanExtra("key_should_alive", false);
            }
            if (isShouldAlive) {
                SharedPreferences prefs = getPrefs();
                // Only on the first start with key_should_alive: the daily kill count check result
                // is logged.
                appendLog(StepUtils.checkDailyKillCount(this, prefs));
            }
        }

        //schedule delay checks
        if (reminderAlarm || firstStart) {
            // The first start, or an alive alarm, reschedules the frequent reminder via message
            // 280 after 100 ms.
            if (!handler.hasMessages(280)) {
                Message freqCheck = Message.obtain();
                freqCheck.what = 280;
                handler.sendMessageDelayed(freqCheck, 100);
            }
        }
        if (reminderFreqAlarm || firstStart) {
            scheduleAliveDelay();
        }
        firstStart = false;
        acquireWakeLock();
        scheduleStepCheck(0);
        checkReRegister();
        lastStartElapsed = SystemClock.elapsedRealtime();
        return result;
    }

    /**
     * Removes a pending step check, since this call performs the same publish work.
     */
    public final synchronized void restartSteps(int step, int stamp) {
        handler.removeMessages(256);
        handleStepsOnInit(step, stamp);
    }

    /* Screen Off/On Section */
    public boolean processScreenOffSteps(int hardSteps) {
        // Reconciles screen-off soft steps with the hardware delta. When the soft total is larger,
        // the container is merged into the current record and true is returned, so the caller does
        // not add the hardware steps. For example, hard 40 with soft 55 merges soft; hard 60 drops
        // the container and returns false.
        if (hardSteps > 0) {
            Log.d(TAG, "processScreenOffSteps hard step " + hardSteps);
        }
        boolean modified = false;
        if (screenOffContainer != null) {
            int screenSteps = screenOffContainer.totalCount();

            String log = "processScreenOffSteps soft step " + screenSteps + ", hard " + hardSteps
                    + ", now " + currentRecord.totalSteps;
            Log.d(TAG, log);
            appendLog(log);
            if (hardSteps < screenSteps) {
                //use the soft steps counted while the screen was off
                currentRecord = screenOffContainer.merge(this, currentRecord);
                scheduleStepCheck(0);
                modified = true;
            }
            // The saved container is removed from preferences whether or not it was used.
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.remove("step_info_container");
            editor.apply();
        }
        // Marks the screen-off period as settled, so later hardware tallies skip this
        // reconciliation.
        screenOffSoftDone = true;
        screenOffContainer = null;
        return modified;
    }

    /**
     * Vets a hardware step delta against a ms-per-step average (default 550, capped at 1500 in
     * use). A duration over 1500 ms per step is replaced by steps times the average; for example,
     * 10 steps over 60000 ms become 5500 ms. At most 50 ms per step with over 20 steps, or under
     * 200 ms per step with over 1000 steps, is dropped and returns false.
     */
    public boolean calibrateSample(StepSample session, String source) {
        SharedPreferences prefs = getPrefs();
        if (cacheSaveSpeed < 0) {
            cacheSaveSpeed = prefs.getFloat("cache_save_speed", 550);
            appendLog("load cached speed " + cacheSaveSpeed);
        }
        float averageSaveSpeed = cacheSaveSpeed;
        if (averageSaveSpeed > 1500) {
            averageSaveSpeed = 1500;
        }
        boolean processed = false;
        if (session.durationMs > session.steps * 1500) {
            //too slow, estimate the duration from the cached speed
            session.durationMs = (int) ((float) session.steps * averageSaveSpeed);
            processed = true;
        } else if (session.durationMs <= session.steps * 50 && session.steps > 20) {
            //too fast, drop the steps
            describeStepSpeed(session.durationMs, session.steps);
            appendLog(source + " Drop step " + session.steps + " ms " + session.durationMs);
            session.steps = session.durationMs = 0;
        } else if (session.durationMs < session.steps * 200 && session.steps > 1000) {
            describeStepSpeed(session.durationMs, session.steps);
            appendLog(source + " Drop one time steps " + session.steps + " ms " + session
                    .durationMs);
            session.steps = session.durationMs = 0;
        } else {
            if (session.steps < 10) {
                //update the cached average speed
                averageSaveSpeed = (averageSaveSpeed * 100 + session.durationMs) * 1.f / (session
                        .steps + 100);
                cacheSaveSpeed = averageSaveSpeed;
            }
            processed = true;
        }
        Log.d("TEST", "cache_save_speed " + averageSaveSpeed);
        return processed;
    }

    /**
     * Hardware baseline: elapsed realtime of the last accepted reading; Long.MAX_VALUE blocks
     * deltas until a new baseline is set.
     */
    public long hardSaveTime = -1;
    /**
     * Wall-clock time of the baseline, used to detect that steps span a day change.
     */
    public long hardSaveDateTime = -1;
    /**
     * Counter total at the baseline; deltas in message 257 are measured from it.
     */
    public int hardSaveStep = -1;
    /**
     * Average ms per step for calibrateSample; negative until loaded from preferences.
     */
    public float cacheSaveSpeed = -1;
    /**
     * Set when the counter reads below the baseline (result -1), remembering that reading in
     * minusStep.
     */
    boolean minusPending = false;
    /**
     * Set when a delta is rejected as too fast (result -2), remembering that reading in
     * fastDropStep.
     */
    boolean fastDropPending = false;
    int fastDropStep = 0;
    int minusStep = 0;

    /**
     * Loads the baseline and speed from preferences when any of them is still negative, with
     * defaults of Long.MAX_VALUE, 0, 0 and 550.
     */
    private void loadHardSaveState() {
        if (hardSaveTime < 0 || hardSaveDateTime < 0 || hardSaveStep < 0 || cacheSaveSpeed < 0) {
            SharedPreferences prefs = getPrefs();
            hardSaveTime = prefs.getLong("hard_save_time", Long.MAX_VALUE);
            hardSaveDateTime = prefs.getLong("hard_save_date_time", 0);
            hardSaveStep = prefs.getInt("hard_save_step", 0);
            cacheSaveSpeed = prefs.getFloat("cache_save_speed", 550);
        }
    }

    /**
     * Handles every numbered message posted by this class: step checks and tallies, saves and
     * caching, log buffering, sensor registration, alarms, config persistence, and screen-off soft
     * counting.
     */
    @Override public final void onMessage(Message msg) {
        switch (msg.what) {
            case 256: {
                // Step check: records nothing new but saves and publishes current totals.
                restartSteps(0, 0);
                break;
            }
            case 257: {
                if (msg.obj instanceof StepCounter.StepTally) {
                    StepCounter.StepTally tally = (StepCounter.StepTally) msg.obj;
                    loadHardSaveState();
                    // Soft and detector tallies carry their own count and time, so they go
                    // straight to the record.
                    if (tally.lastType < 0) {//no hardware total count
                        restartSteps(tally.count, tally.total);
                    } else {
                        // Once the counter reaches the reading that was rejected as too fast, the
                        // baseline jumps to it, so those steps are not counted later; for example,
                        // baseline 1000 and rejected 1500 become baseline 1500, and 1510 then adds
                        // 10.
                        if (fastDropPending && tally.lastType >= fastDropStep) {
                            appendLog("drop too fast saved " + hardSaveStep + " last " +
                                    fastDropStep + " now " + tally.lastType);
                            hardSaveStep = fastDropStep;
                            fastDropPending = false;
                        }
                        // While minusPending, the same low reading, still below the baseline, gets
                        // a negative count and takes the drop branch again; any other reading ends
                        // the state.
                        if (minusPending) {
                            if (tally.lastType < hardSaveStep && tally.lastType == minusStep) {
                                tally.count = minusStep - hardSaveStep;
                                appendLog("keep to minus, saved " + hardSaveStep + " now " +
                                        minusStep);
                            } else {
                                appendLog("step changed, drop minus state, saved:" +
                                        hardSaveStep
                                        + " last " + minusStep + " now " + tally.lastType);
                                minusPending = false;
                            }
                        }
                        int result;
                        if (needsSpecialRegister) {
                            StepProcessor calibrator = getHardCalibrator();
                            result = calibrator.processStep(tally, this);
                        } else {
                            long realElapsed = SystemClock.elapsedRealtime();
                            long dateTimeNow = System.currentTimeMillis();
                            long dayKeyNow = DateUtils.dayKeyOf(dateTimeNow);
                            long realTime = hardSaveTime;
                            long dateTime = hardSaveDateTime;
                            int saveStep = hardSaveStep;
                            long startDayKey = DateUtils.dayKeyOf(dateTime);

                            // A delta is taken only when time has moved past the baseline and the
                            // counter rose; for example, baseline 1000 at 60000 ms, then 1030 at
                            // 75000 ms, gives 30 steps over 15000 ms, or over the sensor gap in
                            // tally.total when positive.
                            if (realElapsed > realTime && tally.lastType > saveStep) {
                                int deltaStep = tally.lastType - saveStep;
                                long deltaTime = realElapsed - realTime;
                                if (tally.total > 0) {
                                    deltaTime = tally.total;
                                }
                                //calibrate data
                                StepSample session = new StepSample(deltaStep, deltaTime);
                                boolean processed = calibrateSample(session, "硬件计步");
                                if (!processed) {
                                    result = -2;
                                } else {
                                    deltaStep = (int) session.steps;
                                    deltaTime = session.durationMs;
                                    result = deltaStep;
                                    boolean executed = true;
                                    // During an unsettled soft screen-off period, the soft count
                                    // may be used instead, in which case the hardware delta is not
                                    // added.
                                    if (useSoftCounter && !screenOffSoftDone) {
                                        executed = !processScreenOffSteps(deltaStep);
                                    }
                                    //process step
                                    if (executed) {
                                        appendLog("step " + deltaStep + ", ms " + deltaTime + ", " +
                                                "hard ms " + tally.total);
                                        // With a baseline from another day and the current record
                                        // not on that day, a one-day gap saves the steps to a
                                        // record for the baseline's day, while -1 adds them now.
                                        if (dayKeyNow != startDayKey && currentRecord.dayKey !=
                                                startDayKey) {
                                            int diff = DateUtils.daysBetween(startDayKey, dayKeyNow);
                                            if (diff == 1) {
                                                ActivityLog diffDateBase = new ActivityLog
                                                        (dateTime);
                                                diffDateBase.addSample(this, dateTime, deltaStep, (int)
                                                        deltaTime);
                                                saveStepRecordAsync(diffDateBase, true, false);
                                            } else if (diff == -1) {
                                                restartSteps(deltaStep, (int) deltaTime);
                                            }
                                        } else {
                                            restartSteps(deltaStep, (int) deltaTime);
                                        }
                                    }
                                    // After acceptance, the baseline moves to this reading, even
                                    // when the soft count was used instead.
                                    hardSaveTime = realElapsed;
                                    hardSaveDateTime = dateTimeNow;
                                    hardSaveStep = tally.lastType;
                                }
                            } else if (tally.count < 0) {
                                // A falling counter is not applied, and the baseline is kept.
                                result = -1;
                                appendLog("drop " + tally.count);
                            } else {
                                // No usable increase, for example the first reading after
                                // clearHardSaveTime: totals are republished and this reading
                                // becomes the new baseline.
                                result = 0;
                                restartSteps(0, 0);
                                hardSaveTime = realElapsed;
                                hardSaveDateTime = dateTimeNow;
                                hardSaveStep = tally.lastType;
                            }
                        }
                        // A rejection remembers its reading only on first occurrence; a positive
                        // result clears both pending states.
                        if (result == -2) {
                            if (!fastDropPending) {
                                fastDropPending = true;
                                fastDropStep = tally.lastType;
                            }
                        } else if (result == -1) {
                            if (!minusPending) {
                                minusPending = true;
                                minusStep = tally.lastType;
                            }
                        } else if (result > 0) {
                            fastDropPending = false;
                            minusPending = false;
                        }
                    }
                }
                break;
            }
            case 258: {
                if (msg.obj instanceof StepCounter.StepTally) {
                    StepCounter.StepTally tally = (StepCounter.StepTally) msg.obj;
                    // While soft screen-off counting is active, the tally goes to the container;
                    // otherwise it goes into the live record.
                    if (useSoftCounter) {
                        recordScreenOffStep(tally.count, tally.total);
                    } else {
                        restartSteps(tally.count, tally.total);
                    }
                }
                break;
            }
            case 261: {
                // Delayed save check: runs recordSteps without forcing, so the 10-minute and
                // day-change rules decide whether to write.
                recordSteps(0, 0, false);
                break;
            }
            case 263: {
                //reset data
                int day = msg.arg1;
                if (day == 0) {
                    break;
                }
                currentRecord.hourlyRecords.clear();
                currentRecord.resetTime = System.currentTimeMillis();
                saveStepRecordAsync(currentRecord, false, false);
                SpeedUtils.reset();
                SessionRecord training = currentRecord.activeTraining;
                if (training == null) {
                    saveStepSnapshot(0, 0, 0, 0);
                } else {
                    saveStepSnapshotDetailed(0, 0, 0, 0,
                            training.steps, (int) (training.realCost / 1000), training.calories, false);
                }
                if (day != currentRecord.dayKey) {
                    appendLog("reset Data req: " + day + ", working: " + currentRecord.dayKey);
                } else {
                    appendLog("reset Step");
                }

                break;
            }
            case 264: {
                // Reposts the notification with current steps and distance after an unexpected
                // close.
                StepUtils.updateNotification(CounterService.this, currentRecord.totalSteps, currentRecord
                        .totalDistance, Boolean.TRUE);
                break;
            }
            case 265: {
                // Date change: republish totals, which rolls the record over if needed, then
                // reschedule the default reminder.
                restartSteps(0, 0);
                ReminderScheduler.scheduleDefault(this);
                break;
            }
            case 272: {
                //set up the counter from the cached record
                CalorieCalculator.getInstance(this);
                long now = System.currentTimeMillis();

                // A cached record for today counts as freshly saved, so recordSteps does not force
                // a save right away.
                ActivityLog res = StepUtils.getStepRecord(this, DateUtils.dayKeyOf(now));
                if (res == null) {
                    res = new ActivityLog(now);
                } else {
                    lastSaveTime = now;
                }
                currentRecord = res;

                lastSteps = currentRecord.totalSteps;
                appendLog("init steps " + lastSteps + ", " + currentRecord.toDebugString());
                lastLoggedSteps = lastSteps;
                logStepStatus();

                loadHardSaveState();
                // Set after the baseline is loaded, so later tallies and notifications use real
                // data.
                initDone = true;

                // After 100 ms, merges the cached record with LogStore and reports back through
                // message 295.
                handler.sendEmptyMessageDelayed(296, 100);
                break;
            }
            case 273: {
                if (msg.obj instanceof String) {
                    StringBuilder buffer = logBuffer;
                    // Entries are separated by newlines; a bare message, with no string, only runs
                    // the flush check.
                    if (buffer.length() == 0 || buffer.charAt(buffer.length() - 1) != '\n') {
                        buffer.append('\n');
                    }
                    buffer.append((String) msg.obj);
                }
                flushLog(false, logBuffer);
                break;
            }
            case 274: {
                if (msg.obj != null) {
                    stepLogBuffer.append(String.valueOf(msg.obj));
                }
                long nowTime = SystemClock.elapsedRealtime();
                int size = stepLogBuffer.length();
                // The data log is written when over 4096 chars, when 5000 ms have passed, or when
                // the second-to-last char is a newline; otherwise a newline is appended and a
                // flush is scheduled.
                if (size > 4096 || lastStepLogFlushTime + 5000L < nowTime ||
                        (size > 2 && stepLogBuffer.charAt(size - 2) == '\n')) {
                    lastStepLogFlushTime = nowTime;
                    CrashLogger.getInstance().appendDataLog(CounterService.this,
                            stepLogBuffer.toString());
                    stepLogBuffer.setLength(0);
                } else {
                    if (size > 0) {
                        stepLogBuffer.append('\n');
                        if (!handler.hasMessages(274)) {
                            handler.sendEmptyMessageDelayed(274, 5000);
                        }
                    }
                }
                break;
            }
            case 275: {
                break;
            }
            case 276: {
                logStepStatus();
                break;
            }
            case 277: {
                break;
            }
            case 278: {
                boolean re = false;
                if (msg.obj instanceof Boolean) {
                    re = (Boolean) msg.obj;
                }
                // True comes only from onCreate; false re-registers sensors after a mode switch
                // without registering the receiver again.
                registerSensors(re);
                if (re) {
                    int type = sensorType;
                    SharedPreferences mPrefs = getPrefs();
                    String brand = "\"" + Build.MANUFACTURER + "\" \"" + Build.DEVICE + "\" \""
                            + Build.MODEL;
                    String lastBrand = mPrefs.getString("model_info", "");
                    // Model info is logged once whenever the stored description changes.
                    if (!lastBrand.equalsIgnoreCase(brand)) {
                        mPrefs.edit().putString("model_info", brand).apply();
                        SampledEventLogger.logEventSample10(this, "机型信息", brand, "sensor: " + type, null);
                    }
                    if (useSoftCounter) {
                        SharedPreferences preferences = getPrefs();
                        // Restores soft steps saved during a screen-off period before the restart,
                        // so they can still be reconciled.
                        screenOffContainer = ActivityLogList.parse(preferences.getString
                                ("step_info_container", ""));
                        if (screenOffContainer != null) {
                            screenOffSoftDone = false;
                        }
                    }

                    //register all service triggers for communication
                    IntentFilter serviceAction = new IntentFilter("evveto.runningapp.runningtracker.BROADCAST_CONFIG");
                    serviceAction.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_REQ_DATA");
                    serviceAction.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_RESET_DATA");
                    serviceAction.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_PAUSE_STEP_COUNTER");
                    serviceAction.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_UNEXPECTED_CLOSE");
                    serviceAction.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_SET_STEPS");
                    serviceAction.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_DATE_CHANGED");
                    serviceAction.addAction(Intent.ACTION_SCREEN_OFF);
                    serviceAction.addAction(Intent.ACTION_SCREEN_ON);
                    serviceAction.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
                    serviceAction.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_TRIGGER_TRAINING");
                    serviceAction.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_REQ_TRAINING_STATUS");
                    serviceAction.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_REQ_SCREEN_OFF_STEP");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        serviceAction.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
                    }
                    // From Android 13 the receiver is registered as not exported; earlier versions
                    // restrict senders through the package's permission string.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        registerReceiver(actionReceiver, serviceAction,
                                Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        registerReceiver(actionReceiver, serviceAction,
                                getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                    }
                }
                break;
            }
            case 279: {
                ReminderScheduler.scheduleDefault(this);
                break;
            }
            case 280: {
                cancelAliveFreqAlarm();
                // Replaces the frequent reminder (id 11) with one at the configured interval.
                ReminderScheduler.scheduleReminder(this, 11,
                        StepUtils.getFreqAliveCheckInterval(CounterService.this));
                break;
            }
            case 281: {
                cancelAliveAlarm();
                boolean alive;
                // Hardware settings apply when the step counter is used and soft counting is not
                // taking over during screen-off.
                if (this.sensorType == Sensor.TYPE_STEP_COUNTER && (!useSoftCounter || !screenOff)) {
                    alive = StepUtils.isHardFreqCheckEnabled(CounterService.this);
                    Log.d(TAG, "delayCheckAliveFreq hard " + alive);
                } else {
                    alive = StepUtils.isSoftFreqCheckEnabled(CounterService.this);
                    Log.d(TAG, "delayCheckAliveFreq soft " + alive);
                }
                // The reminder was already cancelled above, so a disabled check leaves no alive
                // reminder scheduled.
                if (!alive) {
                    break;
                }
                ReminderScheduler.scheduleDelayed(this, 12,
                        StepUtils.getAliveCheckInterval(CounterService.this));
                break;
            }
            case 288: {
                if (msg.obj instanceof Bundle) {
                    Bundle bundle = (Bundle) msg.obj;
                    if (bundle != null) {
                        SharedPreferences prefs = getPrefs();
                        SharedPreferences.Editor editor = prefs.edit();
                        //USER CONFIG
                        putFloatFromBundle(prefs, editor, bundle, "key_step_stride");
                        putFloatFromBundle(prefs, editor, bundle, "key_step_duration");
                        putFloatFromBundle(prefs, editor, bundle, "key_weight");
                        // The notification flag is written only when it differs from the stored
                        // value, read with a default of false.
                        boolean notification =
                                bundle.getBoolean("key_notification");
                        if (notification != prefs.getBoolean("key_notification",
                                false)) {
                            editor.putBoolean("key_notification", notification);
                        }

                        putIntFromBundle(prefs, editor, bundle, "key_sensitivity_new_2");
                        putIntFromBundle(prefs, editor, bundle, "key_save_power");
                        putIntFromBundle(prefs, editor, bundle, "key_goal");
                        editor.apply();
                    }
                }
                break;
            }
            case 289: {
                if (useSoftCounter) {
                    // A leftover container from an earlier screen-off period is settled before a
                    // new one starts.
                    if (screenOffContainer != null && !screenOffSoftDone) {
                        processScreenOffSteps(0);
                    }
                    Log.d(TAG, "doCheckScreenOffSoft at " + currentRecord.totalSteps);
                    screenOffContainer = new ActivityLogList(System.currentTimeMillis());
                    boolean startAlgorithm = false;
                    // SettingActivity starts only when none is running and the algorithm is
                    // enabled.
                    if (settingActivity == null) {
                        startAlgorithm = SettingActivity.enabled();
                    }
                    if (startAlgorithm) {
                        settingActivity = new SettingActivity();
                        initSettingActivity(settingActivity, (sensitivityLevel * 2 - 1) * 10);
                        appendLog("Screen Soft Start");
                    }
                    screenOffSoftDone = false;
                }
                break;
            }
            case 290: {
                // Screen on: the soft count is settled, unless a hardware reading already did so.
                if (useSoftCounter && !screenOffSoftDone) {
                    processScreenOffSteps(0);
                }
                break;
            }
            case 291: {
                // A call with 0 steps only writes the container to preferences, if 3000 ms have
                // passed.
                recordScreenOffStep(0, 0);
                break;
            }
            case 293: {
                // Debounced screen-off re-registration, and the one requested by checkReRegister.
                reRegisterSensors();
                break;
            }
            case 294: {
                // Delayed cache write of the live record, scheduled by recordSteps.
                cacheStepRecord(currentRecord);
                break;
            }
            case 295: {
                //record saved in background
                if (msg.obj instanceof ActivityLog) {
                    // Values merged in the background thread are folded into the live record
                    // before totals are republished.
                    currentRecord.merge((ActivityLog) msg.obj);
                    currentRecord.mergeTrainings((ActivityLog) msg.obj);
                }
                pendingDateChange = true;
                appendLog(currentRecord.toDebugString());
                restartSteps(0, 0);
                break;
            }
            case 296: {
                // Initial save with merge and notification, so the stored record and the cached
                // one are combined after init.
                saveStepRecordAsync(currentRecord, true, true);
                break;
            }
        }
    }

    /**
     * Logs step and soft-step totals only when they changed, and reschedules itself every 10
     * minutes, with at most one message 276 pending.
     */
    private void logStepStatus() {
        if (!handler.hasMessages(276)) {
            if (lastLoggedSteps != lastSteps) {
                appendLog("now steps " + lastSteps + ", " + currentRecord.toDebugString());
                lastLoggedSteps = lastSteps;
            }
            if (useSoftCounter && screenOffContainer != null) {
                int nowSoftSteps = screenOffContainer.totalCount();
                if (lastLoggedSoftSteps != nowSoftSteps) {
                    appendLog("now screen off soft steps " + nowSoftSteps);
                    lastLoggedSoftSteps = nowSoftSteps;
                }
            }
            handler.sendEmptyMessageDelayed(276, 10 * 60 * 1000);
        }
    }
}
