/*
 * Reads first_launch_time, where -1 means unset, and writes the current time only on the first
 * call. On every call it then publishes that time with state 1 to UserStateStore.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records the time of the app's first launch (kept in the "Global" preferences) and marks the
 * user state as launched.
 */
public final class LaunchHelper {
    public static void initFirstLaunch(Context context) {
        SharedPreferences prefs = StepUtils.getDeviceProtectedContext(context, "Global").getSharedPreferences("Global", Context.MODE_PRIVATE);
        long time = prefs.getLong("first_launch_time", -1);
        if (time == -1) {
            time = System.currentTimeMillis();
            // apply writes asynchronously; the in-memory time is what gets published below.
            prefs.edit().putLong("first_launch_time", time).apply();
        }
        UserStateStore.getInstance().setState(new UserStateStore.State(time, 1));
    }
}
