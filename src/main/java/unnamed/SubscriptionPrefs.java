package unnamed;

import android.content.Context;

/**
 * Only DebugMoreActivity names it, past its tamper checks, which stop the screen: written no further than it compiles.
 */
public final class SubscriptionPrefs {
    private static final SubscriptionPrefs instance = new SubscriptionPrefs();

    public static SubscriptionPrefs getInstance(Context context) {
        return instance;
    }

    public static boolean isSevenDayFree(Context context) {
        return false;
    }
}
