/*
 * A plain data holder. The constructor fills the settings fields; title, zipPath and the two flags
 * are set afterwards by whoever builds it, as getFallbackProtectGuide does.
 */
package unnamed;

import android.content.Intent;

/**
 * One permission guide of the device: the settings screen to open (intent) and how to show it.
 * type is the guide kind as GuideDownloader.parseGuideSteps reads it: 0 overlay, 1 protect,
 * 2 auto-start. layoutId is the page PermissionGuideActivity shows first, or -1 to open the
 * settings screen directly. A guide with a title has online steps, downloaded under the id
 * zipPath.
 */
public final class GuideInfo {
    public String brand;
    public int type;
    public String name;
    public Intent intent;
    /**
     * -1 is only the field default; the constructor always overwrites it with the value passed in.
     */
    public int layoutId = -1;
    public String title;
    public String zipPath;
    /** The battery-optimisation guide: its static tips stand in when no steps are downloaded. */
    public boolean required;
    public boolean showBatteryGuide;

    public GuideInfo(String brand, int type, String name, Intent intent, int layoutId) {
        this.brand = brand;
        this.type = type;
        this.name = name;
        this.intent = intent;
        this.layoutId = layoutId;
    }
}
