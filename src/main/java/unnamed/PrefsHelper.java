package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value lives in the one preferences file "SevenMins-TTS", opened in private mode. All
 * methods lock on the class, so calls never interleave.
 */
final class PrefsHelper {
    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("SevenMins-TTS", Context.MODE_PRIVATE);
    }

    public static synchronized String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static synchronized void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static synchronized boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getPrefs(context).getBoolean(key, false);
    }

    public static synchronized void putStringAsync(Context context, String key, String value) {
        // apply updates memory at once, writes to disk in the background and reports no result.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static synchronized void putStringSync(Context context, String key, String value) {
        // commit blocks the calling thread until the disk write ends. Use it when the value must
        // be stored before going on.
        getPrefs(context).edit().putString(key, value).commit();
    }
}
