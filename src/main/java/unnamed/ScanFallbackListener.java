/*
 * Scan-completion callback that falls back to the broadcast scan in MediaLibraryUtils when a scan
 * reports no uri or an empty path, and logs the failure.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public final class ScanFallbackListener implements MediaScannerConnection.OnScanCompletedListener {

    final String path;
    final Context context;

    public ScanFallbackListener(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (uri == null || TextUtils.isEmpty(path)) {
            // Rescans the path given at construction, because the callback's own path may be
            // empty.
            MediaLibraryUtils.scanFile(context, this.path);
            Log.e("MediaLibraryUtils", "scannerFile failed: use send broadcast scan file");
        }
    }
}
