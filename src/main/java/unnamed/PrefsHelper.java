package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value lives in the one preferences file "SevenMins-TTS", opened with mode 0 (private). All
 * methods lock on the class, so calls never interleave.
 */
final class PrefsHelper {
    private static synchronized SharedPreferences getPrefs(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SevenMins-TTS", 0);
        return sharedPreferences;
    }

    public static synchronized String getString(Context context, String str, String str2) {
        return getPrefs(context).getString(str, str2);
    }

    public static synchronized void putBoolean(Context context, String str, boolean z) {
        getPrefs(context).edit().putBoolean(str, z).apply();
    }

    public static synchronized boolean getBoolean(Context context, String str) {
        // A missing key reads as false.
        return getPrefs(context).getBoolean(str, false);
    }

    public static synchronized void putStringAsync(Context context, String str, String str2) {
        // apply updates memory at once, writes to disk in the background and reports no result.
        getPrefs(context).edit().putString(str, str2).apply();
    }

    public static synchronized void putStringSync(Context context, String str, String str2) {
        // commit blocks the calling thread until the disk write ends. Use it when the value must
        // be stored before going on.
        getPrefs(context).edit().putString(str, str2).commit();
    }
}
