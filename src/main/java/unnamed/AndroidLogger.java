/*
 * Writes to android.util.Log, dropping any message whose priority is below a fixed threshold. The
 * threshold is DEBUG with the no-argument constructor and INFO with the byte constructor. Every
 * level method and println route through isLoggable.
 */
package unnamed;

import android.util.Log;

public final class AndroidLogger implements ComponentRegistry {
    public AndroidLogger() {
        level = Log.DEBUG;
    }

    /**
     * Lowest Log priority that is written. It is set only by the constructors.
     */
    private int level;

    /**
     * The byte value is ignored; the parameter only selects this INFO-threshold constructor.
     */
    public AndroidLogger(byte unused) {
        level = Log.INFO;
    }

    @Override
    public final void debug(String tag, String message, Throwable exception) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, message, exception);
        }
    }

    @Override
    public final void debug(String tag, String message) {
        debug(tag, message, null);
    }

    @Override
    public final boolean isLoggable(int level) {
        // A message passes when the threshold is at or below its priority. For example, with the
        // INFO threshold (4), a debug message (3) fails 4 <= 3 and is dropped.
        return this.level <= level;
    }

    @Override
    public final void verbose(String tag, String message) {
        // VERBOSE (2) is below both possible thresholds, so with either constructor this branch
        // never runs.
        if (isLoggable(Log.VERBOSE)) {
            Log.v(tag, message, null);
        }
    }

    @Override
    public final void warn(String tag, String message, Throwable exception) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, message, exception);
        }
    }

    @Override
    public final void info(String tag, String message) {
        if (isLoggable(Log.INFO)) {
            Log.i(tag, message, null);
        }
    }

    @Override
    public final void error(String tag, String message, Throwable exception) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, message, exception);
        }
    }

    @Override
    public final void warn(String tag, String message) {
        warn(tag, message, null);
    }

    @Override
    public final void error(String tag, String message) {
        error(tag, message, null);
    }

    @Override
    public final void println(int priority, String tag, String message) {
        // The caller's priority is filtered the same way, so values outside the Log constants are
        // still checked against the threshold.
        if (isLoggable(priority)) {
            Log.println(priority, tag, message);
        }
    }
}
