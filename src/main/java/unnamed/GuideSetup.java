/*
 * Every field keeps Java's default (null, 0 or false) until set. A null storageDir or guideUrl is
 * what selects the fallbacks.
 */
package unnamed;

/**
 * What the app hands PgManager.setConfig: its icon and name for the guide pages, where guide
 * files go (storageDir, else the cache dir), the guide-data address (guideUrl, else
 * GuideDownloader's own), whether auto-start guides are left out, and who hears of a finished
 * download.
 */
public final class GuideSetup {
    public int iconResId;
    public String appName;
    public String storageDir;
    public String guideUrl;
    public boolean skipAutoGuide;
    public GuideDownloader.Callback callback;
}
