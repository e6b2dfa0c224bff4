/*
 * Decides whether the current device is on an exclusion list read from the JSON text that
 * ExercisesUtils.getAllJson returns for the name "ed". The JSON maps lower-case manufacturer names
 * to objects with "devices" and "models" arrays. The device is excluded when its Build.DEVICE or
 * Build.MODEL matches an entry, ignoring case. A saved outcome is kept under KEY_EXCLUDED in the
 * prefs from StepUtils.getPlainConfigPrefs and read back by getExcludedState. The single instance
 * is created lazily with double-checked locking on a private lock object.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zj.lib.guidetips.ExercisesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExcludedDeviceChecker {

    static final String KEY_EXCLUDED = "excluded_device_checker_is_excluded";
    /**
     * This zero-length array serves only as the monitor for getInstance.
     */
    private static final byte[] lock = new byte[0];

    private static ExcludedDeviceChecker instance;

    public static SharedPreferences getPreferences(Context c) {
        return StepUtils.getPlainConfigPrefs(c);
    }

    public boolean excluded = false;
    public boolean checked = false;

    /**
     * These are lowered once, at class load. Manufacturer keys in the JSON must therefore be lower
     * case, while array entries are compared ignoring case.
     */
    private static final String manufacturer = Build.MANUFACTURER.toLowerCase();
    private static final String model = Build.MODEL.toLowerCase();
    private static final String device = Build.DEVICE.toLowerCase();

    /**
     * The handler is bound to the looper of the thread that first calls getInstance.
     */
    Handler handler = new Handler(Looper.myLooper());

    public interface ResultListener {
        void onResult(boolean excluded);
    }

    public ResultListener listener;


    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * constructing an instance.
     */
    public static ExcludedDeviceChecker getInstance() {
        if(instance == null) {
            synchronized (lock) {
                if(instance == null) {
                    instance  = new ExcludedDeviceChecker();
                }
            }
        }
        return instance;
    }

    private static boolean arrayContains(JSONObject root, String key, String value) {
        // opt returns null for a missing key, so an absent array simply yields false. A value that
        // is not an array makes getJSONArray throw; that exception is caught and also yields
        // false. Example: {"devices":["SM-X"]} with value "sm-x" returns true.
        if(root.opt(key) != null) {
            try {
                JSONArray ar = root.getJSONArray(key);
                if(ar != null && ar.length() > 0) {
                    for(int i = 0; i < ar.length(); i++) {
                        String s = ar.getString(i);
                        if(s.equalsIgnoreCase(value)) return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns 1 if the device is stored as excluded, 0 if stored as not excluded, -1 if not checked yet.
     */
    public static int getExcludedState(Context c) {
        SharedPreferences prefs = getPreferences(c);
        // contains() separates "never stored" (-1) from a stored false (0), which getBoolean alone
        // cannot do.
        if(prefs.contains(KEY_EXCLUDED)) {
            return prefs.getBoolean(KEY_EXCLUDED, false) ? 1 : 0;
        }
       return -1;
    }

    static JSONObject loadDeviceJson(AssetManager am) {
        JSONObject root = null;
        try {
            // Content that does not parse leaves null, and isExcludedDevice treats null as not
            // excluded.
            root = new JSONObject(ExercisesUtils.getAllJson(am, "ed"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    static boolean isExcludedDevice(JSONObject root) {
        boolean excluded = false;
        if(root != null && root.opt(manufacturer) != null) {
            try {
                JSONObject manuf = root.getJSONObject(manufacturer);
                // Devices are checked first, then models, and either match returns true. Example:
                // with {"samsung":{"models":["sm-g900f"]}}, a Samsung whose MODEL is "SM-G900F" is
                // lowered to "sm-g900f" and excluded. A manufacturer value that is not an object
                // throws, is caught, and gives false.
                excluded = arrayContains(manuf, "devices", device);
                if(excluded) return true;
                excluded = arrayContains(manuf, "models", model);
                if(excluded) return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
