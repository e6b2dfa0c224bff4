/*
 * Sends Firebase Analytics events built from paired name and value arrays, after a config check
 * and an optional per-call gate. The enabled flag is read from the ad config on first use and
 * cached in a static field. Because of that cache, a later config change is not seen in the same
 * process.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

/**
 * Firebase Analytics event logger.
 *
 * <p>Logging can be switched off by the "enable_FBA" config value or
 * suppressed by an optional {@link Gate}.
 */
public final class FirebaseEventLogger {

    private static Gate gate;
    /**
     * Null until the first event with a non-null context; after that it holds the config result
     * for the rest of the process.
     */
    private static Boolean analyticsEnabled;

    public static void logSelectContent(Context context, String mediationName, String adUnitId) {
        logEvent2(context, "select_content", new String[]{"content_type", "item_id"}, new String[]{mediationName, adUnitId});
    }

    public static void logEvent2(Context context, String eventName, String[] param1s, Object[] param2s) {
        if (context == null) {
            return;
        }

        if (analyticsEnabled == null) {
            analyticsEnabled = isEnabledByConfig(context);
        }
        if (!analyticsEnabled) {
            return;
        }
        if (gate != null && !gate.isAllowed()) {
            return;
        }

        try {
            Bundle bundle = new Bundle();
            // param1s and param2s are paired by index, and values that are neither String nor Long
            // are dropped. A shorter param2s throws, which the catch absorbs, so no event is sent.
            for (int i = 0; i < param1s.length; i++) {
                if (param2s[i] instanceof String) {
                    bundle.putString(param1s[i], (String) param2s[i]);
                } else if (param2s[i] instanceof Long) {
                    bundle.putLong(param1s[i], (Long) param2s[i]);
                }
            }
            FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setGate(Gate gate1) {
        gate = gate1;
    }

    /**
     * Logging stays on when the config is empty, unparseable or lacks enable_FBA. When the key
     * exists, only an integer 1 keeps it on, so {"enable_FBA":0} turns logging off.
     */
    private static boolean isEnabledByConfig(Context context) {
        if (context == null) {
            return true;
        }

        String string = AdConfigHelper.readConfig(context);
        if (string.equals("")) {
            return true;
        }

        try {
            JSONObject jsonObject = new JSONObject(string);
            if (jsonObject.has("enable_FBA")) {
                return jsonObject.getInt("enable_FBA") == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Checked on every event after the config flag; returning false drops only that event.
     */
    public interface Gate {
        boolean isAllowed();
    }
}
