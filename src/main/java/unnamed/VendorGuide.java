package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.TreeMap;

/**
 * The guides of one manufacturer: its settings screens come from the "data" asset's section
 * configName (GuideConfig); each kind has its own guide page. Where a section lists several
 * screens (keys 0, 1, ...), the first that resolves on the device is taken. With online steps,
 * a guide carries a title and its id on the guide-data server.
 */
final class VendorGuide extends GuideConfig implements GuideProvider {
    private final int autoLayout;
    private final int protectLayout;
    private final boolean online;

    VendorGuide(Context context, String configName, int autoLayout, int protectLayout, boolean online) {
        super(context, configName);
        this.autoLayout = autoLayout;
        this.protectLayout = protectLayout;
        this.online = online;
    }

    @Override
    public boolean isSupported(Context context) {
        return !autoIntents.isEmpty() || !protectIntents.isEmpty() || !overlayIntents.isEmpty();
    }

    @Override
    public GuideInfo getAutoGuide(Context context) {
        return find(context, autoIntents, 2, "auto_start", autoLayout);
    }

    @Override
    public GuideInfo getProtectGuide(Context context) {
        return find(context, protectIntents, 1, "protect_app", protectLayout);
    }

    @Override
    public GuideInfo getOverlayGuide(Context context) {
        return find(context, overlayIntents, 0, "over_lay", -1);
    }

    private GuideInfo find(Context context, Map<Integer, Intent> intents, int type, String name, int layoutId) {
        for (Intent intent : new TreeMap<>(intents).values()) {
            if (isIntentAvailable(context, intent)) {
                GuideInfo info = new GuideInfo(configName, type, name, intent, layoutId);
                if (online && layoutId != -1) {
                    info.title = configName + "_" + name;
                    info.zipPath = info.title;
                }
                return info;
            }
        }
        return null;
    }
}
