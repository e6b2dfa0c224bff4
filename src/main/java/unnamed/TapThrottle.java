/*
 * Detects rapid repeated taps on a target, keyed by its hashCode in a static map with no locking.
 * Each entry holds the last tap time and a count. A tap within 1000 ms of the previous one raises
 * the count and moves the time forward, so the window slides. A longer gap resets the count to 1.
 * Taps 100 ms apart return true from the tenth onward. Entries are never removed.
 */
package unnamed;

import android.content.ComponentCallbacks;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class TapThrottle {
    private static Map<Integer, Long[]> clickWindows = new HashMap();

    public static boolean isRapidRepeat(ComponentCallbacks target) {
        int id = target.hashCode();
        Long[] value = clickWindows.get(Integer.valueOf(id));
        long currentTime = SystemClock.elapsedRealtime();
        if (value == null || value.length <= 1 || currentTime >= value[0].longValue() + 1000) {
            clickWindows.put(Integer.valueOf(id), new Long[]{Long.valueOf(currentTime), Long.valueOf(1)});
        } else {
            value[0] = Long.valueOf(currentTime);
            long clicks = value[1].longValue() + 1;
            value[1] = Long.valueOf(clicks);
            if (clicks >= 10) {
                return true;
            }
        }
        return false;
    }
}
