/*
 * Builds per-vendor intent maps from a JSON asset for three guide kinds: auto, protect and
 * overlay. The constructor reads the asset through readAssetData, takes the object named by
 * configName via loadConfigJson, and hands each present section to parseIntents. Each section is
 * parsed in its own try block, so a bad section leaves its map empty without affecting the others.
 * isIntentAvailable is a static helper for checking whether a looked-up intent can be resolved.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cylalor.permissionguide.utils.DataUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideConfig {

    protected String configName;
    /**
     * Keyed by the integer vendor id parsed from the JSON key; stays an empty map when the section
     * is absent or fails to parse.
     */
    Map<Integer, Intent> autoIntents = new HashMap<>();
    Map<Integer, Intent> protectIntents = new HashMap<>();
    Map<Integer, Intent> overlayIntents = new HashMap<>();

    protected GuideConfig(Context context, String configName) {

        // An empty or null configName skips loading entirely, leaving all three maps empty.
        if (!TextUtils.isEmpty(configName)) {
            JSONObject configJson = loadConfigJson(context, configName);
            if (configJson != null) {
                try {
                    if (configJson.has("auto"))
                        autoIntents = parseIntents(context, configJson.getJSONObject("auto"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (configJson.has("protect"))
                        protectIntents = parseIntents(context, configJson.getJSONObject("protect"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (configJson.has("overlay")) {
                        overlayIntents = parseIntents(context, configJson.getJSONObject("overlay"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        this.configName = configName;
    }

    /**
     * Returns null when the asset is empty or unreadable, or when it has no object under
     * configName, because getJSONObject throws and that exception is caught here.
     */
    public static JSONObject loadConfigJson(Context context, String configName) {
        String data = readAssetData(context);
        if (!TextUtils.isEmpty(data)) {
            try {
                return new JSONObject(data).getJSONObject(configName);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Logging is wrapped separately so that a failure inside the logger cannot
                    // escape this method.
                    GuideLog.logException(e);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reads the asset named "data" and returns an empty string on any failure, which
     * loadConfigJson treats the same as a missing asset.
     */
    private static String readAssetData(Context context) {
        String data;
        try {
            data = DataUtils.getData(context.getResources().getAssets(), "data");
        } catch (Exception e) {
            e.printStackTrace();
            data = "";
            try {
                GuideLog.logException(e);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Each key of config is a vendor id. For example, key "3" with {"pack":"p","class":"c"} maps 3
     * to an intent targeting component p/c.
     */
    private static Map<Integer, Intent> parseIntents(Context context, JSONObject config) {
        Map<Integer, Intent> intents = new HashMap<>();
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String vendor = keys.next();
            Intent intent = null;
            try {
                // If the value is not a JSON object, this throws before an intent is built, so
                // intent stays null and the entry is dropped.
                JSONObject item = config.getJSONObject(vendor);
                if (item.has("action")) {
                    intent = new Intent(item.optString("action"));
                } else {
                    intent = new Intent();
                }
                if (item.has("pack") && item.has("class")) {
                    intent.setClassName(item.getString("pack"), item.getString("class"));
                }
                if (item.has("category")) {
                    intent.addCategory(item.getString("category"));
                }
                // "launch" discards everything built above and uses the package's launch intent
                // instead. For an unknown package that is null, so the entry is skipped.
                if (item.has("launch")) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(item.getString("launch"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int vendorInt;
            try {
                vendorInt = Integer.parseInt(vendor);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // -1 marks a non-numeric key; the check below drops it, and it also drops a
                // literal key of "-1".
                vendorInt = -1;
            }
            if (vendorInt != -1 && intent != null) {
                intents.put(vendorInt, intent);
            }
        }
        return intents;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (intent == null) return false;
        return GuideUtils.isIntentResolvable(context, intent);
    }
}
