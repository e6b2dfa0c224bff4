/*
 * Static logging at error level, gated on ConsentManager.debugMode at each call; getInstance
 * lazily creates one instance under the class lock, though log and logException are static and
 * don't use it.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Log of the ad classes. Lines go to logcat under "ad_log", and only in debug mode
 * (ConsentManager.debugMode), as AdmobRewardedVideoAdapter logs its ids.
 */
public final class AdLog {
    private static AdLog instance;

    public static synchronized AdLog getInstance() {
        if (instance == null) {
            instance = new AdLog();
        }
        return instance;
    }

    public static void log(Context context, String message) {
        if (ConsentManager.debugMode) Log.e("ad_log", message);
    }

    public static void logException(Context context, Throwable throwable) {
        // String.valueOf gives "null" for a null throwable.
        if (ConsentManager.debugMode) Log.e("ad_log", String.valueOf(throwable), throwable);
    }
}
