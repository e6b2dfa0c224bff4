/*
 * isLowMemory is static and asks ActivityManager afresh on every call. The synchronized
 * getInstance lazily creates a singleton that holds no state of its own.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Tells the ad managers whether the device is short of memory, so that no ad is loaded then.
 */
public final class MemoryChecker {
    private static MemoryChecker instance;

    public static synchronized MemoryChecker getInstance() {
        if (instance == null) {
            instance = new MemoryChecker();
        }
        return instance;
    }

    public static boolean isLowMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // lowMemory is the system's own verdict against its threshold, not a limit chosen here.
        return memoryInfo.lowMemory;
    }
}
