/*
 * Chooses a directory for image files and copies files in the background. getImageDirectory uses
 * "WalkPlan/images" on external storage when write permission is granted and media is mounted.
 * Otherwise it uses "images" under the cache dir of the device-protected context, creating the
 * directory if needed. copyFileAsync streams the source into the destination on a new thread and
 * creates missing parent directories. Failures are only printed, so the caller is never told
 * whether a copy succeeded.
 */
package unnamed;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import evveto.runningapp.runningtracker.provider.MyFileProvider;

public final class ImageFileUtils {

    public static String getImageDirectory(Context context) {
        Context dpc = MyFileProvider.toDeviceProtectedContext(context);
        File dir;
        // Permission is checked against the device-protected context, not the one passed in.
        boolean sdCardWritable = ContextCompat.checkSelfPermission(dpc, "android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED;
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if (sdCardWritable && Environment.getExternalStorageState().equals("mounted")) {
            dir = new File(Environment.getExternalStorageDirectory() + "/WalkPlan/images/");
        } else {
            dir = new File(dpc.getCacheDir().getAbsolutePath() + "/images/");
        }

        // mkdirs is tried a second time if the first attempt left no directory. Its result is not
        // checked, so the returned path may still not exist.
        if (!dir.exists()) {
            dir.mkdirs();
            if(!dir.isDirectory()) {
                dir.mkdirs();//有时候一次可能建不成
            }
        }
        return dir.getAbsolutePath();
    }

    public static void copyFileAsync(final File sourceFile, final File destFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing source ends the thread quietly and leaves the destination untouched.
                if (!sourceFile.exists()) {
                    return;
                }
                File parentFile = destFile.getParentFile();
                if (!parentFile.exists()) {
                    boolean success = parentFile.mkdirs();
                    // mkdirs can return false when the directory appeared meanwhile, so exists()
                    // is re-checked before giving up.
                    if (!success && !parentFile.exists()) return;
                }

                // Each write copies exactly bytesRead bytes, so the last short read is not padded.
                // Example: a 20,000-byte file is written as 8192, 8192 and 3616 bytes.
                final int bufSize = 8 * 1024;
                FileInputStream source = null;
                FileOutputStream destination = null;
                byte[] buffer = new byte[bufSize];
                try {
                    source = new FileInputStream(sourceFile);
                    destination = new FileOutputStream(destFile);
                    int bytesRead;
                    while ((bytesRead = source.read(buffer)) != -1) {
                        destination.write(buffer, 0, bytesRead);
                    }
                    destination.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(source != null) {
                        try {
                            source.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(destination != null) {
                        try {
                            destination.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

}
