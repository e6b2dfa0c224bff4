/*
 * Static helper for the step counter. It keeps weakly cached handles to the "config" preference
 * files in device-protected storage and offers typed getters and setters for the profile, goal,
 * units, keep-alive flag and remote-config switches. Several setters end in sendConfigBroadcast,
 * which packs the current settings in metric units through attachCounterExtras;
 * startCounterWithAction sends the same extras to CounterService. Static fields hold today's
 * totals, which refreshStatus loads through getStepRecord by reconciling the service's preference
 * snapshot with LogStore. Status changes go out through broadcasts and NotificationService, and
 * checkGoalReached and saveGoal track goal streaks.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.service.CounterService;
import evveto.runningapp.runningtracker.service.NotificationService;

public final class StepUtils {
    /**
     * Weakly held wrapper around the "config" file returned by getPrefs. Once it is collected, the
     * next call rebuilds it, so callers must not rely on getting the same object between calls.
     */
    private static WeakReference<TimestampedPreferences> configRef = null;
    /**
     * Weakly held wrapper around "config_cache". This file holds the keep-alive flag, and
     * setBooleanInBoth and readAliveFlag check it before the main file.
     */
    private static WeakReference<TimestampedPreferences> configCacheRef = null;
    /**
     * Separate weak cache for getPlainConfigPrefs. It wraps the same "config" file as configRef
     * but is built with the extra false argument.
     */
    private static WeakReference<SharedPreferences> prefsRef = null;
    private static final String TAG = "StepUtils";
    private static final byte[] lock = new byte[0];
    /**
     * Cached step hardware mode. It is -1 until getStepSensorMode runs, then 2 or 0 for the rest
     * of the process.
     */
    private static int stepSensorMode = -1;

    /**
     * Today's totals, shared across the app. refreshStatus reloads them when the day changes, and
     * setNotificationEnabled reads steps and calories from here.
     */
    public static int steps;
    public static int seconds;
    public static double calories;
    public static double nowSpeed;
    /**
     * Day key of the last refreshStatus load. Setting it to -1 forces the next call to reload, as
     * generateTestData does.
     */
    public static long lastStatusDate = -1;
    public static boolean pendingSync;
    public static boolean pendingRefresh;
    public static boolean counterStarted;
    public static int trainingSteps;
    public static int trainingSeconds;
    public static double trainingCalories;
    public static boolean hasTraining;
    public static int pastSteps;
    public static double pastDistance;
    public static int pastSeconds;
    public static double pastCalories;
    /**
     * Elapsed-realtime stamp of the last updateNotification call. notifyStatus uses it to limit
     * notification updates to one per five seconds.
     */
    private static long lastNotifyTime = 0;
    private static String[] prefKeys = new String[]{"key_gender", "key_stride_from_height", "key_step_stride"
            , "key_unit_type", "key_height", "key_weight", "key_goal",
            "key_reminder_day", "key_reminder_switch", "key_reminder_time",
            "key_first_of_week", "key_notification",
            "key_history_best_badge", "key_goal_date", "key_con_goal_counter",
            "key_con_goal_counter_total", "key_con_not_now_counter", "key_con_not_now_goal",
            "key_open_times", "key_fix_issue_showed", "key_fix_issue_clicked",
            "key_intro_guide_steps", "key_web_guide_showed",
            "key_con_reminder_not_now_counter", "key_last_op_inner_ads_date", "key_quit_used"};

    /**
     * Checks once per process whether the device has a hardware step counter, which needs API 19
     * and the feature flag. It caches 2 for yes and 0 for no.
     */
    public static int getStepSensorMode(Context context) {
        if (stepSensorMode < 0) {
            PackageManager packageManager = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= 19 && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
                stepSensorMode = 2;
            } else {
                stepSensorMode = 0;
            }
        }

        return stepSensorMode;
    }

    public static void setLastLoadTime(Context context, long lastLoadTime) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong("key_last_load_time", lastLoadTime);
        editor.apply();
    }

    /**
     * Returns 0 when no load time has been stored.
     */
    public static long getLastLoadTime(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong("key_last_load_time", 0);
    }

    /**
     * Opens the system details page for this package as a new task kept out of history and
     * recents. startActivitySafely swallows any launch failure.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // The package URI selects this app's details screen rather than the general settings list.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        StepUtils.startActivitySafely(context, intent);
    }

    /**
     * Maps a picker position to a duration factor: 0 gives 1, 1 gives 0.8, 2 gives 0.6 and 3 gives
     * 0.4. Any other position stores 1. The counter then learns of the change through the config
     * broadcast.
     */
    public static void setStepDuration(Context context, int position) {
        float duration = 1;
        switch (position) {
            case 0:
                duration = 1;
                break;
            case 1:
                duration = 0.8F;
                break;
            case 2:
                duration = 0.6F;
                break;
            case 3:
                duration = 0.4F;
                break;
        }
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putFloat("key_step_duration", duration);
        editor.apply();
        sendConfigBroadcast(context);
    }

    /**
     * Saves the flag and pushes the new config. It then reloads today's totals if the day changed
     * and asks NotificationService to redraw. Passing null leaves the quit extra off the
     * notification intent.
     */
    public static void setNotificationEnabled(Context context, boolean isChecked) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("key_notification", isChecked);
        editor.apply();
        sendConfigBroadcast(context);
        refreshStatus(context);
        updateNotification(context, steps, calories, null);
    }

    /**
     * Scans up to 1000 running services for an exact class-name match. Any failure, including the
     * cast of the returned list, is printed and reported as not running.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        try {
            ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (myManager != null) {
                ArrayList<ActivityManager.RunningServiceInfo> runningService =
                        (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(1000);

                for (int i = 0; i < runningService.size(); i++) {
                    if (runningService.get(i).service.getClassName().equals(serviceName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean getBooleanFlag(Context context, String key) {
        return StepUtils.getBooleanSafe(context, key, false);
    }

    /**
     * True only when CounterService shows up in the isServiceRunning scan.
     */
    public static boolean isCounterRunning(Context context) {
        return isServiceRunning(context, CounterService.class.getName());
    }

    /**
     * Writes asynchronously with apply. An exception while editing is printed and the value is
     * dropped.
     */
    public static void putIntSafe(Context context, String key, int value) {
        SharedPreferences preferences = getPrefs(context);
        try {
            preferences.edit().putInt(key, value).apply();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Same pattern as putIntSafe, for booleans.
     */
    public static void putBooleanSafe(Context context, String key, boolean value) {
        SharedPreferences preferences = getPrefs(context);
        try {
            preferences.edit().putBoolean(key, value).apply();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static boolean hasKey(Context context, String key) {
        SharedPreferences preferences = getPrefs(context);
        return preferences.contains(key);
    }

    /**
     * If reading throws, for example because the key holds a value that is not a boolean, this
     * returns false rather than defaultValue.
     */
    public static boolean getBooleanSafe(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = getPrefs(context);
        try {
            return preferences.getBoolean(key, defaultValue);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * A missing key reads as 0. An exception while reading returns -1 instead.
     */
    public static int getIntSafe(Context context, String key) {
        SharedPreferences preferences = getPrefs(context);
        try {
            return preferences.getInt(key, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return -1;
    }

    /**
     * An exception while reading returns -1, not defaultValue.
     */
    public static long getLongSafe(Context context, String key, long defaultValue) {
        SharedPreferences preferences = getPrefs(context);
        try {
            return preferences.getLong(key, defaultValue);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return -1;
    }

    /**
     * Builds the text with two leading spaces and replaces the first space with the drawable
     * through CenteredImageSpan, so the second space separates the image from the text. With resId
     * 0, or a drawable that cannot be loaded, the text comes back without an image.
     */
    public static Spanned buildImageSpan(Context context, String text, int resId) {
        SpannableString spannableString = null;
        if (resId != 0) {
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            if (null != drawable) {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                // Bounds use the intrinsic size but never go below 1 by 1, because a drawable
                // without an intrinsic size reports -1.
                drawable.setBounds(0, 0, intrinsicWidth > 0 ? intrinsicWidth : 1, intrinsicHeight > 0 ? intrinsicHeight : 1);
                CenteredImageSpan span = new CenteredImageSpan(drawable);
                // On this path, String.valueOf turns a null text into the literal "null".
                spannableString = new SpannableString("  ".concat(String.valueOf(text)));
                spannableString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        if (spannableString == null) {
            spannableString = new SpannableString(text);
        }
        return spannableString;
    }

    /**
     * Applies a single TypefaceSpan, named by its family string, over the whole text.
     */
    public static Spanned buildTypefaceSpan(CharSequence text, String typeface) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new TypefaceSpan(typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Underlines the entire string with one span.
     */
    public static Spanned formatUnderlineSpan(String str) {
        SpannableString sp = new SpannableString(str);
        UnderlineSpan ulSpan = new UnderlineSpan();
        sp.setSpan(ulSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    public static void putLongSafe(Context context, String key, long value) {
        SharedPreferences preferences = getPrefs(context);
        try {
            preferences.edit().putLong(key, value).apply();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void clearSetProfileFlag(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("key_setprofile", false);
        editor.apply();
    }

    /**
     * key_setprofile defaults to true, so a fresh install reports the profile as not set until
     * clearSetProfileFlag writes false.
     */
    public static boolean isProfileNotSet(Context context) {
        return getPrefs(context).getBoolean("key_setprofile", true);
    }

    /**
     * Formats the weight with one decimal, labelled kg for unit type 0 and lbs otherwise.
     * Locale.ENGLISH keeps a period as the decimal separator.
     */
    public static String getWeightText(Context context) {
        float weight = StepUtils.getWeight(context);
        boolean isKg = StepUtils.getUnitType(context) == 0;
        return String.format(Locale.ENGLISH, "%.1f %s", weight, isKg ? context.getString(R.string.unit_kg) : context.getString(R.string.unit_lbs));
    }

    /**
     * Unit type 0 prints whole centimetres. Any other unit treats the value as total inches and
     * splits it, so 67 becomes 5 feet 7 inches (67 / 12 = 5, and 67 - 60 = 7).
     */
    public static String formatHeight(Context context, float height, int unitType) {
        String str;
        if (unitType == 0) {
            str = String.format(Locale.ENGLISH, "%.0f %s", height, context.getString(R.string.unit_cm));
        } else {
            // Drops any fraction before splitting into feet and inches.
            int inch = (int) height;
            int feet = inch / 12;
            inch -= feet * 12;
            str = String.format(Locale.ENGLISH, "%d %s %d %s", feet, context.getString(R.string.unit_feet)
                    , inch, context.getString(R.string.unit_inch));
        }
        return str;
    }

    public static String getHeightText(Context context) {
        float height = StepUtils.getHeight(context);
        int heightUnit = getUnitType(context);

        return formatHeight(context, height, heightUnit);
    }

    /**
     * Stride uses the same formatter as height, so an imperial stride of 27 reads as 2 feet 3
     * inches.
     */
    public static String getStrideText(Context context) {
        float height = StepUtils.getStride(context);
        int type = getUnitType(context);

        return formatHeight(context, height, type);
    }

    /**
     * Remote value in milliseconds. An empty value gives the default of 30 minutes (1,800,000 ms).
     * A string that is not an integer makes Integer.valueOf throw NumberFormatException to the
     * caller.
     */
    public static int getAliveCheckInterval(Context context) {
        String interval = RemoteConfig.getStringValue(context, "alive_check_interval");
        if (TextUtils.isEmpty(interval)) {
            return 30 * 60 * 1000;
        } else {
            return Integer.valueOf(interval);
        }
    }

    /**
     * Same scheme as getAliveCheckInterval, with a default of 60,000 ms.
     */
    public static int getFreqAliveCheckInterval(Context context) {
        String interval = RemoteConfig.getStringValue(context, "freq_alive_check_interval");
        if (TextUtils.isEmpty(interval)) {
            return 60 * 1000;
        } else {
            return Integer.valueOf(interval);
        }
    }

    /**
     * Remote switch parsed as an integer, where any non-zero value turns it on. An empty value
     * counts as on.
     */
    public static boolean isSoftFreqCheckEnabled(Context context) {
        String current = RemoteConfig.getStringValue(context, "soft_freq_check_enable");
        if (TextUtils.isEmpty(current)) {
            return true;
        }
        return Integer.valueOf(current) != 0;
    }

    public static boolean isHardFreqCheckEnabled(Context context) {
        String current = RemoteConfig.getStringValue(context, "hard_freq_check_enable");
        if (TextUtils.isEmpty(current)) {
            return true;
        }
        return Integer.valueOf(current) != 0;
    }

    public static boolean isSoftWakelockEnabled(Context context) {
        String current = RemoteConfig.getStringValue(context, "soft_wakelock_enable");
        if (TextUtils.isEmpty(current)) {
            return true;
        }
        return Integer.valueOf(current) != 0;
    }

    /**
     * Unlike the three switches above, an empty remote value turns the hard wakelock off.
     */
    public static boolean isHardWakelockEnabled(Context context) {
        String current = RemoteConfig.getStringValue(context, "hard_wakelock_enable");
        if (TextUtils.isEmpty(current)) {
            return false;
        }
        return Integer.valueOf(current) != 0;
    }

    /**
     * The keep-alive state is written to the config cache file, and any old copy in the main file
     * is removed.
     */
    public static void setAliveEnabled(Context context, boolean enabled) {
        setBooleanInBoth(getPrefs(context), getConfigCachePrefs(context), "key_should_alive", enabled);
    }

    public static void clearLanguageChanged(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("key_language_changed", false);
        editor.apply();
    }

    public static boolean isLanguageChanged(Context context) {
        return getPrefs(context).getBoolean("key_language_changed", false);
    }

    /**
     * The remote value is a JSON array of model names, compared with Build.MODEL ignoring case.
     * Only a match returns false; an empty value or a parse error counts as not banned.
     */
    public static boolean isDeviceNotBanned(Context context) {
        String bannedModels = RemoteConfig.getStringValue(context, "BannedType1Device");
        if (TextUtils.isEmpty(bannedModels)) {
            return true;
        }
        try {
            JSONArray modelsArray = new JSONArray(bannedModels);
            for (int i = 0; i < modelsArray.length(); i++) {
                String m = modelsArray.getString(i);
                if (Build.MODEL.equalsIgnoreCase(m)) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Only a remote value of exactly 1 turns the rate prompt on; the default of 0 keeps it off.
     */
    public static boolean shouldShowRate(Context context) {
        Integer value = RemoteConfig.getNumber(context, "show_rate", 0).intValue();
        return value.intValue() == 1;
    }

    /**
     * Defaults to 1, so child ads stay on unless the remote value is 0.
     */
    public static boolean isAdsChildEnabled(Context context) {
        Integer value = RemoteConfig.getNumber(context, "ads_child", 1).intValue();
        return value.intValue() != 0;
    }

    public static void doNothing() {
    }

    /**
     * Moves a boolean into the cache file. The plain copy is deleted if present, and the cache is
     * written only when the key is missing there or holds a different value.
     */
    private static void setBooleanInBoth(SharedPreferences plain, SharedPreferences cache, String key, boolean value) {
        if (plain.contains(key)) {
            plain.edit().remove(key).apply();
        }
        if (!cache.contains(key) || value != cache.getBoolean(key, true)) {
            cache.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Builds and weakly caches the wrapper for "config_cache" on first use. On API 24 and up, that
     * file is first migrated to device-protected storage.
     */
    private static SharedPreferences getConfigCachePrefs(Context context) {
        TimestampedPreferences weakRef1 = null;
        if (configCacheRef != null) {
            weakRef1 = configCacheRef.get();
        }
        if (weakRef1 == null) {
            Context deviceSafeCtx = getDeviceProtectedContext(context, "config_cache");
            SharedPreferences preferences1 = deviceSafeCtx.getSharedPreferences("config_cache", Context.MODE_PRIVATE);
            weakRef1 = new TimestampedPreferences(preferences1, false);
            configCacheRef = new WeakReference<TimestampedPreferences>(weakRef1);
        }
        return weakRef1;
    }

    /**
     * The cache wins when it has the key. Otherwise the main file is read, and a flag missing from
     * both reads as true.
     */
    private static boolean readAliveFlag(SharedPreferences plain, SharedPreferences cache, String key) {
        if (cache.contains(key)) {
            return cache.getBoolean(key, true);
        }
        return plain.getBoolean(key, true);
    }

    /**
     * Global broadcast carrying the full counter configuration. Building it also updates
     * CalorieCalculator, as a side effect of attachCounterExtras.
     */
    private static void sendConfigBroadcast(Context context) {
        Intent intent = new Intent("evveto.runningapp.runningtracker.BROADCAST_CONFIG");
        attachCounterExtras(context, intent);
        context.sendBroadcast(intent);
    }

    /**
     * Fills the intent with every setting the counter needs and always sends stride and weight in
     * metric. For unit type 1, a 27 inch stride becomes about 68.6 cm (27 / 0.3937) and 154.3 lbs
     * becomes about 70 kg (154.3 / 2.2046).
     */
    private static void attachCounterExtras(Context context, Intent intent) {
        float duration = StepUtils.getStepDuration(context);
        intent.putExtra("key_step_duration", duration);
        intent.putExtra("key_sensitivity_new_2", StepUtils.getSensitivity(context));
        intent.putExtra("key_save_power", StepUtils.getSavePower(context));
        intent.putExtra("key_notification", StepUtils.isNotificationEnabled(context));
        intent.putExtra("key_force_use_soft", StepUtils.isForceSoft(context));
        intent.putExtra("key_goal", StepUtils.getGoal(context));
        intent.putExtra("key_should_alive", StepUtils.isAliveEnabled(context));
        float stride = StepUtils.getStride(context);
        float weight = StepUtils.getWeight(context);

        if (StepUtils.getUnitType(context) != 0) {
            stride = stride / 0.3937f;
        }
        if (StepUtils.getUnitType(context) != 0) {
            weight = weight / 2.2046f;
        }

        intent.putExtra("key_step_stride", stride);
        intent.putExtra("key_weight", weight);
        // getInstance runs before the static setConfig call, which receives the same metric stride
        // and weight plus the step duration.
        CalorieCalculator.getInstance(context);
        CalorieCalculator.setConfig(stride, duration, weight);
    }

    /**
     * Returns the manual stride from preferences, or 68 cm / 26.7716 in (68 x 0.3937) when unset,
     * rounded to a whole number.
     */
    private static float getDefaultStride(Context context) {
        float stride;
        stride = getPrefs(context).getFloat("key_step_stride", -1);
        if (stride < 0) {
            if (getUnitType(context) == 0) {
                stride = 68f;
            } else {
                stride = 26.7716f;
            }
        }
        return Math.round(stride);
    }

    /**
     * Valid sensitivities are 1 to 5. Anything stored outside that range falls back to 3.
     */
    private static int getSensitivity(Context context) {
        int stepSensitivity = getPrefs(context).getInt("key_sensitivity_new_2", 3);
        if (stepSensitivity > 5 || stepSensitivity <= 0) {
            stepSensitivity = 3;
        }

        return stepSensitivity;
    }

    /**
     * The default is the cached sensor mode, which is still -1 if getStepSensorMode has not run
     * yet. A negative result triggers detection.
     */
    private static int getSavePower(Context context) {
        int mode = getPrefs(context).getInt("key_save_power", stepSensorMode);
        if (mode < 0) {
            mode = StepUtils.getStepSensorMode(context);
        }
        return mode;
    }

    private static boolean isForceSoft(Context context) {
        return getPrefs(context).getBoolean("key_force_use_soft", false);
    }

    /**
     * Reads the flag through readAliveFlag, so it is true unless something has stored false.
     */
    public static boolean isAliveEnabled(Context context) {
        return readAliveFlag(getPrefs(context), getConfigCachePrefs(context), "key_should_alive");
    }

    /**
     * Duration factor written by setStepDuration; 1 when unset.
     */
    public static float getStepDuration(Context context) {
        return getPrefs(context).getFloat("key_step_duration", 1);
    }

    public static boolean isNotificationEnabled(Context context) {
        return getPrefs(context).getBoolean("key_notification", true);
    }

    /**
     * Daily goal in steps, 6000 when unset. checkGoalReached and saveGoal use the same default.
     */
    public static int getGoal(Context context) {
        return getPrefs(context).getInt("key_goal", 6000);
    }

    /**
     * Saves a manual stride. When the unit differs, convertUnits converts the stored weight in the
     * same editor and records the new unit, while the stride is stored as passed, so it must
     * already be in the new unit. The config broadcast goes out only when stride is manual,
     * because otherwise getStride derives it from height and ignores this value.
     */
    public static void saveStrideAndUnit(Context context, float stride, int unit) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;
        float oldStride = prefs.getFloat("key_step_stride", -1);
        if (stride != oldStride) {
            editor.putFloat("key_step_stride", stride);
            changed = true;
        }

        if (unit != prefs.getInt("key_unit_type", 0)) {
            convertUnits(context, prefs, editor, unit, false, true);
            changed = true;
        }
        if (changed) {
            editor.apply();
            boolean autoHeight = StepUtils.getBooleanSafe(context, "key_stride_from_height", true);
            if (!autoHeight) {
                sendConfigBroadcast(context);
            }
        }
    }

    /**
     * Picks the main or plain wrapper over the same file. On a unit change, convertUnits converts
     * the stored height and stride and records the new unit, while the weight is saved as passed.
     * Any change is broadcast to the counter.
     */
    public static void saveWeightAndUnit(Context context, float weight, int unit, boolean useMainPrefs) {
        SharedPreferences prefs = useMainPrefs ? getPrefs(context) : getPlainConfigPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;
        float oldWeight = prefs.getFloat("key_weight", -1);
        if (weight != oldWeight) {
            editor.putFloat("key_weight", weight);
            changed = true;
        }

        if (unit != prefs.getInt("key_unit_type", 0)) {
            convertUnits(context, prefs, editor, unit, true, true);
            changed = true;
        }

        if (changed) {
            editor.apply();
            sendConfigBroadcast(context);
        }
    }

    /**
     * Saves the height as passed and, on a unit change, converts the stored weight through
     * convertUnits. The broadcast goes out only when stride is derived from height, since only
     * then does a new height change the stride.
     */
    public static void saveHeightAndUnit(Context context, float height, int unit, boolean useMainPrefs) {
        SharedPreferences prefs = useMainPrefs ? getPrefs(context) : getPlainConfigPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;
        float oldHeight = prefs.getFloat("key_height", -1);
        if (height != oldHeight) {
            editor.putFloat("key_height", height);
            changed = true;

        }

        if (unit != prefs.getInt("key_unit_type", 0)) {
            convertUnits(context, prefs, editor, unit, false, true);
            changed = true;
        }

        if (changed) {
            editor.apply();
            boolean autoHeight = prefs.getBoolean("key_stride_from_height", true);
            if (autoHeight) {
                sendConfigBroadcast(context);
            }
        }
    }

    /**
     * Stride is 40 percent of height, rounded. For example, 170 gives 68, and 67 inches gives 27
     * (26.8 rounded).
     */
    public static float calcStepLength(Context context, float height) {
        getGender(context);
        float stepFactor = 0.4f;
        height = Math.round(height * stepFactor);
        return height;
    }

    /**
     * Raising the goal clears both consecutive counters. If the goal was already counted today and
     * today's steps fall short of the new goal, today is stored as a re-goal date and every
     * per-source re-goal marker is zeroed. checkGoalReached can then count the higher goal once
     * more for each source. Any change is saved, then announced locally and to the counter.
     */
    public static void saveGoal(Context context, int goal) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        int oldGoal = prefs.getInt("key_goal", 6000);
        if (goal > oldGoal) {
            editor.putInt("key_con_not_now_counter", 0);
            editor.putInt("key_con_goal_counter", 0);
            long goalDate = DateUtils.today();
            long savedSetGoalDate = prefs.getLong("key_goal_date", -1);
            if (savedSetGoalDate == goalDate) {
                if (steps < goal) {
                    editor.putLong("key_can_re_goal_date", goalDate);
                    String[] sources = new String[]{"_source_ui", "_source_ribbon", "_source_notification"};
                    for (int i = 0; i < sources.length; i++) {
                        editor.putLong("key_can_re_goal_date" + sources[i], 0);
                    }
                }
            }
            CrashLogger.getInstance().appendCrashLog(context, "new goal " + goal + ", old goal " + oldGoal);
        }
        if (oldGoal != goal) {
            editor.putInt("key_goal", goal);
            editor.apply();
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_EXTRA_CONFIG"));
            sendConfigBroadcast(context);
        }
    }

    /**
     * Returns the goal when this call counts it as reached for the given source, else -1.
     * key_goal_date is the last day any source counted the goal, key_goal_date plus the source
     * suffix is that source's last day, and key_can_re_goal_date marks a day on which saveGoal
     * reopened counting.
     */
    public static int checkGoalReached(Context context, int steps, String source) {
        SharedPreferences prefs = getPrefs(context);
        int goal = prefs.getInt("key_goal", 6000);
        long previousSetGoalDate = prefs.getLong("key_goal_date", -1);
        long previousReSetGoalDate = prefs.getLong("key_can_re_goal_date", -1);
        long goalDate = DateUtils.today();
        int conGCounter = prefs.getInt("key_con_goal_counter", 0);
        if (conGCounter < 0) {
            conGCounter = 0;
        }
        SharedPreferences.Editor editor = prefs.edit();
        boolean dirty = false;
        // A streak survives only if the goal was last counted today or yesterday. Otherwise a
        // positive counter is reset, even when this call is below goal.
        if (previousSetGoalDate >= 0 && DateUtils.daysBetween(previousSetGoalDate, goalDate) <= 1) {
            // goal reached today or yesterday, the streak goes on
        } else {
            if (conGCounter > 0) {
                // streak broken, reset the counter
                CrashLogger.getInstance().appendCrashLog(context, "reset con goal counter");
                editor.putInt("key_con_goal_counter", 0);
                dirty = true;
            }
        }
        // returns the goal when it is newly reached, -1 otherwise
        if (steps >= goal) {
            // dates are also kept per source, so each source sees the goal reached once a day
            final String dailyGoalDateKey = "key_goal_date" + source;
            final String dailyResetGoalDateKey = "key_can_re_goal_date" + source;
            long dailyReachDate = prefs.getLong(dailyResetGoalDateKey, 0);
            // Skips when today is already counted both globally and for this source, unless a
            // re-goal opened today that this source has not used yet. Example: after the ui source
            // counts today, a second ui call returns -1, but the first notification call still
            // returns the goal without touching the counters.
            boolean skipCount = (goalDate == previousSetGoalDate && previousSetGoalDate == prefs.getLong(dailyGoalDateKey, 0)
                    && !(goalDate == previousReSetGoalDate && goalDate != dailyReachDate));

            if (skipCount) {
                goal = -1;
            } else {
                dirty = true;
                // Only the first count of a day updates the streak and the total. A gap of exactly
                // one day extends the streak, for example from 2 to 3; any other gap restarts it
                // at 1.
                if (goalDate != previousSetGoalDate) {
                    editor.putLong("key_goal_date", goalDate);
                    int tap = DateUtils.daysBetween(previousSetGoalDate, goalDate);
                    if (tap == 1) {
                        conGCounter++;
                        editor.putInt("key_con_goal_counter", conGCounter);
                    } else {
                        editor.putInt("key_con_goal_counter", 1);
                    }
                    int allCounter = prefs.getInt("key_con_goal_counter_total", 0);
                    if (allCounter < 0) {
                        allCounter = 0;
                    }
                    allCounter = allCounter + 1;
                    editor.putInt("key_con_goal_counter_total", allCounter);

                    // A milestone event is logged once when the running total reaches 3, 7 or 15.
                    switch (allCounter) {
                        case 3:
                        case 7:
                        case 15:
                            SampledEventLogger.logEvent(context, "用户统计", "累计达标", String.valueOf(allCounter), null);
                            break;
                    }


                    CrashLogger.getInstance().appendCrashLog(context, "diff " + tap + " set con goal counter: " + conGCounter);
                }
                // Marks the reopened day as used by this source, so the higher goal counts once
                // per source.
                if (goalDate == previousReSetGoalDate && goalDate != dailyReachDate) {
                    editor.putLong(dailyResetGoalDateKey, goalDate);
                }
                editor.putLong(dailyGoalDateKey, goalDate);
            }
        } else {
            goal = -1;
        }
        // The editor is applied only if something changed, and that includes a streak reset on a
        // below-goal call.
        if (dirty) {
            editor.apply();
        }
        return goal;
    }

    /**
     * Reloads today's totals only when the day key differs from lastStatusDate. If CounterService
     * is running, it is asked to rebroadcast its data and true is returned. Otherwise the loaded
     * values are stored, broadcast with the service marked as quit and without the training
     * extras, and false is returned. Same-day calls return true without doing anything.
     */
    public static boolean refreshStatus(Context context) {
        long date = DateUtils.today();
        if (date != lastStatusDate) {
            lastStatusDate = date;
            // getStepRecord chooses between the service snapshot and the database record. When
            // there is no record, all totals are set to zero.
            ActivityLog record = getStepRecord(context, date);
            if (record != null) {
                steps = record.totalSteps;
                seconds = record.totalSeconds;
                calories = record.totalDistance;
            } else {
                steps = 0;
                seconds = 0;
                calories = 0;
            }
            nowSpeed = 0;
            if (isCounterRunning(context)) {
                context.sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_BROADCAST_REQ_DATA"));
                return true;
            }

            StepDataStore.getInstance().updateToday(context, steps, seconds, nowSpeed, calories, false);
            broadcastStatus(context, steps, seconds, calories, nowSpeed, -1, -1, -1, true, true, false);
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_UPDATE_STATUS"));
            return false;
        }

        return true;
    }

    /**
     * The status broadcast always goes out. The notification refresh is limited to one per 5000 ms
     * of elapsed realtime, except that a dead service forces it so the quit state shows at once.
     */
    public static void notifyStatus(Context context, int steps, int seconds, double calories, double nowSpeed, int trainingSteps, int trainingSeconds, double trainingCalorie, boolean isServiceDie, boolean dateChanged, boolean dbChanged) {
        broadcastStatus(context, steps, seconds, calories, nowSpeed, trainingSteps, trainingSeconds, trainingCalorie, isServiceDie, dateChanged, dbChanged);
        if (SystemClock.elapsedRealtime() > (lastNotifyTime + 5000) || isServiceDie) {
            updateNotification(context, steps, calories, !isServiceDie);
        }
    }

    /**
     * setPackage limits delivery to receivers in this app. A negative trainingSteps leaves out all
     * three training extras. A send failure is logged, and a failure while logging is only
     * printed.
     */
    private static void broadcastStatus(Context context, int steps, int seconds, double calories, double nowSpeed, int trainingSteps, int trainingSeconds, double trainingCalorie, boolean isServiceDie, boolean dateChanged, boolean dbChanged) {
        Intent intent = new Intent("evveto.runningapp.runningtracker.BROADCAST_STATUS");
        intent.setPackage("evveto.runningapp.runningtracker");
        intent.putExtra("bundle_key_steps", steps);
        intent.putExtra("bundle_key_seconds", seconds);
        intent.putExtra("bundle_key_calorie", calories);
        intent.putExtra("bundle_key_now_speed", nowSpeed);
        intent.putExtra("bundle_key_counter_is_quit", isServiceDie);
        intent.putExtra("bundle_key_date_changed", dateChanged);
        intent.putExtra("bundle_key_db_changed", dbChanged);
        if (trainingSteps >= 0) {
            intent.putExtra("bundle_key_training_steps", trainingSteps);
            intent.putExtra("bundle_key_training_seconds", trainingSeconds);
            intent.putExtra("bundle_key_training_calorie", trainingCalorie);
        }
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            try {
                SampledEventLogger.logException(context, "notifyAllSteps", e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Records lastNotifyTime before starting NotificationService. A null isAliveRunning leaves out
     * the quit extra; otherwise the extra is set to its negation.
     */
    public static void updateNotification(Context context, int steps, double calories, Boolean isAliveRunning) {
        lastNotifyTime = SystemClock.elapsedRealtime();
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra("bundle_key_steps", steps);
        intent.putExtra("bundle_key_calorie", calories);
        if (isAliveRunning != null) {
            intent.putExtra("bundle_key_counter_is_quit", !isAliveRunning);
        }
        try {
            context.startService(intent);
        } catch (Exception e) {
            SampledEventLogger.logException(context, "updateNotification", e);
        }

    }

    /**
     * On a background thread, replaces every stored record with 90 daily ActivityLog objects
     * counting back from today's midnight, then saves the day with the most steps and the oldest
     * day. The app context is held weakly, so the work is skipped if it has been collected.
     * Finally it clears the week record dates and forces refreshStatus to reload by resetting
     * lastStatusDate.
     */
    public static void generateTestData(Context context) {
        WeakReference<Context> contextRef = new WeakReference<Context>(context.getApplicationContext());
        new Thread() {
            @Override
            public final void run() {
                Context context = contextRef.get();
                Log.d(TAG, "generateTest start and context " + context);
                if (context != null) {
                    LogStore.deleteAll(context);
                    Log.d(TAG, "generateTest clear all records");
                    Calendar selectCal = Calendar.getInstance();
                    selectCal.setTimeInMillis(System.currentTimeMillis());
                    selectCal.set(Calendar.HOUR_OF_DAY, 0);
                    selectCal.set(Calendar.MINUTE, 0);
                    selectCal.set(Calendar.SECOND, 0);
                    selectCal.set(Calendar.MILLISECOND, 0);
                    ActivityLog maxData = null;
                    long miniDate = 0;
                    // i = 0 is today and i = 89 is 89 days earlier; that last day becomes the
                    // candidate first date.
                    for (int i = 0; i < 90; i++) {
                        long date = DateUtils.dayKeyOf(selectCal.getTimeInMillis());
                        ActivityLog data = new ActivityLog(context, date);
                        if (i == 0) {
                            System.out.println(data.totalSteps + "==startDate==" + date);
                        }
                        if (i == 89) {
                            System.out.println(data.totalSteps + "==endDate==" + date);
                            miniDate = data.dayKey;
                        }
                        if (maxData == null || data.totalSteps > maxData.totalSteps) {
                            maxData = data;
                        }
                        LogStore.saveRecord(context, data);
                        selectCal.add(Calendar.DAY_OF_YEAR, -1);
                    }

                    System.out.println("==maxDate==" + maxData.dayKey);
                    SharedPreferences prefs = getPrefs(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("key_max_record_date", maxData.dayKey);
                    // The first date only ever moves earlier. A missing value reads as
                    // Long.MAX_VALUE, so it is always replaced.
                    long firstDate = prefs.getLong("key_first_date", Long.MAX_VALUE);
                    if (firstDate > miniDate) {
                        editor.putLong("key_first_date", miniDate);
                    }
                    editor.apply();
                    Log.d(TAG, "generateTest quit");
                    resetWeekRecordIfNeeded(context);
                    lastStatusDate = -1;
                    refreshStatus(context);
                }
            }
        }.start();
    }

    /**
     * Scans the records for the highest step total, starting from a floor of 6000, and for the day
     * it belongs to. Changed values are written into the caller's editor without applying it; the
     * return value tells the caller whether apply is needed.
     */
    public static boolean updateMaxRecord(ArrayList<ActivityLog> datas, long todayDate, SharedPreferences prefs, SharedPreferences.Editor editor) {
        int interval = 6000;
        int firstOfWeek = prefs.getInt("key_first_of_week", 0);
        if (firstOfWeek < 0 || firstOfWeek >= 7) {
            firstOfWeek = 0;
        }
        Calendar selectCal = DateUtils.fromDayKey(todayDate);
        // Moves the calendar forward from today to a week boundary. With firstOfWeek 0 and
        // DAY_OF_WEEK 4, amount is 3 and the calendar advances three days. With DAY_OF_WEEK 1 and
        // firstOfWeek 3, amount is 9, which exceeds 7 and becomes 2.
        int amount = firstOfWeek + 7 - selectCal.get(Calendar.DAY_OF_WEEK);
        selectCal.add(Calendar.DATE, amount > 7 ? amount - 7 : amount);
        long lastDayOfLastWeek = DateUtils.toDayKey(selectCal);
        ActivityLog maxData = null;
        long maxDate = Long.MAX_VALUE;
        // Each record at or above the running maximum raises that maximum. If its day is earlier
        // than the kept day, it becomes the kept record when it falls after the boundary;
        // otherwise it clears the kept record.
        for (ActivityLog data : datas) {
            if (data.totalSteps >= interval) {
                interval = data.totalSteps;
                if (data.dayKey < maxDate) {
                    if (data.dayKey > lastDayOfLastWeek) {
                        maxDate = data.dayKey;
                        maxData = data;
                    } else {
                        maxData = null;
                    }
                }
            }
        }

        boolean dirty = false;
        long savedMaxDate = prefs.getLong("key_max_record_date", -1);
        if (maxData != null) {
            if (savedMaxDate != maxData.dayKey) {
                dirty = true;
                editor.putLong("key_max_record_date", maxData.dayKey);
            }
        } else if (savedMaxDate != -1) {
            dirty = true;
            editor.putLong("key_max_record_date", -1);
        }

        int savedMax = prefs.getInt("key_max_record", 0);
        if (savedMax != interval) {
            dirty = true;
            editor.putInt("key_max_record", interval);
        }
        return dirty;
    }

    /**
     * Returns -1 before a first date exists, or when the record falls in the same week as the
     * first date.
     */
    public static long getMaxRecordDate(Context context) {
        SharedPreferences prefs = StepUtils.getPrefs(context);
        long firstDate = prefs.getLong("key_first_date", -1);
        if (firstDate < 0) {
            return -1;
        }
        long maxRecordDate = prefs.getLong("key_max_record_date", -1);
        if (DateUtils.isSameWeek(context, firstDate, maxRecordDate)) {
            return -1;
        }

        return maxRecordDate;
    }

    public static void startCounter(Context context) {
        startCounterWithAction(context, null);
    }

    /**
     * Sends the full config extras to CounterService, as a foreground-service start on API 26 and
     * up. The keep-alive flag and counterStarted are set only if the start call does not throw.
     */
    public static void startCounterWithAction(Context context, String action) {
        Intent intent = new Intent(context, CounterService.class);
        if (action != null) {
            intent.putExtra("bundle_key_custom_action", action);
        }
        attachCounterExtras(context, intent);

        try {
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            setAliveEnabled(context, true);
            counterStarted = true;
        } catch (Exception e) {
            SampledEventLogger.logException(context, "startCount", e);
        }
    }

    /**
     * Keep-alive is cleared before the pause broadcast, so anything that checks isAliveEnabled
     * after the pause sees false.
     */
    public static void stopCounter(Context context) {
        setAliveEnabled(context, false);
        context.sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_BROADCAST_PAUSE_STEP_COUNTER"));

        CrashLogger.getInstance().appendCrashLog(context, "StepUtils stopCount");
    }

    /**
     * Returns the shared wrapper around the "config" file in device-protected storage, rebuilding
     * and re-caching it when the weak reference is empty.
     */
    public static SharedPreferences getPrefs(Context context) {
        TimestampedPreferences weakRef = null;
        if (configRef != null) {
            weakRef = configRef.get();
        }
        if (weakRef == null) {
            Context deviceSafeCtx = getDeviceProtectedContext(context, "config");
            SharedPreferences preferences = deviceSafeCtx.getSharedPreferences("config", Context.MODE_PRIVATE);
            weakRef = new TimestampedPreferences(preferences);
            configRef = new WeakReference<TimestampedPreferences>(weakRef);
        }
        return weakRef;
    }

    public static SharedPreferences getPlainConfigPrefs(Context context) {
        SharedPreferences weakRef = null;
        if (prefsRef != null) {
            weakRef = prefsRef.get();
        }
        if (weakRef == null) {
            Context deviceSafeCtx = getDeviceProtectedContext(context, "config");
            SharedPreferences preferences = deviceSafeCtx.getSharedPreferences("config", Context.MODE_PRIVATE);
            weakRef = new TimestampedPreferences(preferences, false);
            prefsRef = new WeakReference<SharedPreferences>(weakRef);
        }
        return weakRef;
    }

    /**
     * On API 24 and up, moves the named preference file from credential storage into
     * device-protected storage and returns that context, so the file can be read before the user
     * unlocks the device. A failed move is only logged, and the device-protected context is used
     * either way.
     */
    public static Context getDeviceProtectedContext(Context context, String configName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!context.isDeviceProtectedStorage()) {
                Context deviceSafeCtx = context.createDeviceProtectedStorageContext();
                if (!deviceSafeCtx.moveSharedPreferencesFrom(context, configName)) {
                    Log.w(TAG, "Failed to migrate shared preferences.");
                }
                context = deviceSafeCtx;
            }
        }
        return context;
    }

    /**
     * Returns the stored first date, or -1. While it is unset, every call reapplies the locale
     * defaults for first day of week and unit type. This method never saves the date;
     * getOrInitFirstDate does that.
     */
    public static long getFirstDate(Context context) {
        SharedPreferences prefs = getPrefs(context);
        long firstDate = prefs.getLong("key_first_date", -1);
        if (firstDate < 0) {
            Configuration cfg = context.getResources().getConfiguration();
            Locale locale = cfg.locale;
            String language = locale.getLanguage();
            String country = locale.getCountry();
            updateFirstDayOfWeekByLocale(context, language, country);
            updateUnitByCountry(context, country);
        }
        return firstDate;
    }

    /**
     * Only a positive stored date is reset to -1; missing or non-positive values are left as they
     * are.
     */
    public static void clearFirstDate(Context context) {
        SharedPreferences prefs = getPrefs(context);
        long firstDate = prefs.getLong("key_first_date", -1);
        if (firstDate > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("key_first_date", -1);
            editor.apply();
        }
    }

    /**
     * Countries in this list get unit type 1 and all others get 0. setUnitType converts the stored
     * measurements only when the unit actually changes.
     */
    private static void updateUnitByCountry(Context context, String country) {
        country = country.toLowerCase();
        if (country.equals("us")
                || country.equals("gb")
                || country.equals("ca")
                || country.equals("au")
                || country.equals("nz")
                || country.equals("ie")
                || country.equals("in")
                || country.equals("my")
                || country.equals("lk")
                || country.equals("hk")
                ) {
            StepUtils.setUnitType(context, 1, false);
        } else {
            StepUtils.setUnitType(context, 0, false);
        }
    }

    /**
     * Calls getFirstDate first so the locale defaults are applied, then saves today as the first
     * date if none existed.
     */
    public static long getOrInitFirstDate(Context context) {
        long firstDate = getFirstDate(context);
        if (firstDate < 0) {
            SharedPreferences prefs = getPrefs(context);
            firstDate = DateUtils.today();
            prefs.edit().putLong("key_first_date", firstDate).apply();
        }
        return firstDate;
    }

    /**
     * Picks the first day of week from the language, with Portuguese split by country. Languages
     * not listed leave the stored value unchanged.
     */
    private static void updateFirstDayOfWeekByLocale(Context context, String language, String cc) {
        language = language.toLowerCase();
        cc = cc.toLowerCase();
        System.out.println(cc + "==updateFirstDayOfWeek==" + language);
        if (language.equals("zh")
                || language.equals("in")
                || language.equals("tr")
                || language.equals("de")
                || language.equals("it")
                || language.equals("ru")
                || language.equals("es")
                ) {
            setFirstOfWeek(context, 1);
        } else if (language.equals("pt")) {
            if (cc.equals("pt")) {
                setFirstOfWeek(context, 1);
            } else {
                setFirstOfWeek(context, 0);
            }
        } else if (language.equals("ko")) {
            setFirstOfWeek(context, 0);
        } else if (language.equals("ar")) {
            setFirstOfWeek(context, 6);
        }
    }

    private static void setFirstOfWeek(Context context, int firstDay) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putInt("key_first_of_week", firstDay).apply();
    }

    public static void resetWeekRecordIfNeeded(Context context) {
        // Resets the week record dates whenever today's day key is greater than -1.
        if (-1 < DateUtils.today()) {
            StepUtils.resetWeekRecordDates(context);
        }
    }

    /**
     * Sets the last week-record date and the last badge date to zero.
     */
    public static void resetWeekRecordDates(Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("key_last_days_in_week_record_date", 0);
        edit.putLong("key_got_badge_date", 0);
        edit.apply();
        Log.d(TAG, "week record date was reset");
    }

    public static int getUnitType(Context context) {
        return getPrefs(context).getInt("key_unit_type", 0);
    }

    public static int getUnit(Context context) {
        return getUnitType(context);
    }

    public static int getUnitKind(Context context) {
        return getUnitType(context);
    }

    /**
     * Returns the stored weight, or 70 kg / 154.322 lbs (70 x 2.2046) when unset, passed through
     * CalorieCalculator.roundToTenth.
     */
    public static float getWeight(Context context) {
        float weight;
        weight = getPrefs(context).getFloat("key_weight", -1);
        if (weight < 0) {
            if (getUnitType(context) == 0) {
                weight = 70;
            } else {
                weight = 154.322f;
            }
        }

        return CalorieCalculator.roundToTenth(weight);
    }

    /**
     * Uses the manual stride when key_stride_from_height is false. Otherwise the stride is derived
     * from height, so with default values it is 68 cm.
     */
    public static float getStride(Context context) {
        if (!StepUtils.getBooleanSafe(context, "key_stride_from_height", true)) {
            return StepUtils.getDefaultStride(context);
        }
        float height = StepUtils.getHeight(context);
        return StepUtils.calcStepLength(context, height);
    }

    /**
     * Returns the stored height, or 170 cm / 66.929 in (170 x 0.3937) when unset, rounded to a
     * whole number, so the imperial default reads 67.
     */
    public static float getHeight(Context context) {
        float height;
        height = getPrefs(context).getFloat("key_height", -1);
        if (height < 0) {
            if (getUnitType(context) == 0) {
                height = 170f;
            } else {
                height = 66.929f;
            }
        }

        return Math.round(height);
    }

    /**
     * Any non-zero stored gender reads as 1.
     */
    public static int getGender(Context context) {
        int gender = getPrefs(context).getInt("key_gender", 0);
        return gender == 0 ? 0 : 1;
    }

    /**
     * The valid range is 0 to 6; anything else falls back to 0.
     */
    public static int getFirstOfWeek(Context context) {
        int firstDay = getPrefs(context).getInt("key_first_of_week", 0);
        if (firstDay < 0 || firstDay >= 7) {
            firstDay = 0;
        }
        return firstDay;
    }

    public static int getOpenTimes(Context context) {
        return getPrefs(context).getInt("key_open_times", 0);
    }

    public static void setOpenTimes(Context context, int openTimes) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("key_open_times", openTimes);
        editor.apply();
    }

    /**
     * On a change, converts the weight and then the height and stride into one editor, applies
     * once, and then announces the change locally. Both conversions read the old values from
     * prefs, and each one writes the new unit type.
     */
    public static void setUnitType(Context context, int unitType, boolean useMainPrefs) {
        SharedPreferences prefs = useMainPrefs ? getPrefs(context) : getPlainConfigPrefs(context);
        int oldUnit = prefs.getInt("key_unit_type", 0);
        if (oldUnit != unitType) {
            SharedPreferences.Editor editor = prefs.edit();
            convertUnits(context, prefs, editor, unitType, true, false);
            convertUnits(context, prefs, editor, unitType, false, false);
            editor.apply();
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE"));
        }
    }

    // Converts either height and stride or the weight to the new unit.
    private static void convertUnits(Context context, SharedPreferences prefs, SharedPreferences.Editor editor, int newUnit, boolean heightAndStride, boolean needBroadcast) {
        // Reads each stored value, with defaults of 170, 68 and 70, then converts it to newUnit
        // and clamps it. Unit type 1 means inches and pounds: height is held to 10 to 98 inches
        // and stride to 4 to 39, matching 25 to 250 cm and 10 to 100 cm. For example, 170 cm
        // becomes 67 in and 70 kg becomes 154.322 lbs.
        float weight = 0;
        float height = 0;
        float stride = 0;
        if (newUnit == 1) {
            if (heightAndStride) {
                height = prefs.getFloat("key_height", 170);
                stride = prefs.getFloat("key_step_stride", 68);

                height = clampAndConvert(height, 0, true, 25, 250);
                stride = clampAndConvert(stride, 0, true, 10, 100);
            } else {
                weight = prefs.getFloat("key_weight", 70);

                // In pounds, the weight is clamped between floor and cap values taken through
                // roundToTenth.
                weight = Math.max(weight * 2.2046f, CalorieCalculator.roundToTenth(33.069f));
                weight = Math.min(weight, CalorieCalculator.roundToTenth(663.36414f));
            }
        } else {
            if (heightAndStride) {
                height = prefs.getFloat("key_height", 170);
                stride = prefs.getFloat("key_step_stride", 68);

                height = clampAndConvert(height, 1, true, 25, 250);
                stride = clampAndConvert(stride, 1, true, 10, 100);
            } else {
                weight = prefs.getFloat("key_weight", 70);
                // Converted back to kilograms, the weight is kept between 15 and 300.90.
                weight = Math.max(weight / 2.2046f, 15);
                weight = Math.min(weight, 300.90f);
            }
        }

        if (heightAndStride) {
            editor.putFloat("key_height", height);
            editor.putFloat("key_step_stride", stride);
        } else {
            editor.putFloat("key_weight", weight);
        }

        // The unit type is written even though each call converts only one group of values.
        editor.putInt("key_unit_type", newUnit);

        if (needBroadcast) {
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE"));
        }
    }

    // Optionally switches the value between cm and inches, then rounds it and
    // clamps it to the range given in cm (converted to inches for imperial).
    public static float clampAndConvert(float size, int unit, boolean isMetric, int metricMin, int metricMax) {
        // unit is the unit of the incoming size. When isMetric is true, the size is first switched
        // to the other unit, so unit 0 with 170 gives 66.929 and continues as unit 1.
        if (isMetric) {
            if (unit == 0) {
                size *= 0.3937f;
                unit = 1;
            } else {
                size /= 0.3937f;
                unit = 0;
            }
        }

        // After rounding, centimetres are clamped to the given bounds, and inches to those bounds
        // times 0.3937, rounded: 25 to 250 cm becomes 10 to 98 in.
        size = Math.round(size);
        if (unit == 0) {
            size = Math.min(size, metricMax);
            size = Math.max(size, metricMin);
        } else {
            size = Math.min(size, Math.round(metricMax * 0.3937f));
            size = Math.max(size, Math.round(metricMin * 0.3937f));
        }

        return size;
    }

    /**
     * Turns any non-zero gender into 1 before writing it.
     */
    public static void setGender(Context context, int gender, boolean useMainPrefs) {
        if (gender != 0) {
            gender = 1;
        }
        SharedPreferences prefs = useMainPrefs ? getPrefs(context) : getPlainConfigPrefs(context);
        prefs.edit().putInt("key_gender", gender).apply();
    }

    /**
     * A null context is ignored, and any Throwable from the launch is logged instead of thrown.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            SampledEventLogger.logException(context, "Utils-startActivity", e);
        }
    }

    public static void clearLastStartDate(Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("key_last_start_date", 0);
        editor.apply();
    }

    /**
     * Maps Calendar day numbers 1 to 7 onto bits 0 to 6, wrapping other values with a non-negative
     * modulo. Calendar.MONDAY (2) checks bit 1, so a mask of 127 matches every day.
     */
    public static boolean isDayInWeekMask(int dayOfWeek, long dayOfWeeks) {
        dayOfWeek = (dayOfWeek - 1) % 7;
        if (dayOfWeek < 0) {
            dayOfWeek += 7;
        }
        return ((1 << dayOfWeek) & dayOfWeeks) != 0;
    }

    /**
     * A missing or negative mask means all seven days (127) and shows the every-day label; any
     * other mask lists the selected day names.
     */
    public static String getRepeatText(Context context, String typeKey, String[] dayOfWeeks) {
        long dayOfWeek = StepUtils.getLongSafe(context, typeKey, -1);
        if (dayOfWeek < 0) {
            dayOfWeek = 127;
        }
        if (dayOfWeek == 127) {
            return context.getString(R.string.every_day);
        }

        return joinWeekdays(dayOfWeek, dayOfWeeks);
    }

    /**
     * Appends dayOfWeeks[i] for each set bit from 0 to 6, joined by a comma and a space, so a mask
     * of 5 yields the names at index 0 and 2. The array needs an entry for every set bit.
     */
    public static String joinWeekdays(long days, String[] dayOfWeeks) {
        StringBuilder builder = new StringBuilder(64);
        for (int i = 0; i < 7; i++) {
            long day = 1 << i;
            if ((day & days) != 0) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(dayOfWeeks[i]);
            }
        }

        return builder.toString();
    }

    /**
     * Increments first, then stores and returns the new count, so the first call returns 1.
     * checkDailyKillCount reports this count and sets it back to zero each day.
     */
    public static long incrementIdleWakeCount(SharedPreferences prefs) {
        long count = prefs.getLong("key_idle_try_wake_count", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("key_idle_try_wake_count", ++count).apply();
        return count;
    }

    /**
     * Builds an android.resource URI with this package as the authority and a path of the resource
     * type followed by the entry name.
     */
    public static Uri getResourceUri(Context context, int resId) {
        Resources res = context.getResources();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("android.resource")
                .authority("evveto.runningapp.runningtracker")
                .path(res.getResourceTypeName(resId))
                .appendPath(res.getResourceEntryName(resId));

        Uri uri = builder.build();
        return uri;
    }

    /**
     * Formats with comma grouping and no decimals using English symbols, so 12345.6 gives 12,346.
     * For French, the commas become periods, giving 12.346.
     */
    public static String formatCount(Context context, double count) {
        DecimalFormat df = new DecimalFormat("###,##0",
                new DecimalFormatSymbols(Locale.ENGLISH));
        String format = df.format(count);
        Locale locale = context.getResources().getConfiguration().locale;
        String lang = locale.getLanguage().toLowerCase();
        if ("fr".equals(lang)) {
            format = format.replaceAll(",", ".");
        }
        return format;
    }

    /**
     * dayTime is packed as hours times 100 plus minutes, so 730 is 7:30 and 1945 is 19:45. The
     * result is formatted with the app's time pattern.
     */
    public static String formatTime(Context context, int dayTime) {
        SimpleDateFormat sdf = DateUtils.getTimeFormat(context);
        Calendar selectCal = Calendar.getInstance();
        selectCal.set(Calendar.HOUR_OF_DAY, dayTime / 100);
        selectCal.set(Calendar.MINUTE, dayTime % 100);
        return sdf.format(selectCal.getTime());
    }

    /**
     * Counts calls per UTC day in one long, stored as the day key times 1000 plus the count; a
     * stored 5000003 decodes to day 5000 with count 3. On a new day it logs the old count and the
     * idle wake count, sets the wake count to zero, restarts the count at 1 and returns a summary.
     * Same-day calls add one but stop at 999, so the count never overflows into the day part, and
     * an unset value starts the day without logging.
     */
    public static String checkDailyKillCount(Context context, SharedPreferences prefs) {
        final String DK_D_C_W = "DK_D_C_W: ";
        long utcDate = prefs.getLong("key_today_kill_count_utc", 0);
        long date = utcDate / 1000;
        long curDate = DateUtils.toDayKey(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        long count = utcDate - date * 1000;
        String msg = "";
        SharedPreferences.Editor editor = prefs.edit();
        if (date != curDate) {
            if (utcDate != 0) {
                long wakeWount = prefs.getLong("key_idle_try_wake_count", 0);
                editor.putLong("key_idle_try_wake_count", 0);
                SampledEventLogger.logEvent(context, "daily_kill", String.valueOf(date), "", Long.valueOf(count));
                SampledEventLogger.logEvent(context, "daily_wake", String.valueOf(date), "", Long.valueOf(wakeWount));
                msg = DK_D_C_W + String.valueOf(date) + ", " + count + "," + wakeWount;
            }
            utcDate = curDate * 1000 + 1;
        } else {
            if (count < 999) {
                utcDate = utcDate + 1;
            }
        }

        editor.putLong("key_today_kill_count_utc", utcDate).apply();

        return msg;
    }

    /**
     * Reconciles the preference snapshot with the database record for the date. A snapshot for
     * another day is first saved to the database when that day is missing there, or holds fewer
     * steps with a reset time no later than the snapshot's. For the same day the snapshot wins
     * under that same test; otherwise the database record, which may be null, is returned.
     */
    public static ActivityLog getStepRecord(Context context, long date) {
        ActivityLog data1 = loadStepRecordFromPrefs(context);
        ActivityLog data2 = LogStore.getRecord(context, date);
        if (data2 != null) {
            Log.d(TAG, "DB has step " + data2.totalSteps);
        }
        if (data1 != null) {
            Log.d(TAG, "SP has step " + data1.totalSteps);
            if (data1.dayKey != date) {

                ActivityLog reloadLog = LogStore.getRecord(context, data1.dayKey);
                if (reloadLog == null ||
                        (reloadLog.totalSteps < data1.totalSteps && reloadLog.resetTime <= data1.resetTime)) {
                    LogStore.saveRecord(context, data1);
                }
                data1 = null;
            } else if (data2 == null ||
                    (data2.totalSteps < data1.totalSteps && data2.resetTime <= data1.resetTime)) {
            } else {
                data1 = null;
            }
        }

        return data1 != null ? data1 : data2;
    }

    /**
     * Reads the snapshot from the device-protected "service" file opened with MODE_MULTI_PROCESS.
     * Returns null when no date is stored or both payloads are empty. The base payload is decoded
     * first; if it is absent or decodes to null, the JSON info array is used instead, and
     * malformed JSON yields null.
     */
    private static ActivityLog loadStepRecordFromPrefs(Context context) {
        Context deviceProtectedContext = getDeviceProtectedContext(context, "service");
        TimestampedPreferences timestampedPreferences = new TimestampedPreferences(deviceProtectedContext.getSharedPreferences("service", Context.MODE_MULTI_PROCESS), false);
        long date = timestampedPreferences.getLong("step_date", 0);
        String info = timestampedPreferences.getString("step_info", "");
        String base = timestampedPreferences.getString("step_info_base", "");
        if ((date == 0 || (info.length() == 0) && base.length() == 0)) {
            return null;
        }

        try {
            ActivityLog r = null;
            if (base.length() != 0) {
                r = ActivityLog.decode(base, date);
                if (r != null) {
                    return r;
                }
            }
            if ((info.length() != 0)) {
                JSONArray cats = new JSONArray(info);
                r = new ActivityLog(-1, date, cats);
                return r;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
