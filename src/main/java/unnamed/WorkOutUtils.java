/*
 * Provides static helpers for a workout and step-tracking app. Settings are read and written
 * through getPrefs, which wraps one "config" preferences file. Workout records for one level are
 * held in a cache guarded by cacheLock: loadWorkouts fills it, saveWorkout persists a record and
 * drops the cache, and both saving and demo generation send a local update broadcast so listeners
 * can reload. Other helpers post reminder and report notifications, or build ongoing and done
 * notifications for callers to post, on channels created once and kept in static fields. Other
 * parts find installed music players and send them media keys, compose spoken workout summaries
 * for TtsManager, and parse exercise definitions from asset JSON.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zj.lib.guidetips.ExercisesUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.ContainerActivity;
import evveto.runningapp.runningtracker.activity.MainActivity;

/**
 * Holds no instance state; every field and method is static, so the cache, channel and preference
 * fields are shared by all callers in the process.
 */
public final class WorkOutUtils {
    /**
     * Zero-length array used only as the monitor for the second check in loadWorkouts; its
     * contents are never read.
     */
    private static final byte[] cacheLock = new byte[0];
    /**
     * Workouts for the level in cacheKey, or null when not loaded yet or dropped by saveWorkout.
     * loadWorkouts hands out this same list rather than a copy, so a caller that changes records,
     * as refreshWorkouts does, changes the cache for everyone.
     */
    private static ArrayList<WorkoutRecord> cachedWorkouts = null;
    /**
     * Level whose records sit in cachedWorkouts; it starts at 0, and together with the null check
     * the first call for any level reads storage.
     */
    private static int cacheKey;

    public static final int[] defaultSizes = {12, 8, 12};

    /**
     * Android vibration patterns alternate off and on durations in milliseconds, starting with an
     * off delay: vibrationShort buzzes once for 500 ms, vibrationLong buzzes 500 ms, pauses 1000
     * ms and buzzes 500 ms again.
     */
    public static final long[] vibrationShort = {0, 500};
    public static final long[] vibrationLong = {0, 500, 1000, 500};

    /**
     * Channel objects are kept after the ensure methods create them on API 26 and up; on older
     * devices they stay null and each ensure call does nothing.
     */
    public static NotificationChannel stepNotifyChannel = null;
    public static NotificationChannel reminderChannel = null;
    public static NotificationChannel debugChannel = null;
    // Set once the user declined the GPS prompt of a run, so no further GPS prompts appear.
    public static boolean debugFlag = false;

    public static boolean needRefresh = false;
    public static boolean needUpdate = false;

    public static boolean isEnabled() { return true; }

    /**
     * Builds the GPS-off dialog through ConfirmDialogBuilder: the positive button tries to open
     * the system location settings, the negative button hands control to onContinue, and
     * cancellation goes to onCancel. The built dialog is returned so the caller can keep or
     * dismiss it.
     */
    public static ConfirmDialog showGpsDialog(final FragmentActivity activity, final DialogInterface.OnClickListener onContinue,
                                        final DialogInterface.OnCancelListener onCancel) {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity);
        builder.title = activity.getString(R.string.gps_is_off);
        builder.message = activity.getString(R.string.active_gps_content);
        builder.positiveText = activity.getString(R.string.btn_activate);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The context comes from the dialog that was clicked, which the cast assumes is a
                // ConfirmDialog, rather than from the captured activity.
                Context context = ((ConfirmDialog) dialogInterface).getContext();
                try {
                    // Starting the settings screen can fail where no activity handles it; any
                    // exception turns into a short toast instead of a crash.
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } catch (Exception e) {
                    Toast.makeText(context, "Can't start gps settings", Toast.LENGTH_SHORT).show();
                }
            }
        };
        builder.negativeText = activity.getString(R.string.btn_continue);
        builder.negativeListener = onContinue;
        builder.cancelListener = onCancel;
        builder.cancelable = false;
        builder.dismissOnBack = true;
        return builder.build(activity);
    }

    /**
     * Resolves the stored level first, so after a level change the cache is reloaded for the new
     * level on this call.
     */
    public static List<WorkoutRecord> getWorkouts(Context context) {
        return loadWorkouts(context, getWorkoutLevel(context));
    }

    /**
     * Marks the cached workouts as not completed at once, then clears the stored level on a
     * background thread and sends ACTION_LOCAL_BROADCAST_WORKOUT_RESET. Until that thread runs,
     * storage still holds the old records.
     */
    public static void refreshWorkouts(Context context) {
        // The level is read once and captured, so the background clear targets the same level
        // whose cached records were just marked, even if the stored level changes meanwhile.
        final int level = getWorkoutLevel(context);
        List<WorkoutRecord> workouts = loadWorkouts(context, level);
        for (WorkoutRecord workout : workouts) {
            workout.saved = false;
        }
        // Only a weak reference to the application context is captured; if it is gone when the
        // thread runs, neither the clear nor the broadcast happens.
        final WeakReference<Context> ref = new WeakReference<>(context.getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = ref.get();
                if (context == null) {
                    return;
                }
                WorkoutRepository.clearLevel(context, level);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WORKOUT_RESET"));
            }
        }).start();
    }

    /**
     * Valid levels are 1 to 3; a missing or out-of-range stored value falls back to 2, so a stored
     * 0 or 5 both read as 2.
     */
    public static int getWorkoutLevel(Context context) {
        int level = getPrefs(context).getInt("workout_level", 2);
        if (level <= 0 || level > 3) {
            level = 2;
        }
        return level;
    }

    /**
     * Applies the same 1 to 3 rule before writing, so an invalid argument is stored as 2 rather
     * than rejected, and the stored value is what gets reported to SampledEventLogger.
     */
    public static void saveWorkoutLevel(Context context, int level) {
        SharedPreferences prefs = getPrefs(context);
        if (level <= 0 || level > 3) {
            level = 2;
        }
        prefs.edit().putInt("workout_level", level).apply();
        SampledEventLogger.logEvent(context, "用户统计", "难度选择", String.valueOf(level), null);
    }

    public static void clear() {
    }

    /**
     * Volume is kept as a percentage with default 100 and clamped on read, so a stored value
     * outside 0 to 100 never reaches callers.
     */
    public static int getVolume(Context context) {

        return clampPercent(getPrefs(context).getInt("workout_volume", 100));
    }

    /**
     * Clamps first and writes only when the clamped value differs from what is stored; passing 150
     * becomes 100, and nothing is written if 100 is already stored.
     */
    public static void setVolume(final Context context, int volume) {

        final SharedPreferences prefs = getPrefs(context);
        volume = clampPercent(volume);
        final int volumeValue = volume;
        if (prefs.getInt("workout_volume", 100) != volumeValue) {
            prefs.edit().putInt("workout_volume", volumeValue).apply();
        }
    }

    public static boolean isTreadmill(Context context) {
        return getPrefs(context).getBoolean("workout_treadmill", false);
    }

    /**
     * Creates a high-importance channel with the given vibration pattern and the default
     * notification sound, only on API 26 and up and only when the passed channel is null. Callers
     * store the return value back into their static field, which is what lets later calls skip
     * creation; when the manager is missing, the null channel comes back unchanged.
     */
    private static NotificationChannel ensureAlarmChannel(Context context, NotificationChannel channel, String channelId, long[] vibrationPattern) {
        if (Build.VERSION.SDK_INT >= 26 && channel == null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                channel = new NotificationChannel(channelId,
                        context.getString(R.string.step_alarm_channel),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setVibrationPattern(vibrationPattern);
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                channel.setSound(alarmSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        }
        return channel;
    }

    /**
     * Posts at most one reminder per day: when the last walk date equals today it returns before
     * building anything. Otherwise it shows the custom reminder layout, which opens MainActivity
     * when tapped. Notification id 11 is shared with cancelReminderNotification, so a newer
     * reminder replaces the old one and that method removes it.
     */
    public static void showReminderNotification(Context context) {

        if (DateUtils.today() == DateHelper.getLastWalkDate(context)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The channel must exist before notify on API 26 and up; its id matches the one the
            // builder is created with on the next lines.
            reminderChannel = ensureAlarmChannel(context, reminderChannel, "workout_reminder_step", vibrationShort);
            long[] vibrationPattern = vibrationShort;
            final String channelId = "workout_reminder_step";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            int icon = getNotificationIcon();
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setPackage("evveto.runningapp.runningtracker");
            String content = context.getString(R.string.start_workout, context.getString(R.string.app_name));
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.widget_notification_reminder);
            contentView.setTextViewText(R.id.tv_description, content);
            // Request code 12 keeps this PendingIntent apart from the report's 13 and the done
            // notification's 14; with FLAG_UPDATE_CURRENT a repeat call reuses and refreshes the
            // same one.
            int requestCode = 12;
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    requestCode, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Priority 2 is NotificationCompat.PRIORITY_MAX; together with setVibrate it governs
            // alerting on devices below API 26, where channels do not exist.
            Notification notification = builder.setSmallIcon(icon).setCustomContentView(contentView).setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setAutoCancel(true).setVibrate(vibrationPattern).setPriority(2).build();
            int id = 11;
            notificationManager.notify(id, notification);
        }
    }

    /**
     * Removes the reminder posted under id 11; does nothing when no such notification is showing.
     */
    public static void cancelReminderNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            int id = 11;
            notificationManager.cancel(id);
        }
    }

    /**
     * Shows yesterday's step total, but only when StepUtils.isAliveEnabled is true and
     * ExcludedDeviceChecker reports state 0. It shares the reminder channel but uses its own
     * notification id and request code 13, so it can appear alongside a reminder. Tapping opens
     * MainActivity with key_from_reminder set to true.
     */
    public static void showDailyReport(Context context) {
        if (!StepUtils.isAliveEnabled(context)) {
            return;
        }
        int excludedState = ExcludedDeviceChecker.getExcludedState(context);
        if (excludedState != 0) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            reminderChannel = ensureAlarmChannel(context, reminderChannel, "workout_reminder_step", vibrationShort);
            long[] vibrationPattern = vibrationShort;
            final String channelId = "workout_reminder_step";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            int icon = getNotificationIcon();
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setPackage("evveto.runningapp.runningtracker");
            mainIntent.putExtra("key_from_reminder", true);
            // The calendar is moved back one day and turned into the day key LogStore uses; a
            // missing record counts as 0 steps rather than hiding the notification.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -1);
            long key = DateUtils.toDayKey(cal);
            ActivityLog log = LogStore.getRecord(context, key);
            int stepCount = log != null ? log.totalSteps : 0;
            // Locale from resolveLocale, so label and step count are joined with a locale in which
            // Burmese is replaced by English.
            Locale locale = resolveLocale(null);
            String steps = context.getString(R.string.yesterday_steps);
            String formatted = StepUtils.formatCount(context, (double) stepCount);
            String content = String.format(locale, "%s %s", steps, formatted);
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.widget_notification_daily_report);
            contentView.setTextViewText(R.id.tv_description, context.getString(R.string.check_report));
            contentView.setTextViewText(R.id.tv_title, content);
            int requestCode = 13;
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    requestCode, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification = builder.setSmallIcon(icon).setContentIntent(contentIntent).setContent(contentView).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setAutoCancel(true)
                    .setPriority(2).setVibrate(vibrationPattern).build();
            int id = 13;
            notificationManager.notify(id, notification);
        }
    }

    /**
     * Writes status 1 only when getIntSafe returns 0, so any non-zero status already stored is
     * never overwritten.
     */
    public static void initGuideStatus(Context context) {
        final int key = StepUtils.getIntSafe(context, "key_guide_status");
        boolean hasSeenGuide = key != 0;
        if (!hasSeenGuide) {
            StepUtils.putIntSafe(context, "key_guide_status", 1);
        }
    }

    /**
     * True only when this app's package is among the enabled notification listener packages; a
     * null set counts as not enabled.
     */
    public static boolean isNotificationListenerEnabled(Context context) {

        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        return packageNames != null && packageNames.contains(context.getPackageName());
    }

    /**
     * Picks resolvePackageName, then the activity's package, then the service's, each only while
     * the result so far is empty. Returns null only for a null info; otherwise it returns at least
     * an empty string, which lets the query methods call equals on it directly.
     */
    public static String getResolvePackageName(ResolveInfo info) {
        if (info == null) {
            return null;
        }
        String packageName = info.resolvePackageName;
        if (TextUtils.isEmpty(packageName)) {
            if (info.activityInfo != null) {
                packageName = info.activityInfo.packageName;
            }
        }

        if (TextUtils.isEmpty(packageName)) {
            if (info.serviceInfo != null) {
                packageName = info.serviceInfo.packageName;
            }
        }
        if (packageName == null) {
            packageName = "";
        }
        return packageName;
    }

    /**
     * Lists ACTION_MEDIA_BUTTON receivers, for one package or all. When limitTo is given, a
     * receiver survives only if an entry in limitTo has the same package, and that entry is
     * removed from limitTo, so each entry keeps at most one receiver and the caller's list is
     * consumed. Example: limitTo holds packages A and B, receivers are A, A and C; the first A is
     * kept and removes A from limitTo, the second A and C are dropped, and B stays in limitTo.
     */
    public static List<ResolveInfo> queryMediaButtonReceivers(PackageManager packageManager, String packageName, List<ResolveInfo> limitTo) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // A null or empty package leaves the intent open, so receivers from every app are queried.
        if (!TextUtils.isEmpty(packageName)) {

            intent.setPackage(packageName);
        }
        List<ResolveInfo> infosInSystem = new ArrayList<>();
        List<ResolveInfo> queryPlayers = packageManager.queryBroadcastReceivers(intent, 0);
        if (queryPlayers != null) {
            infosInSystem.addAll(queryPlayers);
        }

        if (limitTo != null) {
            Iterator<ResolveInfo> iterator = infosInSystem.iterator();
            while (iterator.hasNext()) {
                ResolveInfo receiver = iterator.next();
                String receiverPackageName = getResolvePackageName(receiver);
                boolean found = false;

                // Removing the match mutates the caller's list; in queryMusicPlayers this means a
                // package matched here can no longer match a media browser service in the next
                // query.
                Iterator<ResolveInfo> iteratorScan = limitTo.iterator();
                while (iteratorScan.hasNext()) {
                    ResolveInfo scan = iteratorScan.next();
                    if (getResolvePackageName(scan).equals(receiverPackageName)) {
                        iteratorScan.remove();
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    iterator.remove();
                }
            }
        }

        return infosInSystem;
    }

    /**
     * Applies the same package filter and the same consumption of limitTo as
     * queryMediaButtonReceivers, but to services handling the MediaBrowserService action.
     */
    public static List<ResolveInfo> queryMediaBrowserServices(PackageManager packageManager, String packageName, List<ResolveInfo> limitTo) {
        Intent intent = new Intent("android.media.browse.MediaBrowserService");
        if (!TextUtils.isEmpty(packageName)) {

            intent.setPackage(packageName);
        }
        List<ResolveInfo> infosInSystem = new ArrayList<>();
        List<ResolveInfo> queryPlayers = packageManager.queryIntentServices(intent, 0);
        if (queryPlayers != null) {
            infosInSystem.addAll(queryPlayers);
        }

        if (limitTo != null) {
            Iterator<ResolveInfo> iterator = infosInSystem.iterator();
            while (iterator.hasNext()) {
                ResolveInfo receiver = iterator.next();
                String receiverPackageName = getResolvePackageName(receiver);
                boolean found = false;

                Iterator<ResolveInfo> iteratorScan = limitTo.iterator();
                while (iteratorScan.hasNext()) {
                    ResolveInfo scan = iteratorScan.next();
                    if (getResolvePackageName(scan).equals(receiverPackageName)) {
                        iteratorScan.remove();
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    iterator.remove();
                }
            }
        }

        return infosInSystem;
    }

    /**
     * Gathers candidate players in this order: launchable APP_MUSIC activities, then media-button
     * receivers and media browser services whose package also has an activity that views external
     * audio. The view results only act as the limitTo filter and are never added themselves.
     * Finally only the first entry for each package is kept.
     */
    public static List<ResolveInfo> queryMusicPlayers(Context context, String playerPackageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MUSIC);
        if (!TextUtils.isEmpty(playerPackageName)) {

            intent.setPackage(playerPackageName);
        }
        List<ResolveInfo> appMusicList = new ArrayList<>();
        List<ResolveInfo> infosMusic = packageManager.queryIntentActivities(intent, 0);
        if (infosMusic != null) {
            appMusicList.addAll(infosMusic);
        }

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/*");
        if (!TextUtils.isEmpty(playerPackageName)) {

            viewIntent.setPackage(playerPackageName);
        }
        List<ResolveInfo> viewMusicList = new ArrayList<>();
        List<ResolveInfo> infosView = packageManager.queryIntentActivities(viewIntent, 0);
        if (infosView != null) {
            viewMusicList.addAll(infosView);
        }

        appMusicList.addAll(queryMediaButtonReceivers(packageManager, playerPackageName, viewMusicList));
        appMusicList.addAll(queryMediaBrowserServices(packageManager, playerPackageName, viewMusicList));

        // drop duplicate entries of the same package
        Iterator<ResolveInfo> iterator = appMusicList.iterator();
        // Because APP_MUSIC activities come first, they win over a receiver or service from the
        // same package; entries that resolve to no package share the empty-string key, so only one
        // of them survives.
        Set<String> appSet = new HashSet<>();
        while (iterator.hasNext()) {
            ResolveInfo ri = iterator.next();
            String packageName = getResolvePackageName(ri);
            if (appSet.contains(packageName)) {
                iterator.remove();
            } else {
                appSet.add(packageName);
            }
        }

        return appMusicList;
    }

    /**
     * An empty string means no player has been chosen.
     */
    public static String getMusicPlayer(Context context) {
        return getPrefs(context).getString("workout_music_player", "");
    }

    /**
     * With a non-empty package the queries are limited to that package, so this tells whether the
     * chosen player still resolves; with an empty one it tells whether any player exists at all.
     */
    public static boolean hasMusicPlayers(Context context, String playerPackageName) {
        List<ResolveInfo> players = queryMusicPlayers(context, playerPackageName);
        return players.size() > 0;
    }

    /**
     * Returns ic_no_player when no player is chosen or the chosen package no longer resolves.
     * Otherwise it returns the icon of the first entry, which is an APP_MUSIC activity whenever
     * the package has one.
     */
    public static Drawable getMusicPlayerIcon(Context context) {
        String playerPackageName = getMusicPlayer(context);
        if (playerPackageName.length() == 0) {

            return ContextCompat.getDrawable(context, R.drawable.ic_no_player);
        }
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> players = queryMusicPlayers(context, playerPackageName);
        if (players.size() == 0) {

            return ContextCompat.getDrawable(context, R.drawable.ic_no_player);
        }
        ResolveInfo info = players.get(0);
        return info.loadIcon(packageManager);
    }

    /**
     * Simulates one button press as a down event followed by an up event, each sent as its own
     * ordered broadcast. Both events use one uptime stamp for down and event time; with a null
     * package any media-button receiver may get them.
     */
    public static void sendMediaKey(Context context, int keycode, String packageName) {
        long eventTime = SystemClock.uptimeMillis();
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keycode, 0);
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        if (packageName != null) {

            downIntent.setPackage(packageName);
        }
        context.sendOrderedBroadcast(downIntent, null);
        KeyEvent upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keycode, 0);
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
        if (packageName != null) {

            upIntent.setPackage(packageName);
        }
        context.sendOrderedBroadcast(upIntent, null);
    }

    /**
     * Only when mediaButton is 12289 is nowPlaying mapped: 0 gives -1, -1 gives 1 and any other
     * value gives 0. Every other mediaButton gives 0.
     */
    public static int mediaButtonState(int mediaButton, int nowPlaying) {
        if (mediaButton == 12289) {
            switch (nowPlaying) {
                case 0:

                    return -1;
                case -1:

                    return 1;
                default:
                    return 0;
            }
        }
        return 0;
    }

    /**
     * Launches the saved player; getLaunchIntentForPackage returns null for a package without a
     * launch activity, and any exception on this path opens the player selection dialog instead.
     */
    public static void openMusicPlayer(Context context) {
        try {
            String playerPackageName = getMusicPlayer(context);
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(playerPackageName);
            context.startActivity(intent);
        } catch (Exception e) {
            showMusicSelectDialog(context);
        }
    }

    /**
     * Writes and broadcasts ACTION_LOCAL_BROADCAST_UPDATE_MUSIC only when the package really
     * changes. A null argument never equals the stored string, and putString with null removes the
     * key, so later reads fall back to the empty default.
     */
    public static void setMusicPlayer(final Context context, String playerPackageName) {
        final SharedPreferences prefs = getPrefs(context);
        String oldPlayerPackageName = prefs.getString("workout_music_player", "");
        if (!oldPlayerPackageName.equals(playerPackageName)) {

            prefs.edit().putString("workout_music_player", playerPackageName).apply();
            final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
            final Intent intent = new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC");
            bm.sendBroadcast(intent);
        }
    }

    /**
     * Builds one sentence from time, distance, calories and pace using TipProvider templates and
     * speaks it once. Each part is included only when its audio feedback flag is on: index 2 is
     * time, 0 distance, 1 calories and 3 pace. Distance and pace are left out on a treadmill,
     * distance also when it prints as "0", and pace when it comes out as 0.
     */
    public static void appendWorkoutSummary(Context context, final int paceStyle, final int second, final float meter,
                                            final float cal, StringBuilder logBuilder) {
        String timeStr, distanceStr, calStr, paceStr;
        // Meters become kilometers and, for any non-zero paceStyle, miles via 0.62137; 5000 m
        // gives 5.0 km or about 3.107 miles.
        float distance = meter / 1000f;
        String distanceUnit = context.getString(R.string.kilometers);
        String paceUnit = context.getString(R.string.unit_kilometer);
        if (paceStyle != 0) {
            distanceUnit = context.getString(R.string.miles);
            paceUnit = context.getString(R.string.unit_miles);
            distance *= 0.62137f;
        }
        boolean outdoor = !isTreadmill(context);

        timeStr = TipProvider.getTip(context, -1, 13);
        // Seconds split into whole minutes and the rest, so 125 s fills the template with "2" and
        // "5".
        timeStr = String.format(timeStr, String.valueOf(second / 60), String.valueOf(second % 60));

        distanceStr = TipProvider.getTip(context, -1, 15);
        int scale;
        // Very short distances keep two decimals, so 0.03 km is not rounded down to 0.0 and
        // dropped; everything else keeps one.
        if (distance < 0.05f) {
            scale = 2;
        } else {
            scale = 1;
        }
        // HALF_UP rounding through BigDecimal, after which whole values print without decimals:
        // 3.04 km rounds to 3.0 and prints "3", while 3.06 rounds to 3.1.
        distance = new BigDecimal((double) distance).setScale(scale, RoundingMode.HALF_UP).floatValue();
        String distanceValue;
        if (distance == (int) distance) {
            distanceValue = String.format(resolveLocale(null), "%d", (int) distance);
        } else if (scale == 1) {
            distanceValue = String.format(resolveLocale(null), "%.1f", distance);
        } else {
            distanceValue = String.format(resolveLocale(null), "%.2f", distance);
        }
        distanceStr = String.format(distanceStr, distanceValue, distanceUnit);

        paceStr = TipProvider.getTip(context, -1, 16);
        // Pace is seconds per kilometer or mile: 5000 m in 1500 s is about 3.333 m/s, giving 300 s
        // per km, spoken as "5" and "0". A zero time or distance, or a pace of 6000 s or more,
        // ends up as 0 and leaves the pace part out.
        int pace = (int) paceFor(meter / second, paceStyle);
        paceStr = String.format(paceStr, String.valueOf(pace / 60), String.valueOf(pace % 60), String.valueOf(paceUnit));

        calStr = TipProvider.getTip(context, -1, 14);
        // Calories are rounded to the nearest whole number before going into the template.
        calStr = String.format(calStr, String.valueOf(Math.round(cal)));

        StringBuilder sb = new StringBuilder();

        // Each feedback flag defaults to true when never set, so with fresh settings all four
        // parts are considered.
        if (isAudioFeedback(context, 2)) {
            sb.append(timeStr).append(". ");
        }
        if (outdoor && isAudioFeedback(context, 0) && !"0".equals(distanceValue)) {
            sb.append(distanceStr).append(". ");
        }

        if (isAudioFeedback(context, 1)) {
            sb.append(calStr).append(". ");
        }
        if (outdoor && isAudioFeedback(context, 3) && pace != 0) {
            sb.append(paceStr).append(". ");
        }
        // Nothing is spoken when every part was switched off or dropped.
        if (sb.length() > 0) {
            speak(context, sb.toString(), false, logBuilder);
        }
    }

    /**
     * Scrambles text for the log. Characters at even indices 0, 2, 4 and so on are XORed with the
     * key characters in turn, and a result of 0 keeps the original character. For "abcde" only
     * indices 0 and 2 change, using key characters 0 and 1, while index 4 is left as is. The chars
     * are then turned into bytes with the platform default charset and Base64 encoded;
     * Base64.DEFAULT output ends with a line break.
     */
    private static String xorEncodeBase64(String text) {
        char[] data = text.toCharArray();
        int len = data.length / 2;
        String key = "TxtLog";
        int l = key.length();
        char[] keyChar = key.toCharArray();
        int keyIndex, newChar;
        for (int i = 0; i < len; i++) {
            keyIndex = i % l;
            newChar = data[i * 2] ^ keyChar[keyIndex];
            if (newChar != 0x0000) {
                data[i * 2] = (char) newChar;
            }
        }
        return Base64.encodeToString((new String(data)).getBytes(), Base64.DEFAULT);
    }

    /**
     * Always goes through the speakOnce path, because allowNotify is passed as false.
     */
    public static void speak(final Context context, final String text, final boolean waitForCompletion,
            StringBuilder logBuilder) {
        speakAndNotify(context, text, waitForCompletion, false, logBuilder);
    }

    /**
     * When FeatureFlags.debugEnabled and AppConfig's enabled flag are both set, the text is also
     * toasted and posted in a debug notification under fixed id 100, so each new text replaces the
     * previous one. The text is then logged if logBuilder is given, LocaleUtils.applyLocale runs,
     * and speech goes to TtsManager.speak when allowNotify is true, otherwise to speakOnce.
     */
    public static void speakAndNotify(Context context, String text, boolean waitForCompletion,
            boolean allowNotify, StringBuilder logBuilder) {
        if (FeatureFlags.debugEnabled && AppConfig.getInstance().enabled) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                final int DEBUG_AUDIO_NOTIFY_ID = 100;
                final String CHANNEL_DEBUG_AUDIO = "workout_debug";
                // The debug channel is created through ensureStepNotifyChannel, so on API 26 and
                // up it has no sound and no vibration.
                debugChannel = ensureStepNotifyChannel(context, debugChannel, CHANNEL_DEBUG_AUDIO);
                int smallIconId = getNotificationIcon();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_DEBUG_AUDIO);
                builder.setSmallIcon(smallIconId);
                builder.setContentText(text);
                nm.notify(DEBUG_AUDIO_NOTIFY_ID, builder.build());
            }
        }
        if (logBuilder != null) {
            // Each entry reads "C: " with 1 or 0 for waitForCompletion, then " T: EC" followed by
            // the scrambled text, with no separator added before the next entry.
            logBuilder.append("C: ").append(waitForCompletion ? 1 : 0);
            logBuilder.append(" T: EC").append(xorEncodeBase64(text));
        }

        LocaleUtils.applyLocale(context);
        if (allowNotify) {
            TtsManager.getInstance();
            TtsManager.speak(context, text, waitForCompletion);
        } else {
            TtsManager.getInstance();
            TtsManager.speakOnce(context, text, waitForCompletion);
        }
    }

    /**
     * One boolean key per index, "workout_audio_feedback" followed by the index, each defaulting
     * to true; appendWorkoutSummary reads indices 0 to 3.
     */
    public static boolean isAudioFeedback(Context context, int index) {
        return getPrefs(context).getBoolean("workout_audio_feedback" + index, true);
    }

    public static void setAudioFeedback(Context context, int index, boolean enabled) {
        getPrefs(context).edit().putBoolean("workout_audio_feedback" + index, enabled).apply();
    }

    /**
     * Auto pause is off until setAutoPause stores true.
     */
    public static boolean isAutoPause(Context context) {
        return getPrefs(context).getBoolean("workout_auto_pause", false);
    }

    public static void setAutoPause(Context context, boolean autoPause) {
        getPrefs(context).edit().putBoolean("workout_auto_pause", autoPause).apply();
    }

    /**
     * Accepts 0 to 30 inclusive, so 0 passes; a missing or out-of-range stored value reads as 10.
     */
    public static int getVoiceTimeInterval(Context context) {
        int interval = getPrefs(context).getInt("workout_voice_time_interval", 10);
        if (interval < 0 || interval > 30) {
            interval = 10;
        }
        return interval;
    }

    /**
     * Out-of-range input is stored as 10 rather than clamped, so 45 becomes 10, not 30.
     */
    public static void setVoiceTimeInterval(Context context, int interval) {
        SharedPreferences prefs = getPrefs(context);
        if (interval < 0 || interval > 30) {
            interval = 10;
        }
        prefs.edit().putInt("workout_voice_time_interval", interval).apply();
    }

    /**
     * Accepts 0 to 10 inclusive; a missing or out-of-range stored value reads as 1.
     */
    public static int getVoiceDistanceInterval(Context context) {
        int interval = getPrefs(context).getInt("workout_voice_distance_interval", 1);
        if (interval < 0 || interval > 10) {
            interval = 1;
        }
        return interval;

    }

    /**
     * Out-of-range input is stored as 1, so -1 and 11 both become 1.
     */
    public static void setVoiceDistanceInterval(Context context, int interval) {
        SharedPreferences prefs = getPrefs(context);
        if (interval < 0 || interval > 10) {
            interval = 1;
        }
        prefs.edit().putInt("workout_voice_distance_interval", interval).apply();
    }

    /**
     * Pausing on calls is on until setPauseWhenCall stores false.
     */
    public static boolean isPauseWhenCall(Context context) {
        return getPrefs(context).getBoolean("workout_pause_when_call", true);
    }

    public static void setPauseWhenCall(final Context context, boolean pause) {
        getPrefs(context).edit().putBoolean("workout_pause_when_call", pause).apply();
    }

    /**
     * Getter and setter in one: a null argument only returns the stored flag, which defaults to
     * false. A non-null argument is written only when it differs from the stored flag and is then
     * returned as given.
     */
    public static boolean keyMapClicked(final Context context, final Boolean clicked) {
        final SharedPreferences prefs = getPrefs(context);
        final boolean mapClicked = prefs.getBoolean("key_map_clicked", false);
        if (clicked == null) {

            return mapClicked;
        }

        if (mapClicked != clicked.booleanValue()) {
            prefs.edit().putBoolean("key_map_clicked", clicked).apply();
        }
        return clicked;
    }

    /**
     * Same getter and setter pattern as keyMapClicked, for the keep-track-done flag.
     */
    public static boolean keepTrackDone(final Context context, final Boolean keep) {
        final SharedPreferences prefs = getPrefs(context);
        final boolean keepMark = prefs.getBoolean("workout_keep_track_done", false);
        if (keep == null) {

            return keepMark;
        }

        if (keepMark != keep.booleanValue()) {
            prefs.edit().putBoolean("workout_keep_track_done", keep).apply();
        }
        return keep;
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    /**
     * Cancels whatever is showing under notification id 10.
     */
    public static void cancelWorkoutNotification(Context context) {
        cancelNotification(context, 10);
    }

    /**
     * Counts set bits by clearing the lowest one on each pass with mask & (mask - 1); 0b1011 takes
     * three passes and returns 3. The loop only runs while mask is positive, so 0 and any mask
     * with the sign bit set return 0.
     */
    public static int bitCount(int mask) {
        int count = 0;

        while (mask > 0) {

            mask &= mask - 1;
            count++;
        }
        return count;
    }

    private static WeakReference<SharedPreferences> prefsRef = null;

    /**
     * Weak reference, so the wrapper can be collected when nothing else holds it; getPrefs then
     * rebuilds it from the same file.
     */
    private static WeakReference<TimestampedPreferences> prefsWrapperRef = null;

    /**
     * Returns the live wrapper or builds a new TimestampedPreferences over "config". On API 24 and
     * up it switches to device-protected storage, which the platform makes readable before the
     * user unlocks, after first moving any "config" file out of credential storage. A failed move
     * is only logged, and reads continue from the device-protected file. The move is attempted
     * each time the wrapper has to be rebuilt.
     */
    private static SharedPreferences getPrefs(Context context) {
        TimestampedPreferences prefs = prefsWrapperRef == null ? null : prefsWrapperRef.get();

        if (prefs == null) {
            if (Build.VERSION.SDK_INT >= 24 && !context.isDeviceProtectedStorage()) {
                final Context app = context.createDeviceProtectedStorageContext();
                if (!app.moveSharedPreferencesFrom(context, "config")) {
                    Log.w("WorkOutUtils", "Failed to migrate shared preferences.");
                }
                context = app;
            }

            final SharedPreferences prefs2 = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            prefs = new TimestampedPreferences(prefs2);
            prefsWrapperRef = new WeakReference<>(prefs);
        }
        return prefs;
    }

    /**
     * Limits a value to 0..100: -5 gives 0, 250 gives 100 and 40 stays 40.
     */
    private static int clampPercent(int value) {
        if (value > 100) {
            return 100;
        }
        if (value < 0) {
            return 0;
        }
        return value;
    }

    /**
     * Sends the "year-week-dayOfWeek" key from workoutKey as the event label, with group as the
     * extra value; a null record sends an empty label.
     */
    public static void logWorkout(Context context, WorkoutRecord record, String group) {
        SampledEventLogger.logEventDefault(context, "运动统计", workoutKey(record), group);
    }

    /**
     * Returns TrackRecorder's current config when its year, week, dayOfWeek and startTime match
     * level, type, repeat and id, which avoids a storage read for the current record. Otherwise it
     * looks the record up by id alone in WorkoutRepository.
     */
    public static WorkoutRecord findOrLoadWorkout(Context context, int level, int type, int repeat, long id) {
        WorkoutRecord current = TrackRecorder.getInstance().config;
        if (current != null && current.year == level && current.week == type
                && current.dayOfWeek == repeat && current.startTime == id) {

            return current;
        }

        return WorkoutRepository.findWorkout(context, id);
    }

    /**
     * Writes only when the flag changes; isTreadmill reads it back with default false.
     */
    public static void setTreadmill(Context context, boolean treadmill) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs.getBoolean("workout_treadmill", false) != treadmill) {
            prefs.edit().putBoolean("workout_treadmill", treadmill).apply();
        }
    }

    /**
     * Sets the BebasNeue typeface from TypefaceCache; with checkLanguage true it does so only when
     * LocaleUtils.getLanguageIndex returns 0 and leaves the view untouched otherwise.
     */
    public static void applyTypeface(TextView view, boolean checkLanguage) {
        Context context = view.getContext();
        if (checkLanguage && LocaleUtils.getLanguageIndex(context) != 0) {
            return;
        }
        view.setTypeface(TypefaceCache.getInstance().getBebasNeueTypeface(context));
    }

    /**
     * Picks the small-icon drawable by API level: one for 21 and up, one for 19 and 20, and one
     * for 18 and below.
     */
    private static int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= 21) {
            return R.drawable.ic_notification_v21;
        } else if (Build.VERSION.SDK_INT >= 19) {
            return R.drawable.ic_notification;
        } else {
            return R.drawable.ic_notification_18;
        }
    }

    /**
     * Builds, but does not post, the ongoing workout notification with timer, distance, label and
     * type texts and a 0 to 100 progress bar. percent is a fraction, so 0.42 gives 42. Tapping
     * sends ACTION_BROADCAST_BRING_UP_WORKOUT to this package rather than opening an activity, and
     * setOnlyAlertOnce lets callers repost updates without alerting again.
     */
    public static Notification buildOngoingNotification(Context context,
            String channelId,
            String typeText,
            String timeText,
            String distanceText,
            String distanceLabel,
            float percent) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_notification_new);
        remoteView.setTextViewText(R.id.tv_timer, timeText);
        remoteView.setTextViewText(R.id.tv_dis, distanceText);
        remoteView.setTextViewText(R.id.tv_dis_label, distanceLabel);
        remoteView.setTextViewText(R.id.tv_type, typeText);
        int progress = (int) (percent * 100);
        remoteView.setProgressBar(R.id.pb_progress, 100, progress, false);

        Intent broadIntent = new Intent("evveto.runningapp.runningtracker.ACTION_BROADCAST_NOTIFY_WORKOUT");
        broadIntent.setPackage(context.getPackageName());

        int icon = WorkOutUtils.getNotificationIcon();
        Intent mainIntent = new Intent("evveto.runningapp.runningtracker.ACTION_BROADCAST_BRING_UP_WORKOUT");
        mainIntent.setPackage(context.getPackageName());
        PendingIntent contentIntent = PendingIntent.getBroadcast(context,
            10, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Ongoing and not auto-cancelled, so a tap leaves it in place until code cancels it.
        builder.setSmallIcon(icon)
            .setContentIntent(contentIntent)
            .setAutoCancel(false)
            .setPriority(2)
            .setOngoing(true)
            .setCustomContentView(remoteView)
            .setOnlyAlertOnce(true);

        return builder.build();
    }

    /**
     * Builds, without posting, the workout-finished notification. Tapping opens MainActivity with
     * workout_show_workout true through request code 14, and the notification removes itself after
     * the tap.
     */
    public static Notification buildDoneNotification(Context context, String channelId, long[] pattern) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        int icon = WorkOutUtils.getNotificationIcon();
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("workout_show_workout", true);
        mainIntent.setPackage("evveto.runningapp.runningtracker");
        PendingIntent contentIntent = PendingIntent.getActivity(context,
            14, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_notification_done);
        return builder.setSmallIcon(icon)
            .setCustomContentView(remoteView)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setVibrate(pattern)
            .setPriority(2)
            .build();
    }

    /**
     * Step 0 gives "ready to go, name", even steps give "have a rest, next, name", and odd steps
     * give "do the exercise, name" fed into TipProvider template 18 with "1" as its second
     * argument. A negative odd step also takes the odd branch, because -3 % 2 is -1, not 0.
     */
    public static String buildSpokenStatus(Context context, int currentStep, String exerciseName) {
        StringBuilder sb = new StringBuilder();
        int messageId;
        if (currentStep == 0) {
            messageId = R.string.td_ready_to_go;
        } else if (currentStep % 2 == 0) {
            sb.append(context.getString(R.string.td_have_a_rest));
            sb.append(',');
            messageId = R.string.td_next;
        } else {
            sb.append(context.getString(R.string.td_do_the_exercise));
            sb.append(',');
            sb.append(exerciseName);
            String template = TipProvider.getTip(context, -1, 18);
            return String.format(Locale.getDefault(), template, sb.toString(), "1");
        }
        sb.append(context.getString(messageId));
        sb.append(',');
        sb.append(exerciseName);
        return sb.toString();
    }

    /**
     * Default-importance channel with vibration and sound turned off. It follows the same
     * create-once contract as ensureAlarmChannel, so callers must keep the returned object.
     */
    public static NotificationChannel ensureStepNotifyChannel(Context context, NotificationChannel channel, String channelId) {
        if (Build.VERSION.SDK_INT >= 26 && channel == null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                channel = new NotificationChannel(channelId,
                    context.getString(R.string.step_notify_channel),
                    NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(false);
                channel.setSound(null, null);
                nm.createNotificationChannel(channel);
            }
        }
        return channel;
    }

    /**
     * Default-importance channel with the given vibration pattern; no sound is set, so the channel
     * keeps the platform's default sound.
     */
    public static NotificationChannel ensureStepRecordChannel(Context context, NotificationChannel channel, String channelId,
            long[] vibrationPattern) {
        if (Build.VERSION.SDK_INT >= 26 && channel == null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                channel = new NotificationChannel(channelId,
                    context.getString(R.string.step_record_channel),
                    NotificationManager.IMPORTANCE_DEFAULT);
                channel.setVibrationPattern(vibrationPattern);
                nm.createNotificationChannel(channel);
            }
        }
        return channel;
    }

    /**
     * Builds the exercise list in two passes. First, every action in the language's JSON asset is
     * parsed into a RouteSegment keyed by id, with images and play speeds chosen by gender.
     * Second, the "data3" asset gives order and durations, and only ids found in the first pass
     * are kept. A JSON error ends the current pass with a printed stack trace but keeps what was
     * built so far, and a failure before the list is created in the second pass returns null.
     */
    public static ArrayList<RouteSegment> loadExercises(Context context) {
        String lang = LocaleUtils.getLanguageCode(context);
        int gender = StepUtils.getGender(context);
        AssetManager assetMgr = context.getAssets();
        HashMap<String, RouteSegment> allMap = new HashMap<>();
        String actionList = ExercisesUtils.getAllJson(assetMgr, lang);
        try {
            JSONArray actions = new JSONArray(actionList);
            int len = actions.length();
            for (int i = 0; i < len; i++) {
                JSONObject action = actions.getJSONObject(i);
                RouteSegment exercise = new RouteSegment();
                exercise.name = action.getString("id");
                // A missing "womenset" counts as "1"; after trimming, only "1" or "true" enable
                // the women's set.
                String womensetValue = action.optString("womenset", "1").trim();
                boolean womenset = "1".equals(womensetValue) || "true".equals(womensetValue);
                exercise.hint = action.getString("name");
                String imagePath = action.getString("imagePath");
                JSONObject playSpeeds = action.optJSONObject("playspeeds");
                int speedValue = action.getInt("speed");
                exercise.cumulativeWeights = null;
                exercise.stepInterval = speedValue;
                JSONArray images;
                JSONArray playSpeedsArray;
                String genderPrefix;
                // Women's images and speeds are used only when gender is 1 and the action allows
                // it; every other case uses the men's arrays and no path prefix.
                if (gender == 1 && womenset) {

                    images = action.getJSONArray("wmimgs");
                    playSpeedsArray = playSpeeds.getJSONArray("woman");
                    genderPrefix = "women/";
                } else {
                    images = action.getJSONArray("imgs");
                    playSpeedsArray = playSpeeds.getJSONArray("man");
                    genderPrefix = "";
                }
                int imgCount = images.length();
                ArrayList<String> allImages = new ArrayList<>(imgCount);
                for (int k = 0; k < imgCount; k++) {
                    String img = images.getString(k);

                    // Every ".png" is removed, then the prefix and folder are added: imagePath
                    // "squat" and image "a_1.png" give "women/squat/a_1" for the women's set and
                    // "squat/a_1" otherwise.
                    img = img.replace(".png", "");

                    img = genderPrefix + imagePath + "/" + img;
                    allImages.add(img);
                }
                exercise.cumulativeWeights = null;
                exercise.voiceCues = allImages;
                JSONArray tips = action.getJSONArray("tips");
                int tipCount = tips.length();
                exercise.tips = new ArrayList<>(tipCount);
                for (int k = 0; k < tipCount; k++) {
                    JSONObject tipAction = tips.getJSONObject(k);
                    String tipString = tipAction.getString("text");
                    exercise.tips.add(tipString);
                }
                if (playSpeedsArray != null) {
                    int speedCount = playSpeedsArray.length();
                    ArrayList<Integer> list = new ArrayList<>(speedCount);
                    for (int k = 0; k < speedCount; k++) {
                        JSONObject speedObj = playSpeedsArray.getJSONObject(k);
                        speedObj.getInt("name");
                        int speed = speedObj.getInt("speed");
                        list.add(speed);
                    }
                    exercise.cumulativeWeights = null;
                    exercise.weights = list;
                }
                allMap.put(exercise.name, exercise);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String dataList = ExercisesUtils.getAllJson(assetMgr, "data3");
        ArrayList<RouteSegment> list = null;
        try {
            JSONArray dataArray = new JSONArray(dataList);
            JSONObject actions = dataArray.getJSONObject(0);
            dataArray = actions.getJSONArray("exercise");
            int len = dataArray.length();
            list = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject data = dataArray.getJSONObject(i);
                String actionId = data.getString("actionId");
                // Ids from "data3" that were not parsed in the first pass are skipped without any
                // message.
                RouteSegment exercise = allMap.get(actionId);
                if (exercise == null) {
                    continue;
                }
                exercise.durationSec = data.getInt("time");
                list.add(exercise);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Opens the notification-listener settings only while this app is not an enabled listener.
     * Returns true only when that screen was started, and false when access is already granted or
     * starting it threw.
     */
    public static boolean openNotificationSettings(Context context) {
        boolean opened = false;
        if (!WorkOutUtils.isNotificationListenerEnabled(context)) {

            try {
                Intent screenIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                context.startActivity(screenIntent);
                opened = true;
            } catch (Exception e) {

            }
        }
        return opened;
    }

    /**
     * Creates random sample workouts for the current level over today and the nine days before it,
     * 0 to 4 per day, each with a synthetic route near one of nine sites. All records are saved
     * through WorkoutRepository, then ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE is sent.
     */
    public static void generateDemoWorkouts(Context context) {
        int level = getWorkoutLevel(context);
        Calendar cal = Calendar.getInstance();
        long now = System.currentTimeMillis();
        cal.setTimeInMillis(now);
        // The calendar is set to midnight, so each start time is that day's start plus a random 0
        // to 86,399,999 ms.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        List<WorkoutRecord> workouts = new ArrayList<>();
        Random r = new Random();

        // {longitude, latitude} centers for the generated routes
        final int[][] sites = {
            {110, 30}, {37, 55}, {-149, 61},
            {26, -29}, {-60, -3}, {177, -38},
            {78, 22}, {-100, 38}, {180, 0},
        };
        // Ten passes, one per day, stepping the calendar back a day at the end of each.
        for (int i = 0; i < 10; i++) {
            int count = r.nextInt(5);

            long startOfDay = cal.getTimeInMillis();
            for (int j = 0; j < count; j++) {

                final WorkoutRecord record = WorkoutRecord.create(level,
                    r.nextInt(12) + 1, r.nextInt(7) + 1);
                record.startTime = r.nextInt(24 * 60 * 60 * 1000) + startOfDay;

                // Each route gets 1200 to 2399 points.
                final int pointCount = 1200 + r.nextInt(1200);
                // spent lies between 1000 inclusive and 6000 exclusive.
                final float spent = (r.nextFloat() * 5 + 1) * 1000;
                final ArrayList<GeoPoint> geoPoints = new ArrayList<>(pointCount);

                int location = r.nextInt(9);
                final float kmPerDegree = 0.0001f;
                final float centerLng = sites[location][0];
                final float centerLat = sites[location][1];
                // Each route starts within 5 degrees of its site's center in both longitude and
                // latitude.
                float routeLng = centerLng + (r.nextFloat() * 10 - 5);
                float routeLat = centerLat + (r.nextFloat() * 10 - 5);
                // Per-point step before randomness: spent 3000 over 1500 points gives 0.0002.
                // Scaled by a strength of 0.5 to 1.5, that is 0.0001 to 0.0003, which the cap
                // below always holds at 0.0001.
                final double distPerPoint = spent * kmPerDegree / pointCount;
                // Drawn once per route; each point changes activity type when a fresh random float
                // exceeds it, so a low value makes type changes frequent.
                float turnChance = r.nextFloat();
                float[] calsInType = new float[6];
                float[] distanceInType = new float[6];
                float[] pointsInType = new float[6];
                float totalDistance = 0;
                float calsTotal = 0;
                int heading = 0;
                int type = 0;
                final float userWeightKg = 70;
                for (int k = 0; k < pointCount; k++) {

                    // About one point in ten turns, adding a random amount between 0 and 358 to
                    // the heading.
                    boolean changeDirection = r.nextFloat() > 0.9f;
                    if (changeDirection) {

                        heading += r.nextInt((int) (r.nextFloat() * 359) + 1);
                    }

                    boolean changeType = r.nextFloat() > turnChance;
                    if (changeType) {
                        type = r.nextInt(6);
                    }

                    final double strength = r.nextFloat() + 0.5f;
                    final float MAX_POINT = 0.0001f;
                    double distance = strength * distPerPoint;
                    if (distance > MAX_POINT) {
                        distance = MAX_POINT;
                    }
                    // The step moves along the current heading; longitude wraps back into
                    // -180..180, so a route near the site at 180 crosses to negative values.
                    routeLng = (float) (routeLng + Math.cos(heading) * distance);
                    routeLat = (float) (routeLat + distance * Math.sin(heading));
                    if (routeLng > 180) {
                        routeLng -= 360;
                    } else if (routeLng < -180) {
                        routeLng += 360;
                    }
                    final GeoPoint point = new GeoPoint(routeLat, routeLng);

                    // Segment length comes from GeoMath.haversineMeters between this point and the
                    // previous one, and is added to both the current type's tally and the total.
                    if (geoPoints.size() > 1) {
                        final GeoPoint p = geoPoints.get(geoPoints.size() - 1);
                        float d = GeoMath.haversineMeters(
                            point.lat, point.lng,
                            p.lat, p.lng);

                        distanceInType[type] += d;
                        totalDistance += d;

                        pointsInType[type] += 1;

                        float speed = ((WorkoutRecord.WorkoutItem) null).speedForType(type) * 1000f;
                        // Calories for a segment are speed times 70 kg divided by 3,600,000, added
                        // to both the type's tally and the total.
                        float cals = speed * userWeightKg / (60f * 60f * 1000f);

                        calsInType[type] += cals;
                        calsTotal += cals;
                    }
                    geoPoints.add(point);
                }
                // Totals and per-type arrays go into one RouteRecord, which becomes the record's
                // summary.
                final RouteRecord route = RouteRecord.create(totalDistance, pointCount, calsTotal,
                    distanceInType, pointsInType, calsInType, null, 0, geoPoints);
                record.summary = route;

                workouts.add(record);
            }
            cal.add(Calendar.DAY_OF_YEAR, -1);
        }
        // Records are written only after all ten days are generated, each under its level, week,
        // dayOfWeek and startTime.
        for (WorkoutRecord workout : workouts) {
            WorkoutRepository.save(context, level, workout.week, workout.dayOfWeek, workout.startTime, workout.toJsonString());
        }
        final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        final Intent intent = new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
        bm.sendBroadcast(intent);
    }

    /**
     * Double-checked cache: the check outside the lock skips synchronization on a hit, and the
     * repeat inside the lock stops two threads from both loading. On a miss the records for the
     * level come from WorkoutRepository.loadByLevel, replacing whatever was cached for another
     * level. The shared list itself is returned, not a copy.
     */
    public static List<WorkoutRecord> loadWorkouts(Context context, int level) {
        if (cacheKey != level || cachedWorkouts == null) {
            synchronized (cacheLock) {
                if (cacheKey != level || cachedWorkouts == null) {
                    final SharedPreferences prefs = getPrefs(context);
                    final int disable = prefs.getInt("workout_level_skip" + level, -1);
                    Set<Integer> skipSet = null;
                    if (disable >= 0) {
                        skipSet = new HashSet<>(7);
                        for (int i = 0; i < 7; ++i) {
                            int mask = 1 << i;
                            if ((disable & mask) != 0) {
                                skipSet.add(i + 1);
                            }
                        }
                    }
                    ArrayList<WorkoutRecord> loaded = WorkoutRepository.loadByLevel(context, level);
                    cacheKey = level;
                    cachedWorkouts = loaded;
                }
            }
        }
        return cachedWorkouts;
    }

    /**
     * Any exception while creating or showing MusicSelectDialog is logged through
     * SampledEventLogger instead of being thrown.
     */
    public static void showMusicSelectDialog(Context context) {
        try {
            new MusicSelectDialog(context).show();
        } catch (Exception e) {
            SampledEventLogger.logException(context, "showMusicSelectDialog", e);
        }
    }

    /**
     * Both buttons open ContainerActivity with first argument 1: the positive one with type, the
     * negative one with skipType. Starting uses the weakly held application context, so a tap
     * after that context is gone does nothing.
     */
    public static void showSkipWorkoutDialog(FragmentActivity hostActivity, final int type, final int skipType) {
        final WeakReference<Context> ref = new WeakReference<>(hostActivity.getApplicationContext());
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(hostActivity);
        builder.title = builder.hostActivity.getResources().getString(R.string.skip_workout_title);
        builder.message = builder.hostActivity.getResources().getString(R.string.skip_workout_description);
        builder.positiveText = builder.hostActivity.getResources().getString(R.string.skip_workout_positive_button_text);
        builder.colorRes = R.color.white;
        builder.iconRes = R.drawable.shape_workout_start_btn;
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Context context = ref.get();
                if (context == null) {
                    return;
                }
                ContainerActivity.start(context, 1, type);
            }
        };
        builder.negativeText = builder.hostActivity.getResources().getString(R.string.btn_continue);
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Context context = ref.get();
                if (context == null) {
                    return;
                }
                ContainerActivity.start(context, 1, skipType);
            }
        };
        builder.build(hostActivity);
    }

    /**
     * Checks location settings for a high-accuracy request with 1 s updates, 0.5 s fastest, 1 m
     * displacement and no update limit through the Play services settings client. msgCode goes to
     * handler when Play services are not available, when the check fails with any code other than
     * 6 or 16, or when code 6's resolution fails to start. Success sends nothing, and a started
     * resolution reports back to the activity under request code 12289.
     */
    public static void requestLocationPermission(Activity activity, Handler handler, int msgCode) {
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        LocationRequest locationRequest = new LocationRequest();

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(1.0F);
        locationRequest.setInterval(1000L);
        locationRequest.setMaxWaitTime(1000L);
        locationRequest.setNumUpdates(Integer.MAX_VALUE);
        locationRequest.setFastestInterval(500L);
        LocationSettingsRequest.Builder newBuilder = new LocationSettingsRequest.Builder();
        newBuilder.addLocationRequest(locationRequest);
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // Any result other than 0, ConnectionResult.SUCCESS, is logged and reported through the
        // handler without trying the settings check.
        if (code != 0) {
            SampledEventLogger.logEventDefault(activity, "GPS权限请求", "GP服务不可用", "");
            handler.sendEmptyMessage(msgCode);
            return;
        }
        LocationServices.getSettingsClient(activity).checkLocationSettings(newBuilder.build())
            .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public final void onComplete(Task<LocationSettingsResponse> task) {
                    String errorReason = "";
                    try {
                        task.getResult(ApiException.class);
                    } catch (ApiException exception) {
                        Activity fromActivity = activityRef.get();
                        switch (exception.getStatusCode()) {
                            case 6:
                                // resolution required: let the user enable location
                                try {
                                    ResolvableApiException resolvableFailure = (ResolvableApiException) exception;
                                    if (fromActivity != null) {
                                        resolvableFailure.startResolutionForResult(fromActivity, 12289);
                                    }
                                    // The break inside the try skips the handler message once the
                                    // resolution has been started.
                                    break;
                                } catch (IntentSender.SendIntentException sendEx) {
                                    errorReason = "Intent发送错误";
                                } catch (ClassCastException ex) {
                                    errorReason = "类型强转错误";
                                } catch (Throwable t) {
                                    errorReason = t.getMessage();
                                }
                                handler.sendEmptyMessage(msgCode);
                                break;

                            // Code 16 is logged as a user cancel and sends no message to the
                            // handler.
                            case 16: {
                                errorReason = "用户取消";
                                break;
                            }

                            default: {
                                errorReason = "错误码" + exception.getStatusCode();

                                handler.sendEmptyMessage(msgCode);
                                break;
                            }
                        }
                        // A failure is logged only with a non-empty reason and a live activity; a
                        // null message from an unexpected Throwable counts as empty.
                        if (!TextUtils.isEmpty(errorReason) && fromActivity != null) {
                            SampledEventLogger.logEventDefault(fromActivity, "GPS权限请求", errorReason, "");
                        }
                    }
                }
            });
    }

    /**
     * Resets the skip-end value for the level to 0 only when it is non-zero; otherwise no edit is
     * applied.
     */
    public static void clearLevelSkipEnd(Context context, int level) {
        final SharedPreferences prefs = getPrefs(context);
        boolean setSkip = false;
        SharedPreferences.Editor editor = prefs.edit();
        String skipKey = "workout_level_skip_end" + level;
        long skipEnd = prefs.getLong(skipKey, 0);
        if (skipEnd != 0) {
            editor.putLong(skipKey, 0);
            setSkip = true;
        }
        if (setSkip) {
            editor.apply();
        }
    }

    /**
     * Joins the three fields with dashes: year 2, week 3, dayOfWeek 5 give "2-3-5"; a null record
     * gives an empty string.
     */
    public static String workoutKey(WorkoutRecord record) {
        if (record == null) {
            return "";
        }
        StringBuilder key = new StringBuilder();
        key.append(record.year)
            .append("-")
            .append(record.week)
            .append("-")
            .append(record.dayOfWeek);
        return key.toString();
    }

    /**
     * Starts a log buffer with "LOG_AT:", the epoch milliseconds and a newline, then the text;
     * speak can append entries to it later. 1024 is only the initial capacity.
     */
    public static StringBuilder debugLogBuilder(String text) {
        final long timestamp = System.currentTimeMillis();
        final StringBuilder builder = new StringBuilder(1024);
        builder.append("LOG_AT:").append(timestamp).append("\n");
        builder.append(text);
        return builder;
    }

    /**
     * Persists the record under its year, week, dayOfWeek and startTime, resets the skip-end value
     * for that year through clearLevelSkipEnd, and broadcasts WORKOUT_UPDATE. It then drops the
     * cache, so the next loadWorkouts reads storage again.
     */
    public static void saveWorkout(Context context, WorkoutRecord workout) {
        WorkoutRepository.save(context, workout.year, workout.week, workout.dayOfWeek, workout.startTime, workout.toJsonString());
        clearLevelSkipEnd(context, workout.year);

        final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        final Intent intent = new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
        bm.sendBroadcast(intent);
        cachedWorkouts = null;
    }

    /**
     * Same result as resolveLocale with a null context.
     */
    public static Locale getLocale() {
        return resolveLocale(null);
    }

    /**
     * Replaces the "my" language, compared after lower-casing, with Locale.ENGLISH; every other
     * locale from LocaleUtils passes through unchanged.
     */
    public static Locale resolveLocale(Context context) {
        Locale l = LocaleUtils.getCurrentLocale(context);
        if (("my").equals(l.getLanguage().toLowerCase())) {
            l = Locale.ENGLISH;
        }
        return l;
    }

    /**
     * Converts meters per second to seconds per kilometer for mode 0 or per mile of 1609.347 m
     * otherwise: 2.5 m/s gives 400 s per km or about 643.7 s per mile. Zero speed gives 0, and so
     * does any pace of 6000 s or more, such as 0.1 m/s giving 10000.
     */
    public static float paceFor(float speed, int mode) {
        speed = speed == 0 ? 0 : (mode == 0 ? (1000f / speed) : (1609.347f / speed));
        return speed >= 6000 ? 0 : speed;
    }

    /**
     * Multiplies millis by dist and divides by 36,000,000; 3,600,000 and 10 give 1.0.
     */
    public static float calcSpeed(long millis, float dist) {
        float speed = millis * dist / 3.6E7f;
        return speed;
    }

    public static String formatDistance(float dist) {
        return formatDistance(dist, null);
    }

    /**
     * Uses three precision bands, all rounded HALF_UP: below 100 two decimals, below 1000 one
     * decimal, otherwise a whole number. isZero[0] is written only in the first band, true when
     * the rounded value is 0, so 0.004 gives "0.00" and true. In the other bands it keeps its old
     * value. 999.96 stays in the one-decimal band and prints "1000.0", and negative input always
     * takes the first band.
     */
    public static String formatDistance(float dist, boolean[] isZero) {
        String result = null;
        float v = 0f;
        BigDecimal bd = null;
        if (dist < 100f) {

            bd = new BigDecimal((double) dist);
            v = bd.setScale(2, RoundingMode.HALF_UP).floatValue();
            if (isZero != null && isZero.length > 0) {
                isZero[0] = v == 0;
            }
            result = String.format(resolveLocale(null), "%.2f", v);
        } else if (dist < 1000) {

            bd = new BigDecimal((double) dist);
            v = bd.setScale(1, RoundingMode.HALF_UP).floatValue();
            result = String.format(resolveLocale(null), "%.1f", v);
        } else {

            int i = (int) new BigDecimal((double) dist).setScale(0, RoundingMode.HALF_UP).intValue();
            result = String.format(resolveLocale(null), "%d", i);
        }
        return result;
    }

    /**
     * Returns what is left of 100 * pct after dropping its integer part: 0.1234 gives about 0.34.
     * The cast truncates toward zero, so -0.1234 gives about -0.34.
     */
    public static double percentFraction(double pct) {
        double scaled = 100 * pct;
        int integer = (int) scaled;
        return scaled - integer;
    }

    /**
     * Rounds through the float's exact binary value, so 1.005f, stored just below 1.005, becomes
     * 1.0 rather than 1.01.
     */
    public static float roundTwoDecimals(float v) {
        return new BigDecimal((double) v).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Prints minutes and seconds padded to two digits, with minutes not capped at 59: 3725 gives
     * "62:05".
     */
    public static String formatDuration(int second) {
        return String.format(resolveLocale(null), "%02d:%02d", second / 60, second % 60);
    }
}
