/*
 * Records uncaught exceptions through CrashLogger, then passes each one to whatever was the
 * default handler when this object was built. The constructor also makes sure a random id is
 * stored under "anr_uuid" in the "Global" preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public final class AnrHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public AnrHandler(Context context) {
        this.context = context;
        // The default handler is read only once, here. An instance must be created before it is
        // set as the default handler, or it would forward to itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (getUuid(context).equals("")) {
            // When no id is stored yet, a random long is saved as its decimal string; apply writes
            // it asynchronously.
            String uuid = "" + new Random().nextLong();
            getPrefs(context).edit().putString("anr_uuid", uuid).apply();
        }
    }

    public static String getUuid(Context ctx) {
        return getPrefs(ctx).getString("anr_uuid", "");
    }

    private static SharedPreferences getPrefs(Context c) {
        return StepUtils.getDeviceProtectedContext(c, "Global").getSharedPreferences("Global", Context.MODE_PRIVATE);
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        CrashLogger.getInstance().logException(this.context, e);
        this.defaultHandler.uncaughtException(t, e);
    }
}
