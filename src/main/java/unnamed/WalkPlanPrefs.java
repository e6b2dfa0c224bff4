/*
 * A process-wide singleton over the "walk_plan_prefs" SharedPreferences file. Its typed put
 * methods write through apply, and its get methods default to false, 0, 0L or a string the caller
 * supplies.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class WalkPlanPrefs {
    private static WalkPlanPrefs instance;
    private SharedPreferences prefs;

    private WalkPlanPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences("walk_plan_prefs", 0);
    }

    /**
     * Created lazily without synchronization; prefs come from the first caller's context, and
     * later contexts are ignored.
     */
    public static WalkPlanPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new WalkPlanPrefs(context);
        }
        return instance;
    }

    public final void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    public final void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public final void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public final boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public final int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public final String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public final long getLong(String key) {
        return prefs.getLong(key, 0L);
    }
}
