/*
 * Sends each message straight to logcat at debug level, unfiltered.
 */
package unnamed;

import android.util.Log;

/**
 * Debug logging for the start-up classes.
 */
public final class AppLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
