/*
 * Keeps an in-memory table of five labelled groups of item codes, each code switched on ("1") or
 * off ("0"), and lets the user toggle them through dialogs. createButtonsView shows one button per
 * label, and tapping a button opens a dialog built by createCheckboxView, whose checkboxes write
 * back into the same shared map. getCachedItems turns the enabled codes of one group into a JSON
 * array string and memoises it in that group's map under the reserved "Cached" key, which every
 * checkbox change clears. Nothing is persisted, so in each new process every code starts enabled
 * again.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public final class CacheOptions {

    /**
     * Maps each label to its own map of item code to "1" or "0". An inner map may also hold a
     * "Cached" entry with the last JSON string, or null.
     */
    private static HashMap<String, HashMap<String, String>> cachedItems;
    /**
     * Reserved inner-map key for the memoised JSON. Both the checkbox view and the JSON builder
     * skip it, so it never shows as a checkbox or lands in the array.
     */
    private static String cachedKey;
    private static final String[] labels;
    /**
     * Row i lists the codes for labels[i], so both arrays must keep the same length and order.
     */
    private static final String[][] groups;

    static {
        cachedItems = new HashMap();
        cachedKey = "Cached";
        labels = new String[]{"底部小卡", "情趣广告", "锻炼后全屏", "激励全屏", "激励视频"};
        groups = new String[][]{
                new String[]{"a-n-h", "a-n-r", "a-b-r", "f-n-h", "f-b-h", "vk", "s"},
                new String[]{"a-n-h", "a-n-r", "f-n-h", "vk", "s"},
                new String[]{"a-i-h", "a-i-r", "f-i-h", "f-i-r", "vk"},
                new String[]{"a-i-h", "a-i-r", "f-i-h", "f-i-r", "vk"},
                new String[]{"a-v-h", "a-v-r", "f-v-h", "vk"}
        };

        // Every code starts enabled; for example, label index 4 gets a-v-h, a-v-r, f-v-h and vk,
        // each set to "1".
        int i;
        for (i = 0; i < labels.length; ++i) {
            HashMap<String, String> line = new HashMap();

            for (int j = 0; j < groups[i].length; ++j) {
                String key = groups[i][j];
                line.put(key, "1");
            }

            cachedItems.put(labels[i], line);
        }
    }

    public static View createButtonsView(Context ctx) {
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(1);

        // HashMap iteration order, not the order of labels, decides the button order.
        for (String key : cachedItems.keySet()) {
            Button button = new Button(ctx);
            button.setTag(key);
            button.setText(key);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The tag holds the label, which selects the group whose checkboxes the dialog
                    // shows.
                    Object tag = view.getTag();
                    if (tag instanceof String) {
                        Context context = view.getContext();
                        MaterialDialog.Builder builder = FeedbackHelper.createDialogBuilder(context);
                        View contentView = CacheOptions.createCheckboxView(context, (String) tag);
                        builder.customView(contentView, true);
                        builder.show();
                    }

                }
            });
            layout.addView(button);
        }

        return layout;
    }

    /**
     * Expects key to be one of the labels. The checkboxes appear in hash order and edit the shared
     * inner map directly, so later getCachedItems calls see each change.
     */
    public static View createCheckboxView(Context ctx, String key) {
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(1);
        Map<String, String> items = cachedItems.get(key);

        String text;
        boolean checked;
        for (Map.Entry<String, String> entry : items.entrySet()) {
            text = entry.getKey();
            if (!cachedKey.equals(text)) {
                CheckBox checkbox = new CheckBox(ctx);
                // Anything but "0" counts as checked, the same rule getCachedItems uses.
                checked = !"0".equals(entry.getValue());
                checkbox.setTag(text);
                checkbox.setText(text);
                checkbox.setChecked(checked);
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        Object tag = button.getTag();
                        if (tag instanceof String) {
                            // drop the cached JSON so it gets rebuilt
                            items.put(CacheOptions.cachedKey, null);
                            items.put((String) tag, isChecked ? "1" : "0");
                        }

                    }
                });
                layout.addView(checkbox);
            }
        }

        return layout;
    }

    /**
     * Returns null for an unknown label. Otherwise it returns the memoised string, or builds a
     * fresh one when the cached entry is null or empty.
     */
    public static String getCachedItems(String key) {
        Map<String, String> items = cachedItems.get(key);
        if (items != null && items != null) {
            String result = items.get(cachedKey);
            String count;
            if (!TextUtils.isEmpty(result)) {
                count = result;
            } else {
                JSONArray array = new JSONArray();

                String text;
                boolean checked;
                // Example: if "vk" was unchecked in the fourth group, its value is "0" and the
                // array holds only the other four codes, in hash order.
                for (Map.Entry<String, String> entry : items.entrySet()) {
                    text = entry.getKey();
                    if (!cachedKey.equals(text)) {
                        checked = !"0".equals(entry.getValue());
                        if (checked) {
                            array.put(text);
                        }
                    }
                }

                result = array.toString();
                // Stored so the next call returns it without rebuilding, until a checkbox change
                // clears it.
                items.put(cachedKey, result);
                count = result;
            }

            return count;
        } else {
            return null;
        }
    }
}
