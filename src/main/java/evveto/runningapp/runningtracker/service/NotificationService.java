/*
 * Keeps the ongoing step-count notification in step with the counter's status, and turns
 * notification clicks and app broadcasts into actions. onCreate registers an unexported receiver
 * that hands each action to onBroadcastAction. Status broadcasts there copy steps, time, calories
 * and speed into StepUtils' static fields, save today's totals through StepDataStore and refresh
 * the notification through updateNotification. onStartCommand takes the same step data from start
 * intents, or toggles the counter. Failed StepDataStore syncs are retried every second through the
 * WeakHandler with message 200 until onMessage sees init succeed. The isRunning flag lets
 * onDestroy tell a deliberate stop from an unexpected one.
 */
package evveto.runningapp.runningtracker.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.MainActivity;
import evveto.runningapp.runningtracker.activity.SettingListActivity;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;
import evveto.runningapp.runningtracker.receiver.WorkOutReceiver;

import unnamed.DateUtils;
import unnamed.StepDataStore;
import unnamed.SampledEventLogger;
import unnamed.LocaleUtils;
import unnamed.StepUtils;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.WorkOutUtils;
import unnamed.WeakHandler;
import android.support.v4.app.NotificationCompat;

public class NotificationService extends Service implements WeakHandler.MessageCallback, ActBroadCastReceiver.Callback {
    /**
     * Calories from the last updateNotification call. The throttle checks compare against it, and
     * the config and toggle paths re-render with it.
     */
    double lastCalorie;
    boolean keepAlive;
    /**
     * Set at the end of onCreate and cleared only by stopIfInactive. onStartCommand ignores
     * intents while it is false, and onDestroy reports an unexpected close while it is still true.
     */
    boolean isRunning;
    /**
     * Steps from the last updateNotification call, paired with lastCalorie.
     */
    int lastSteps;
    NotificationManager notificationManager = null;
    ActBroadCastReceiver<NotificationService> broadcastReceiver = null;
    WorkOutReceiver workOutReceiver = null;
    /**
     * Created on first need and then reused for every later step notification.
     */
    PendingIntent guidePendingIntent = null;
    /**
     * elapsedRealtime of the last updateNotification call. Unchanged values are re-rendered only
     * once more than 500 ms have passed since this time.
     */
    long lastUpdateTime = 0;
    WeakHandler<NotificationService> handler = null;

    /**
     * Cached so the channel lookup on Android O and later runs only once per service instance.
     */
    NotificationChannel stepCounterChannel = null;
    NotificationChannel alarmChannel = null;
    NotificationChannel reminderChannel = null;
    NotificationChannel goalChannel = null;

    /**
     * Shared by both alarm-click actions. It logs the click, then starts MainActivity with
     * NEW_TASK, which is required when starting an activity from a Service context.
     */
    private void openMainFromNotification() {
        SampledEventLogger.logEvent(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", "\u70b9\u51fb\u6b21\u65e5\u62c9\u6d3b", null);

        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StepUtils.startActivitySafely(this, mainIntent);
    }

    /**
     * First posts a one-off goal notification (id 2) if StepUtils reports the goal reached, then
     * records steps and calories. It removes the step notification if the user has notifications
     * disabled. When checkKeepAlive is true it stops there, so the ongoing notification (id 1) is
     * built and posted only when the flag is false. lastUpdateTime is stamped on every call, even
     * the early-return ones.
     */
    private void updateNotification(int steps, double calorie, boolean checkKeepAlive) {
        lastUpdateTime = SystemClock.elapsedRealtime();
        // A positive result from checkGoalReached triggers both the in-app local broadcast and the
        // separate goal notification.
        if (StepUtils.checkGoalReached(this, steps, "_source_notification") > 0) {
            LocalBroadcastManager.getInstance(NotificationService.this).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_GOAL_ACHIEVED"));
            Intent pendingIntent = new Intent("evveto.runningapp.runningtracker.ACTION_BROADCAST_CLICK_GOAL");
            pendingIntent.setPackage("evveto.runningapp.runningtracker");
            // Clicking the goal notification comes back to this service as
            // ACTION_BROADCAST_CLICK_GOAL, which opens MainActivity with the click-goal extra.
            PendingIntent clickPendingIntent = PendingIntent.getBroadcast(this, 3, pendingIntent, PendingIntent.FLAG_IMMUTABLE);
            WorkOutUtils.stepNotifyChannel = WorkOutUtils.ensureStepRecordChannel(this, WorkOutUtils.stepNotifyChannel, "workout_reminder", WorkOutUtils.vibrationLong);
            int icon;
            // Lollipop and later get the small-icon variant of the goal drawable.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon = R.drawable.ic_notification_goal_small;
            } else {
                icon = R.drawable.ic_notification_goal;
            }
            Notification builder = new NotificationCompat.Builder(this, "workout_reminder")
                    .setSmallIcon(icon)
                    .setContent(new RemoteViews(getPackageName(), R.layout.widget_notification_goal))
                    .setAutoCancel(true)
                    .setVibrate(WorkOutUtils.vibrationLong)
                    .setContentIntent(clickPendingIntent)
                    .build();
            // Id 2 differs from the step notification's id 1, so the two can be shown at once and
            // cancelStepNotification leaves this one alone.
            notificationManager.notify(2, builder);
            SampledEventLogger.logEvent(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", "\u663e\u793a\u8fbe\u6807", null);
        }

        lastSteps = steps;
        lastCalorie = calorie;

        // Checked after lastSteps and lastCalorie are stored, so a later re-enable can re-render
        // with current values.
        if (!StepUtils.isNotificationEnabled(this)) {
            cancelStepNotification();
            return;
        }
        if (checkKeepAlive) {
            return;
        }
        // Launch MainActivity when the user opens the notification
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        if (guidePendingIntent == null) {
            guidePendingIntent = PendingIntent.getBroadcast(this, 2, new Intent("evveto.runningapp.runningtracker.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION"), PendingIntent.FLAG_IMMUTABLE);
        }
        // Looks up an existing channel before creating one, so a channel that already exists is
        // reused instead of being created again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && stepCounterChannel == null) {
            stepCounterChannel = notificationManager.getNotificationChannel("step_counter_channel");
            if (stepCounterChannel == null) {
                stepCounterChannel = new NotificationChannel("step_counter_channel", getString(R.string.step_counter_channel), NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(stepCounterChannel);
            }
        }

        // CounterService.buildNotification may return null, and then nothing is posted.
        Notification notification = CounterService.buildNotification(this, "step_counter_channel", steps, StepUtils.getGoal(NotificationService.this), calorie, pendingIntent, guidePendingIntent);
        if (notification != null) {
            notificationManager.notify(1, notification);
        }
    }

    /**
     * Called for reminder clicks. It logs a fixed click label, then starts MainActivity in a new
     * task.
     */
    public static void openMainForReminder(Context context) {
        SampledEventLogger.logEvent(context, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", "\u70b9\u51fb\u63d0\u9192", null);

        Intent mainIntent2 = new Intent(context, MainActivity.class);
        mainIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StepUtils.startActivitySafely(context, mainIntent2);
    }

    /**
     * The action string is logged as the event label. Only the two labels passed by the goal and
     * new-record click branches add bundle_key_click_goal to the intent.
     */
    public static void openMainWithAction(Context context, String action) {
        SampledEventLogger.logEvent(context, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", action, null);

        Intent mainIntent2 = new Intent(context, MainActivity.class);
        if ("\u70b9\u51fb\u8fbe\u6807".equals(action) || "\u70b9\u51fb\u65b0\u7eaa\u5f55".equals(action)) {
            mainIntent2.putExtra("bundle_key_click_goal", true);
        }
        mainIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StepUtils.startActivitySafely(context, mainIntent2);
    }

    /**
     * needClickLog is false on the broadcast path, which closes system dialogs first to collapse
     * the notification shade, and true on the onStartCommand path. Stopping only stops the
     * counter. Starting also opens MainActivity and passes checkKeepAlive true, which updates
     * lastUpdateTime without reposting the step notification.
     */
    private void toggleStartPause(boolean needClickLog) {
        // Toggle start/pause when notification button clicked
        if (StepUtils.isCounterRunning(NotificationService.this)) {
            StepUtils.stopCounter(NotificationService.this);
        } else {
            if (!needClickLog) {
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
            StepUtils.startCounter(NotificationService.this);
            launchMainActivity();
            updateNotification(lastSteps, lastCalorie, true);
        }
    }

    /**
     * Returns true after stopping the service when keep-alive is disabled. isRunning is cleared
     * before stopSelf so onDestroy does not broadcast an unexpected close.
     */
    private boolean stopIfInactive() {
        if (!StepUtils.isAliveEnabled(NotificationService.this)) {
            isRunning = false;
            stopSelf();
            return true;
        }
        return false;
    }

    /**
     * Safe to call after onDestroy has nulled the manager. It cancels only the step notification,
     * id 1.
     */
    private void cancelStepNotification() {
        // Cancel notification
        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
    }

    private void launchMainActivity() {
        // Launch the MainActivity
        Intent intent = new Intent(NotificationService.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StepUtils.startActivitySafely(this, intent);
    }

    @Override
    final public void onBroadcastAction(Context context, String action, Intent intent) {
        // getExtras can be null, so only the STATUS branch, which needs the values, checks the
        // bundle.
        Bundle bundle = intent.getExtras();
        Log.d("MyNotificationService", "onReceive " + action);
        if ("evveto.runningapp.runningtracker.BROADCAST_STATUS".equals(action)) {
            if (bundle != null) {
                int steps = bundle.getInt("bundle_key_steps", 0);
                int seconds = bundle.getInt("bundle_key_seconds", 0);
                double calories = bundle.getDouble("bundle_key_calorie", 0);
                double nowSpeed = bundle.getDouble("bundle_key_now_speed", 0);
                StepUtils.steps = steps;
                StepUtils.seconds = seconds;
                StepUtils.calories = calories;
                // Status values go into StepUtils' static fields so other code can read the latest
                // counts without its own receiver.
                StepUtils.nowSpeed = nowSpeed;

                // -1 marks an absent training count. Any value of 0 or more means training data
                // came with this status, and the other training fields are read.
                int trainingSteps = bundle.getInt("bundle_key_training_steps", -1);
                if (trainingSteps >= 0) {
                    StepUtils.trainingSteps = trainingSteps;
                    StepUtils.trainingSeconds = bundle.getInt("bundle_key_training_seconds", 0);
                    StepUtils.trainingCalories = bundle.getDouble("bundle_key_training_calorie", 0);
                    StepUtils.hasTraining = true;
                } else {
                    StepUtils.hasTraining = false;
                }
                long today = DateUtils.today();
                boolean needUpdateRunningStatusTime = false;
                // A new day, or an empty record list on the same day, makes the sync below call
                // StepDataStore.init again instead of relying on updateToday's result.
                if (StepUtils.lastStatusDate != today) {
                    StepUtils.lastStatusDate = today;
                    needUpdateRunningStatusTime = true;
                } else {
                    int count = StepDataStore.getRecords().size();
                    if (count == 0) {
                        needUpdateRunningStatusTime = true;
                    }
                }
                // Throttle example: steps and calories unchanged, last update 300 ms ago gives a
                // skip, and 600 ms ago gives an update. Because checkKeepAlive is true here, the
                // update only refreshes the goal check and the stored values.
                if (steps != lastSteps || calories != lastCalorie || SystemClock.elapsedRealtime() > lastUpdateTime + 500L) {
                    updateNotification(steps, calories, true);
                }
                boolean isDateChanged = bundle.getBoolean("bundle_key_date_changed", false);
                if (isDateChanged) {
                    StepUtils.resetWeekRecordDates(context);
                }
                final boolean isDBChanged = bundle.getBoolean("bundle_key_db_changed", false);
                // The boolean result feeds the retry decision: on an ordinary same-day status, a
                // false result schedules a retry.
                boolean needUpdateTime = StepDataStore.getInstance().updateToday(context, steps, seconds, nowSpeed, calories, isDBChanged);

                // Message 200 retries the sync a second later
                if (((!isDateChanged && !needUpdateRunningStatusTime ? !needUpdateTime : !StepDataStore.getInstance().init(context, handler)) || isDBChanged)
                        && !handler.hasMessages(200)) {
                    // Schedules a retry when updateToday returned false on an ordinary status,
                    // when the init call made on a date change or new-day status returned false,
                    // or always when the database changed. The hasMessages check keeps at most one
                    // pending retry.
                    handler.sendEmptyMessageDelayed(200, 1000L);
                }
                Intent localBroadcast = new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
                localBroadcast.putExtra("bundle_key_db_changed", isDBChanged);
                LocalBroadcastManager.getInstance(context).sendBroadcast(localBroadcast);
            }
        } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_START_PAUSE".equals(action)) {
            // false selects the path that collapses the notification shade before starting.
            toggleStartPause(false);
        } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION".equals(action)) {
            // Collapses the notification shade so the settings screen is visible. Then it opens
            // SettingListActivity on its notification-settings action.
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            Intent intent2 = new Intent(this, SettingListActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("key_is_profile", false);
            intent2.setAction("ACTION_SHOW_NOTIFICATION");
            StepUtils.startActivitySafely(this, intent2);
        } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_UNEXPECTED_CLOSE".equals(action)) {
            Log.d("MyNotificationService", "startSensorListenerService");
            // Restart counting after an unexpected shutdown
            if (StepUtils.isAliveEnabled(NotificationService.this)) {
                // Restarts counting only if keep-alive is still enabled. This action is also what
                // onDestroy sends when the service dies while isRunning is true.
                StepUtils.startCounter(NotificationService.this);
            }
        } else if ("evveto.runningapp.runningtracker.BROADCAST_CONFIG".equals(action)) {
            // Configuration changed
            updateNotification(lastSteps, lastCalorie, false);
        } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_LANGUAGE_CHANGED".equals(action)) {
            // Language changed
            LocaleUtils.applyLocale(this);
        } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_CHECK_CLOSE_NOTIFY".equals(action)) {
            // Lets other components request a stop, which happens only if keep-alive has been
            // turned off.
            stopIfInactive();
        } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_CLICK_ALARM_TYPE1".equals(action)) {
            openMainFromNotification();
        } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_CLICK_ALARM_TYPE2".equals(action)) {
            openMainFromNotification();
        } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_CLICK_REMINDER".equals(action)) {
            openMainForReminder(this);
        } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_CLICK_GOAL".equals(action)) {
            openMainWithAction(this, "\u70b9\u51fb\u8fbe\u6807");
        } else if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_CLICK_NEW_RECORD".equals(action)) {
            openMainWithAction(this, "\u70b9\u51fb\u65b0\u7eaa\u5f55");
        }
    }

    @Override
    public void onMessage(Message message) {
        // Message 1000 re-sends the update-status local broadcast without the db_changed extra.
        // Message 200 is the sync retry.
        switch (message.what) {
            case 1000:
                Intent localBroadcast = new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
                LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcast);
                break;
            case 200: {
                // Retry the sync until it succeeds
                if (!StepDataStore.getInstance().init(this, handler)) {
                    handler.sendEmptyMessageDelayed(200, 1000L);
                }
            }
            break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound and is used only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        SampledEventLogger.updateForegroundCount(false, true);
        super.onCreate();
        // Created before the receivers are registered, because status broadcasts use the handler
        // for sync retries.
        handler = new WeakHandler<>(this);
        Log.d("MyNotificationService", "onCreate");
        LocaleUtils.applyLocale(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Register broadcast receivers
        broadcastReceiver = new ActBroadCastReceiver<>(this);
        IntentFilter intentFilter = new IntentFilter("evveto.runningapp.runningtracker.BROADCAST_STATUS");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_START_PAUSE");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_UNEXPECTED_CLOSE");
        intentFilter.addAction("evveto.runningapp.runningtracker.BROADCAST_CONFIG");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_LANGUAGE_CHANGED");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_CHECK_CLOSE_NOTIFY");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_CLICK_ALARM_TYPE1");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_CLICK_ALARM_TYPE2");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_CLICK_REMINDER");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_CLICK_GOAL");
        intentFilter.addAction("evveto.runningapp.runningtracker.ACTION_BROADCAST_CLICK_NEW_RECORD");
        // On Android 13 and later, RECEIVER_NOT_EXPORTED keeps other apps from sending these
        // actions. Older versions instead require senders to hold the package's dynamic-receiver
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            super.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            super.registerReceiver(broadcastReceiver, intentFilter,
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // The system-event receiver is registered only on Android O and later, so onDestroy
        // unregisters it only when the field is non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            workOutReceiver = new WorkOutReceiver();
            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter2.addAction(Intent.ACTION_BATTERY_LOW);
            intentFilter2.addAction(Intent.ACTION_BATTERY_OKAY);
            intentFilter2.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter2.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter2.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter2.addAction(Intent.ACTION_POWER_DISCONNECTED);
            super.registerReceiver(workOutReceiver, intentFilter2);
        }
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending 200 retries so none run against a destroyed service.
        handler.removeCallbacksAndMessages(null);
        Log.d("MyNotificationService", "onDestroy");

        if (broadcastReceiver != null) {
            super.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        if (workOutReceiver != null) {
            super.unregisterReceiver(workOutReceiver);
            workOutReceiver = null;
        }

        cancelStepNotification();
        notificationManager = null;
        // Still true here only when the service was destroyed without going through
        // stopIfInactive.
        if (isRunning) {
            sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_BROADCAST_UNEXPECTED_CLOSE"));
        }
        SampledEventLogger.updateForegroundCount(false, false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass result is returned unchanged on every path.
        int result = super.onStartCommand(intent, flags, startId);

        if (!isRunning) {
            return result;
        }

        Log.d("MyNotificationService", "onStartCommand");
        if (intent != null) {
            // Update notification with new step data
            if (intent.hasExtra("bundle_key_steps") && intent.hasExtra("bundle_key_calorie")) {
                int steps = intent.getIntExtra("bundle_key_steps", 0);
                double calorie = intent.getDoubleExtra("bundle_key_calorie", 0);
                Boolean checkKeepAlive = Boolean.FALSE;
                if (intent.hasExtra("bundle_key_counter_is_quit")) {
                    // The extra is inverted: a counter that has not quit gives checkKeepAlive
                    // true. A missing extra leaves it false, which forces a full re-render.
                    checkKeepAlive = !intent.getBooleanExtra("bundle_key_counter_is_quit", true);
                }
                // !checkKeepAlive bypasses the throttle, so a quit counter or a missing flag
                // always reaches updateNotification.
                if (steps != lastSteps || calorie != lastCalorie || SystemClock.elapsedRealtime() > lastUpdateTime + 500L || !checkKeepAlive) {
                    updateNotification(steps, calorie, checkKeepAlive);
                }
            } else // not an update of the step data
            {
                if ("evveto.runningapp.runningtracker.ACTION_BROADCAST_START_PAUSE".equals(intent.getAction())) {
                    // Refreshes the status and copies it into lastSteps and lastCalorie, so the
                    // toggle's notification update uses current values.
                    StepUtils.refreshStatus(this);
                    lastSteps = StepUtils.steps;
                    lastCalorie = StepUtils.calories;
                    toggleStartPause(true);
                }
            }
        }
        // keepAlive is checked on every start command; unless it is set, each start re-checks
        // whether keep-alive is still enabled.
        if (!keepAlive) {
            stopIfInactive();
        }
        return result;
    }
}
