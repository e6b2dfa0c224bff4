/*
 * Builds the Uri used to share a file. The Uri is either a FileProvider content Uri with the
 * "evveto.runningapp.runningtracker.fileprovider" authority, resolved through the device-protected
 * context, or a plain file Uri. The method returns null when the file cannot be shared.
 * hasStoragePermission reports whether external-storage write access is granted.
 */
package unnamed;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

import evveto.runningapp.runningtracker.provider.MyFileProvider;

public final class FileUriUtils {

    static Uri getShareUri(Context context, File file,
                           boolean isMeData, boolean copyToSafePath) {
        Context deviceContext = MyFileProvider.toDeviceProtectedContext(context);
        Uri fileUri = null;
        boolean shouldGo = true;
        boolean isUriShared = false;
        // Case trace: for isMeData, an existing file gets a content Uri and a missing one gets
        // null. Otherwise a Uri is produced only when copyToSafePath is set and the file exists.
        // It is a content Uri on API 24 and above and a file Uri below that; any other combination
        // gives null.
        if (isMeData) {
            if (file.exists()) {
                isUriShared = true;
                if (copyToSafePath) {
                    // The copy runs on its own thread, so the Uri is returned before it finishes.
                    // The Uri still points at the source file, not the copy.
                    ImageFileUtils.copyFileAsync(file, new File(CrashLogger.getCrashDirPath(),
                            file.getName()));
                }
            } else {
                shouldGo = false;
            }
        } else {
            if (copyToSafePath && file.exists()) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    isUriShared = true;
                }
            } else {
                shouldGo = false;
            }
        }
        if (shouldGo) {
            if (isUriShared) {
                fileUri = FileProvider.getUriForFile(deviceContext,
                        "evveto.runningapp.runningtracker.fileprovider", file);
            } else {
                fileUri = Uri.fromFile(file);
            }
        }
        return fileUri;
    }

    /**
     * 检查是否有 存储权限
     */
    public static boolean hasStoragePermission(Context context) {
        // Any value other than PERMISSION_GRANTED means no permission, so a null context yields
        // false.
        int selfPermission = -100;
        if(context != null) {
            selfPermission = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        return selfPermission == PackageManager.PERMISSION_GRANTED;
    }

}
