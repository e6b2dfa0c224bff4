package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class MediaLibraryUtils {

    // 扫描
    public static void scanFile(Context context, String path) {
        try {
            Uri uri = Uri.parse("file://" + path);
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
