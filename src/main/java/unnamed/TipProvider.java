/*
 * Picks a tip text for one of 20 event kinds from a per-language JSON asset whose keys are the
 * kind names. The parsed JSON is held in a static cache along with its language code. shownIds
 * remembers which kinds have already produced a tip so that "first"-style entries can depend on
 * it, and tipIndex stores a per-kind cursor for in-order cycling. clearShown empties the shown
 * set.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.zj.lib.guidetips.ExercisesUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class TipProvider {
    private static Map<Integer, Integer> tipIndex = new HashMap();
    private static Set<Integer> shownIds = new HashSet();
    private static JSONObject cache;
    private static String cachedLang;

    static {
        cache = null;
        cachedLang = null;
    }

    public static String getTipKey(int i) {
        // Callers pass a position, so 0 is "warm_up" and 19 is "ready"; anything out of range
        // yields an empty key.
        String[] keys = {"warm_up", "walk_slow", "run_slow", "run_normal", "sprint", "cool_down", "half_way", "almost_done", "finish", "train_pause", "train_resume", "lost_gps", "found_gps", "duration", "calorie", "distance", "pace", "next", "next_time", "ready"};
        if (i < 0 || i >= 20) {
            return "";
        }
        return keys[i];
    }

    public static String getTip(Context c, int last, int now) {
        String data = "";
        String sl = LocaleUtils.getLanguageCode(c);
        try {
            JSONObject json = cache;
            if (!sl.equals(cachedLang) || cache != null) {
                String allJson = ExercisesUtils.getAllJson(c.getAssets(), "ex/" + sl);
                json = new JSONObject(allJson);
                cachedLang = sl;
                cache = json;
            }

            String key = getTipKey(now);
            // Non-English assets store this kind under "next_time_1".
            if (!sl.equals("en") && key.equals("next_time")) {
                key = "next_time_1";
            }

            JSONArray array = json.optJSONArray(key);
            // A missing or empty list gives an empty tip.
            if (array == null || array.length() == 0) {
                Log.d("TipTest", "no array with key " + key + ", data: " + json);
                return "";
            }

            String previousKey = getTipKey(last);
            int size = array.length();
            int count = size;
            // The search starts at a random entry and walks in one direction, chosen at random,
            // around the list.
            int index = SeededRandom.getInstance().nextIndex(size);
            int delta = SeededRandom.getInstance().random.nextBoolean() ? 1 : -1;

            // In the probing branch below, kind 0 starts from the first entry.
            if (now == 0) {
                index = 0;
            }

            if (!FeatureFlags.enabled || !AppConfig.getInstance().enabled) {
                // Probe tips around a random start until one fits the previous tip and first-time state
                while (count-- > 0) {
                    // Each probe moves one step with wraparound; with size 4, start 3 and step +1
                    // the probes visit 3, 0, 1, 2.
                    if (index < 0) {
                        index += size;
                    } else if (index >= size) {
                        index -= size;
                    }

                    String item = array.getString(index);
                    Object value = new JSONTokener(item).nextValue();
                    // A plain string entry is used as is, with no conditions.
                    if (!(value instanceof JSONObject)) {
                        data = item;
                        break;
                    }
                    JSONObject obj = (JSONObject) value;
                    // An entry bound to the previous kind through "after" wins. Otherwise "first"
                    // and "or_first" entries qualify only before this kind has been shown, and
                    // "no_first" entries only after.
                    if (obj.optString("after", "").equals(previousKey)) {
                        data = obj.getString("tips");
                        break;
                    }
                    if (obj.optBoolean("first", false)) {
                        if (!shownIds.contains(now)) {
                            data = obj.getString("tips");
                            break;
                        }
                    } else if (obj.optBoolean("no_first", false)) {
                        if (shownIds.contains(now)) {
                            data = obj.getString("tips");
                            break;
                        }
                    } else if (obj.optBoolean("or_first", false) && !shownIds.contains(now)) {
                        data = obj.getString("tips");
                        break;
                    }
                    // If all size probes fail, data stays empty.
                    index += delta;
                }
            } else {
                // Cycle through the tips of this kind in order
                Integer nowIndex = tipIndex.get(now);
                if (nowIndex == null) {
                    nowIndex = 0;
                }
                int ind = nowIndex;
                // The cursor wraps to 0 after the last entry: with 3 entries a kind yields 0, 1,
                // 2, 0.
                Integer nodeIndex = nowIndex + 1 >= size ? 0 : nowIndex + 1;
                tipIndex.put(now, nodeIndex);

                String item = array.getString(ind);
                Object value = new JSONTokener(item).nextValue();
                data = value instanceof JSONObject ? ((JSONObject) value).getString("tips") : item;
            }
            // Marked after either branch, so later calls for this kind see it as already shown.
            shownIds.add(now);

            Log.d("TipTest", "last " + last + " , now " + now + ", retry " + (size - count) + " , got " + data);

            return data;

        } catch (JSONException e) {
            Log.d("TipTest", "JSONException");
            e.printStackTrace();

        }
        // On a JSON error, whatever data held so far is returned, often empty.
        return data;
    }

    public static String readAsset(AssetManager resources, String name) {
        return ExercisesUtils.getAllJson(resources, name);
    }

    public static void clearShown() {
        shownIds.clear();
    }
}
