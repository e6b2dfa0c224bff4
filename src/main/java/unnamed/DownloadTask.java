/*
 * Runnable that downloads a guide's zip for one guideId into a directory, renames it to its final
 * file and unpacks it there, overwriting existing files. Work happens only when a Wi-Fi or mobile
 * connection is up. Start, download and unzip outcomes are logged through GuideTracker. At the end
 * it clears the downloader's shared downloading flag, so the owner can start another download.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class DownloadTask implements Runnable {

    final GuideDownloader downloader;
    final File zipFile;
    final GuideDownloader.Callback callback;
    final Context context;
    final String guideId;
    final String dirPath;

    public DownloadTask(GuideDownloader downloader,
            String dirPath,
            Context context,
            String guideId,
            File zipFile,
            GuideDownloader.Callback callback) {
        this.downloader = downloader;
        this.dirPath = dirPath;
        this.context = context;
        this.guideId = guideId;
        this.zipFile = zipFile;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Log.d("PG_UTILS", "downLoadGuideZip thread started");
        File dir = new File(dirPath);
        // The second mkdirs call retries once if the first did not leave a directory behind.
        if (!dir.exists()) {
            dir.mkdirs();
            if (!dir.isDirectory()) dir.mkdirs();
        }
        if (GuideDownloader.isNetworkAvailable(context)) {
            GuideTracker.getInstance().logEvent("Downloader", "start", guideId);
            // The response is written to tmp.zip and only then renamed to zipFile. Success is
            // judged by that rename, not by downloadFile's return value, which is only logged.
            File tmpZip = new File(dir, "tmp.zip");
            Log.d("PG_UTILS", "downLoadGuideZip downloadFile");
            String result = downloader.downloadFile(context, GuideDownloader.guideUrl, guideId, tmpZip);
            Log.d("PG_UTILS", "downLoadGuideZip downloadFile " + (result != null));
            String zipPath = tmpZip.renameTo(zipFile) ? zipFile.getAbsolutePath() : null;
            if (zipPath != null) {
                GuideTracker.getInstance().logEvent("Downloader", "download-success", guideId);
                try {
                    Log.d("PG_UTILS", "downLoadGuideZip unzip");
                    GuideDownloader.unzip(new File(zipPath), dir, true);
                    GuideTracker.getInstance().logEvent("Downloader", "unzip-success", guideId);
                    Log.d("PG_UTILS", "downLoadGuideZip unzip done");
                    // The callback runs only after a successful unzip, and it runs on this worker
                    // thread, not the UI thread.
                    if (callback != null) callback.onComplete();
                } catch (IOException e) {
                    e.printStackTrace();
                    GuideTracker.getInstance().logEvent(
                            "Downloader", "unzip-failed", guideId);
                }
            } else {
                GuideTracker.getInstance()
                        .logEvent("Downloader", "download-failed", guideId);
            }
        }
        // Reached after each outcome handled above, including when no network is available.
        downloader.downloading = false;
    }
}
