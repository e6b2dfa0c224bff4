// Stand-in for the outside crash-reporting SDK's exception log (its logException), which is not
// fetched: the exception goes to logcat.
package unnamed;

import android.util.Log;

public final class GuideLog {
    public static void logException(Throwable throwable) {
        Log.w("GuideLog", throwable);
    }
}
