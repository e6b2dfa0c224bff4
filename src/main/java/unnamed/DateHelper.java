/*
 * Persists workout bookkeeping in the "config" SharedPreferences: a one-shot "workout done"
 * marker, a four-value session snapshot, a pending-ad flag and a few UI flags. saveWorkoutDone
 * sets the marker; checkWorkoutDone reads it, optionally starts the share screen, then clears it
 * by writing -1 values. saveWorkoutSession and loadWorkoutSession store and validate the snapshot
 * that StepTracker.getSnapshot produces. The two static check times make each check write to the
 * crash log once, and each save resets its time to 0 so the next check logs again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Locale;

import evveto.runningapp.runningtracker.activity.ShareActivity;

public final class DateHelper {
    /**
     * A value of 0 means the next checkWorkoutDone call logs its result; after logging it holds
     * the elapsed realtime.
     */
    private static long lastDoneCheckTime = 0L;
    private static long lastSessionCheckTime = 0L;
    private static WeakReference<SharedPreferences> prefsRef = null;
    /**
     * Held weakly, so the wrapper can be collected; getPrefs then builds a new one.
     */
    private static WeakReference<TimestampedPreferences> prefsWrapperRef = null;

    /**
     * Writes the empty session values (0, -1, -1, -1), so loadWorkoutSession returns null
     * afterwards. The done marker is left unchanged.
     */
    public static void clearWorkoutDone(Context context) {
        saveWorkoutSession(context, null, null);
    }

    public static void saveWorkoutDone(Context context, int levelId, int weekId, int dayId, long completedAt) {
        DateHelper.lastDoneCheckTime = 0L;
        CrashLogger.getInstance().appendCrashLog(context, String.format(Locale.getDefault(), "mark done workout(%d,%d,%d) ts:%d", levelId, weekId, dayId, completedAt));
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putInt("workout_done_level", levelId).putInt("workout_done_week", weekId).putInt("workout_done_day", dayId).putLong("workout_done_date", completedAt);
        // Clearing calls pass -1 ids and a time of 0, so only a real completion raises the ad
        // flag. consumeAdToShow clears it later.
        if (levelId > 0 && weekId > 0 && dayId > 0 && completedAt > 0) {
            edit.putBoolean("workout_ad_to_show", true);
        }
        edit.apply();
    }

    public static void saveLastWalkDate(Context context, long lastWalkTimestamp) {
        SharedPreferences prefs = getPrefs(context);
        // Skips the write when the stored value is already the same.
        if (lastWalkTimestamp != prefs.getLong("workout_last_walk_date", 0L)) {
            prefs.edit().putLong("workout_last_walk_date", lastWalkTimestamp).apply();
        }
    }

    public static void saveWorkoutSession(Context context, long[] snapshot, StringBuilder log) {
        long dayId = 0L;
        DateHelper.lastSessionCheckTime = 0L;
        long stateFlags = -1L;
        int levelId;
        long timestamp;
        // Any array that is not exactly four long stores the empty values, which
        // loadWorkoutSession rejects.
        if (snapshot != null && snapshot.length == 4) {
            dayId = snapshot[0];
            levelId = (int) snapshot[1];
            stateFlags = snapshot[2];
            timestamp = snapshot[3];
        } else {
            levelId = -1;
            timestamp = -1L;
        }

        String logMsg = String.format(Locale.getDefault(), "C SE(%d,%d,%d,%d)", dayId, levelId, stateFlags, timestamp);
        // When the caller supplies a builder, the message goes there instead of straight into the
        // crash log.
        if (log != null) {
            log.append(logMsg);
        } else {
            CrashLogger.getInstance().appendCrashLog(context, logMsg);
        }

        getPrefs(context).edit().putLong("workout_cache_date", dayId).putInt("workout_cache_item", levelId).putLong("workout_cache_item_cost", stateFlags).putLong("workout_cache_time_value", timestamp).apply();
    }

    /**
     * A null argument just reads the flag. A non-null value is stored when it differs, and that
     * value is returned.
     */
    public static boolean workoutScreenLocked(Context context, Boolean lock) {
        SharedPreferences prefs = getPrefs(context);
        boolean flag0 = prefs.getBoolean("workout_screen_locked", false);
        if (lock == null) {
            return flag0;
        } else {
            if (lock != flag0) {
                prefs.edit().putBoolean("workout_screen_locked", lock).apply();
            }

            return lock;
        }
    }

    /**
     * Returns the flag as it was before clearing, so with clear set to true a second call returns
     * false.
     */
    public static boolean consumeAdToShow(Context context, boolean clear) {
        SharedPreferences prefs = getPrefs(context);
        boolean flag = prefs.getBoolean("workout_ad_to_show", false);
        if (clear && flag) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("workout_ad_to_show", false);
            editor.apply();
        }

        return flag;
    }

    public static boolean keyMapShowing(Context context, Boolean setow) {
        SharedPreferences pref = getPrefs(context);
        boolean opened = pref.getBoolean("key_map_showing", false);
        if (setow == null) {
            return opened;
        } else {
            if (opened != setow) {
                pref.edit().putBoolean("key_map_showing", setow).apply();
            }
            return setow;
        }
    }

    public static boolean checkWorkoutDone(Context context, boolean start) {
        SharedPreferences prefs = getPrefs(context);
        int levelId = prefs.getInt("workout_done_level", -1);
        int weekId = prefs.getInt("workout_done_week", -1);
        int dayId = prefs.getInt("workout_done_day", -1);
        long completedAt = prefs.getLong("workout_done_date", 0L);
        // Any field still at its default (an id of -1 or a time of 0) means no completed workout
        // is pending.
        boolean isDone = completedAt != 0L && levelId >= 0 && weekId >= 0 && dayId >= 0;
        if (isDone) {
            if (start) {
                // checkAndConsumeDone passes start as true. The trial update, guide status and
                // share-screen launch all happen before the marker is cleared.
                TrialState.getInstance(context);
                TrialState.onExerciseFinished(context);
                WorkOutUtils.initGuideStatus(context);
                ShareActivity.launch(context, levelId, weekId, dayId, completedAt, true, true);
            }

            // the done marker is handled only once
            saveWorkoutDone(context, -1, -1, -1, 0L);
        }

        if (DateHelper.lastDoneCheckTime == 0L) {
            String logMsg = String.format(Locale.getDefault(), "check done found %b workout(%d,%d,%d) ts:%d", isDone, levelId, weekId, dayId, completedAt);
            CrashLogger.getInstance().appendCrashLog(context, logMsg);
            DateHelper.lastDoneCheckTime = SystemClock.elapsedRealtime();
        }

        return isDone;
    }

    /**
     * Returns null unless all four values are valid; for example, the 0, -1, -1, -1 written by
     * clearWorkoutDone gives null. The array has the layout of StepTracker.getSnapshot.
     */
    public static long[] loadWorkoutSession(Context context) {
        SharedPreferences prefs = getPrefs(context);
        long start = prefs.getLong("workout_cache_date", 0L);
        int paused = prefs.getInt("workout_cache_item", -1);
        long currentStep = prefs.getLong("workout_cache_item_cost", -1L);
        long totalSteps = prefs.getLong("workout_cache_time_value", -1L);
        if (DateHelper.lastSessionCheckTime == 0L) {
            String logMsg = String.format(Locale.getDefault(), "check session(%d,%d,%d,%d)", start, paused, currentStep, totalSteps);
            CrashLogger.getInstance().appendCrashLog(context, logMsg);
            DateHelper.lastSessionCheckTime = SystemClock.elapsedRealtime();
        }

        return start != 0L && paused >= 0 && currentStep >= 0L && totalSteps >= 0L ? new long[]{start, paused, currentStep, totalSteps} : null;
    }

    public static boolean checkAndConsumeDone(Context context) {
        return checkWorkoutDone(context, true);
    }

    public static long getLastWalkDate(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong("workout_last_walk_date", 0L);
    }

    /**
     * A status of 0 means undecided. The first call decides it (1 when the first step date is
     * today, else -1) and returns that result. Every later call returns false because the status
     * is no longer 0.
     */
    public static boolean isFirstWorkout(Context context) {
        SharedPreferences prefs = getPrefs(context);
        boolean cached = false;
        int status = prefs.getInt("key_first_workout_status", 0);
        if (status != 0) {
            return false;
        } else {
            if (StepUtils.getFirstDate(context) == DateUtils.today()) {
                cached = true;
            }

            status = cached ? 1 : -1;
            prefs.edit().putInt("key_first_workout_status", status).apply();
            return status == 1;
        }
    }

    /**
     * On API 24+ the "config" file is moved into device-protected storage, which can be read
     * before the user first unlocks. A failed move is only logged, and the protected context is
     * used anyway.
     */
    private static SharedPreferences getPrefs(Context context) {
        TimestampedPreferences prefs = null;
        if (prefsWrapperRef != null) {
            prefs = prefsWrapperRef.get();
        }
        if (prefs == null) {
            Context targetContext = context;
            SharedPreferences rawPrefs;
            if (Build.VERSION.SDK_INT >= 24 && !context.isDeviceProtectedStorage()) {
                Context protectedContext = context.createDeviceProtectedStorageContext();
                if (!protectedContext.moveSharedPreferencesFrom(context, "config")) {
                    Log.w("CacheUtils", "Failed to migrate shared preferences.");
                }

                targetContext = protectedContext;
            }

            rawPrefs = targetContext.getSharedPreferences("config", 0);
            prefs = new TimestampedPreferences(rawPrefs);
            prefsWrapperRef = new WeakReference<>(prefs);
        }

        return prefs;
    }
}
