/*
 * One eagerly created instance. Its volatile handler, null until assigned, is seen by every thread
 * that reads it.
 */
package unnamed;

import android.os.Handler;

/**
 * Holds the main-thread handler that process-wide callbacks are posted to.
 */
public final class GlobalCallbacks {
    private static final GlobalCallbacks INSTANCE = new GlobalCallbacks();
    public volatile Handler handler;

    public static GlobalCallbacks getInstance() {
        return INSTANCE;
    }
}
