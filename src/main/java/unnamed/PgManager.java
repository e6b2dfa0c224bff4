/*
 * Process-wide holder of the guides found for the current device. setConfig chooses the storage
 * directory, records the setup and triggers a one-time lookup of the auto, protect and overlay
 * guides through the provider. isAvailable and downloadGuide read that cached state; downloadGuide
 * fetches the guide archive on a background thread when it is not yet on disk. setConfig must run
 * before the other calls, because they read config.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public final class PgManager {
    private static PgManager instance;
    public boolean guideReady;
    public GuideInfo autoGuide;
    public GuideInfo protectGuide;
    public GuideInfo overlayGuide;
    public GuideSetup config;
    public GuideInfo customGuide;
    /**
     * When set, this overrides guideReady in isEnabled.
     */
    GuideFlags remoteState;
    private boolean initialized = false;
    public String guideDirPath = null;

    private String guideZipPath;


    public static PgManager getInstance() {
        if (instance == null) {
            instance = new PgManager();
        }
        return instance;
    }

    /**
     * Runs the lookup at most once. With a null context, initialized stays false, so a later call
     * can still perform it.
     */
    private void initGuides(Context context) {
        if (initialized) {
            return;
        }
        if (context != null) {
            initialized = true;

            //获取指导页导入包数据
            GuideProvider provider = GuideUtils.getProvider(context);
            // When config.skipAutoGuide is set, autoGuide stays null, so it takes no part in
            // availability or the choice of zip path.
            if (!config.skipAutoGuide) {
                autoGuide = provider.getAutoGuide(context);
            }
            protectGuide = provider.getProtectGuide(context);
            // On API 23 and higher, a device without a provider protect guide gets a fallback one.
            if (protectGuide == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                protectGuide = GuideUtils.getFallbackProtectGuide(context);
            }
            if (GuideUtils.isOverlaySupported(context)) {
                overlayGuide = GuideUtils.getProvider(context).getOverlayGuide(context);
            }

            // The archive path is taken from the first guide that has one, in this order: protect,
            // then auto, then overlay.
            if (protectGuide != null && protectGuide.zipPath != null) {
                guideZipPath = protectGuide.zipPath;
            }
            if (TextUtils.isEmpty(guideZipPath) && autoGuide != null && autoGuide.zipPath != null) {
                guideZipPath = autoGuide.zipPath;
            }
            if (TextUtils.isEmpty(guideZipPath) && overlayGuide != null && overlayGuide.zipPath != null) {
                guideZipPath = overlayGuide.zipPath;
            }
        }
    }

    public final void setConfig(Context context, GuideSetup config) {
        File file;
        // Guides are kept in a "pg" subfolder of storageDir, or of the app cache directory when
        // storageDir is empty.
        if (!TextUtils.isEmpty(config.storageDir)) {
            file = new File(config.storageDir, "pg");
        } else {
            file = new File(context.getCacheDir(), "pg");
        }
        String path = file.getAbsolutePath();
        this.guideDirPath = path;
        this.config = config;
        if (!TextUtils.isEmpty(config.guideUrl)) {
            GuideDownloader.guideUrl = config.guideUrl;
        }
        initGuides(context);
    }

    /**
     * True only for an auto or protect guide; an overlay guide alone does not count.
     */
    public final boolean isAvailable(Context context) {
        initGuides(context);

        if (autoGuide != null) {
            return true;
        }
        if (protectGuide != null) {
            return true;
        }
        return false;
    }

    public final void downloadGuide(Context context) {
        GuideDownloader.Callback callback = config.callback;
        GuideDownloader downloader = GuideDownloader.getInstance();
        String dirPath = guideDirPath;
        GuideDownloader.getInstance();
        String guideZipName = GuideDownloader.getGuideZipName();
        String zipPath = guideZipPath;
        // A download starts only when three things hold: an archive path is known, the file is
        // missing from guideDirPath, and no download is already marked as running.
        if (!TextUtils.isEmpty(zipPath)) {
            File file = new File(dirPath, guideZipName);
            if (!file.exists()) {
                Log.d("PG_UTILS", "downLoadGuideZip started " + downloader.downloading);
                if (!downloader.downloading) {
                    // The flag is set before the thread starts, so a repeat call arriving
                    // meanwhile does not launch a second download.
                    downloader.downloading = true;
                    new Thread(new DownloadTask(downloader, dirPath, context, zipPath, file, callback)).start();
                }
            }
        }
    }

    public final boolean isEnabled() {
        if (remoteState != null) {
            return remoteState.enabled;
        }
        return guideReady;
    }
}
