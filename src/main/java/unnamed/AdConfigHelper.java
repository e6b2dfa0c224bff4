/*
 * Every method reads or writes the single private preferences file. The configuration is kept as
 * one JSON string and parsed again on each readValue call, so a value set with setConfig is seen
 * by the next read. Several methods are second names for others and return the same results.
 * Missing, empty or unparsable configuration yields the caller's default.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.ads.consent.ConsentStatus;

import org.json.JSONObject;

/**
 * The ad library's stored settings: its preferences (server address, request data, the ad
 * configuration the server sent, consent) and the values read from that configuration.
 */
public final class AdConfigHelper {
    private static final String PREFS_NAME = "ad_config";

    public static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    /** Throws when the preferences can't be read (for example before the user unlocks). */
    public static void checkAvailable(Context context) {
        // getAll forces the file to load, so the failure surfaces here rather than at a later
        // read.
        getPreferences(context).getAll();
    }

    /** The ad configuration (JSON) the server sent, or "" before any. */
    public static String getConfig(Context context) {
        return getPreferences(context).getString("config", "");
    }

    public static String readConfig(Context context) {
        return getConfig(context);
    }

    public static void setConfig(Context context, String config) {
        // apply updates the in-memory values at once and writes the file in the background.
        getPreferences(context).edit().putString("config", config).apply();
    }

    public static boolean hasCommonConfig(Context context) {
        // True once a non-empty "common_config" string is stored.
        return !TextUtils.isEmpty(getPreferences(context).getString("common_config", ""));
    }

    /** A value of the ad configuration, or dft when the configuration lacks it. */
    public static String readValue(Context context, String key, String dft) {
        return readValue(getConfig(context), key, dft);
    }

    private static String readValue(String config, String key, String dft) {
        if (TextUtils.isEmpty(config)) {
            return dft;
        }
        try {
            JSONObject jsonObject = new JSONObject(config);
            // optString turns non-string values into text, so a number 2 is read as "2"; malformed
            // JSON is caught below and gives dft.
            return jsonObject.has(key) ? jsonObject.optString(key, dft) : dft;
        } catch (Exception e) {
            e.printStackTrace();
            return dft;
        }
    }

    public static String readAbValue(Context context, String name, String dft) {
        return readValue(context, name, dft);
    }

    public static void saveAbTestState(Context context, String state) {
        getPreferences(context).edit().putString("ab_test_state", state).apply();
    }

    /** Source lists (JSON arrays of source names) of each ad place, keyed by the place. */
    public static String getBannerSource(Context context, String key) {
        return readValue(context, key, "");
    }

    public static String getNativeSource(Context context, String key) {
        return readValue(context, key, "");
    }

    public static String getFullMainSource(Context context, String key) {
        return readValue(context, key, "");
    }

    public static String getVideoSource(Context context, String key) {
        return readValue(context, key, "");
    }

    public static String getNoClickArea(Context context, String key) {
        // Example: key "home" reads "home_no_click_area".
        return readValue(context, key + "_no_click_area", "");
    }

    /** 0 default, 1 HK, 2 SG; read from commonConfig when given, else from the ad configuration. */
    public static int getPublisherIndex(Context context, String commonConfig) {
        // An empty commonConfig falls back to the stored configuration.
        String config = TextUtils.isEmpty(commonConfig) ? getConfig(context) : commonConfig;
        try {
            // A value that isn't an integer, such as "2.5", gives 0.
            return Integer.parseInt(readValue(config, "publisher_index", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getRegion(Context context, String commonConfig) {
        return getPublisherIndex(context, commonConfig);
    }

    public static boolean isAdxEnabled(Context context, String commonConfig) {
        String config = TextUtils.isEmpty(commonConfig) ? getConfig(context) : commonConfig;
        // Only the text "1" (or the number 1) enables it; "true" does not.
        return "1".equals(readValue(config, "adx", "0"));
    }

    /** -1 not known yet, 0 in the EEA (or unknown there), 1 outside. */
    public static int getConsentSetting(Context context) {
        return getPreferences(context).getInt("consent_setting", -1);
    }

    public static int getConsentState(Context context) {
        return getConsentSetting(context);
    }

    public static void setConsentCode(Context context, int code) {
        // Writes the key that getConsentSetting reads.
        getPreferences(context).edit().putInt("consent_setting", code).apply();
    }

    public static ConsentStatus getConsentStatus(Context context) {
        try {
            // setConsentStatus stores the enum name. A missing value gives UNKNOWN, and an unknown
            // name is caught below and gives UNKNOWN too.
            return ConsentStatus.valueOf(getPreferences(context).getString("consent_status", ConsentStatus.UNKNOWN.name()));
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }

    public static void setConsentStatus(Context context, ConsentStatus status) {
        getPreferences(context).edit().putString("consent_status", status.name()).apply();
    }
}
