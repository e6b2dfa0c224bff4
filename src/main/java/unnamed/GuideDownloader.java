/*
 * Singleton that fetches guide archives and reads them. downloadFile POSTs a form body describing
 * the device and the guide id, and streams a successful response into a file. unzip extracts an
 * archive into a directory and refuses entries that resolve outside it. readGuideInfo unpacks the
 * guide zip and parses its info.json, and parseGuideSteps turns one section of that JSON into
 * GuideStep entries whose images exist on disk. DownloadTask uses isNetworkAvailable as its gate
 * and clears the public downloading flag when it finishes.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 指南资源下载器
 *
 */
public final class GuideDownloader {

    /**
     * Endpoint that DownloadTask passes to downloadFile. It is public and mutable, so it can be
     * reassigned before a download starts.
     */
    public static String guideUrl = "https://download.example/download/guidedata";
    /**
     * Cleared by DownloadTask when its run ends; no code in this class sets it to true.
     */
    public boolean downloading = false;
    private static GuideDownloader instance;
    /**
     * Request-body JSON keys, addressed by index in buildPostBody, so the order matters. For
     * example, index 7 carries the package name, 8 the density and 11 the guide id.
     */
    private final String[] paramKeys = {
            "loc",      // 国家
            "tzo",      // 时区offset
            "lan",      // 语言
            "suc",
            "ron",      // view_resolution of the device
            "ven",      // app version
            "pve",      // android os version
            "apm",      // pkgname
            "density",  // density
            "model",    // Build.MODEL
            "device",   // Build.DEVICE
            "magic",
    };

    private GuideDownloader() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized GuideDownloader getInstance() {
        if (instance == null) instance = new GuideDownloader();
        return instance;
    }

    /**
     * Returns "version=2&data=" followed by the JSON text, for example
     * version=2&data={"loc":"US",...}. The JSON is appended as it is, without URL-encoding.
     */
    private String buildPostBody(final Context context, final String guideId) {

        // 1. 需要发送的相关参数.
        JSONObject jsonObject = new JSONObject();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a 1080 by 1920 screen gives "1080X1920".
        final String size = metrics.widthPixels + "X" + metrics.heightPixels;

        // Stays 0 if the package lookup throws.
        int appVersionCode = 0;
        try {
            appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // [1] 国家.
            jsonObject.put(paramKeys[0], Locale.getDefault().getCountry());
            // [2] 时区.
            String timeZoneOffset = new SimpleDateFormat("Z", Locale.ENGLISH)
                    .format(System.currentTimeMillis());
            // The "Z" pattern yields values such as "+0800" or "-0500". The sign is swapped for a
            // letter, giving "p0800" or "n0500".
            if (timeZoneOffset.startsWith("-")) {
                timeZoneOffset = timeZoneOffset.replace("-", "n");
            } else if (timeZoneOffset.startsWith("+")) {
                timeZoneOffset = timeZoneOffset.replace("+", "p");
            }

            jsonObject.put(paramKeys[1], timeZoneOffset);
            // [3] 语言.
            jsonObject.put(paramKeys[2], Locale.getDefault().getLanguage());
            // [4]
            jsonObject.put(paramKeys[3], 0);
            // [5] 清单屏幕参数.
            jsonObject.put(paramKeys[4], size);
            // [6] 应用版本号.
            jsonObject.put(paramKeys[5], appVersionCode);
            // [7] 安卓系统号.
            jsonObject.put(paramKeys[6], android.os.Build.VERSION.SDK_INT);
            // [9] density.
            jsonObject.put(paramKeys[8], metrics.density);
            // [8] pkg.
            jsonObject.put(paramKeys[7], context.getPackageName());
            // [10] MODEL.
            jsonObject.put(paramKeys[9], android.os.Build.MODEL);
            // [11] DEVICE.
            jsonObject.put(paramKeys[10], Build.DEVICE);
            // [12] guide id.
            jsonObject.put(paramKeys[11], guideId);
        } catch (JSONException e) {
            // A JSONException keeps whatever keys were already put, and the body is still built
            // from them.
            e.printStackTrace();
        }

        String data = jsonObject.toString();
        StringBuffer b = new StringBuffer();
        b.append("version=").append(2);
        b.append("&");
        b.append("data=").append(data);
        return b.toString();
    }

    /**
     * Extracts guide_instruction.zip into guideDir without overwrite, so files whose size already
     * matches are kept, then reads info.json in 4096-char chunks. Any Throwable yields an empty
     * JSONObject: a missing zip, a missing info.json or bad JSON. Callers therefore cannot tell a
     * failure from an empty document.
     */
    public static JSONObject readGuideInfo(File guideDir) {
        try {
            {
                unzip(new File(guideDir, getGuideZipName()),
                        guideDir, false);
                File f = new File(guideDir, "info.json");
                FileReader fs = new FileReader(f);
                StringWriter sw = new StringWriter(4096);
                char[] buffer = new char[4096];
                int read;
                while ((read = fs.read(buffer)) != -1) {
                    sw.write(buffer, 0, read);
                }
                try {
                    fs.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                String jsonString = sw.toString();

                return new JSONObject(jsonString);

            }
        } catch (Throwable th) {
            th.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before the containment check. For example, entry
     * "../x" under /data/g resolves to /data/x and throws, and files from earlier entries stay
     * written. The appended separator stops a sibling such as /data/gx from passing as inside
     * /data/g.
     */
    public static void unzip(File zip, File parentDirectory, boolean overwrite) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(
                new FileInputStream(zip)));
        try {
            ZipEntry zipEntry;
            byte[] buf = new byte[8192];
            String parentPath = parentDirectory.getCanonicalPath();
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File target = new File(parentDirectory, zipEntry.getName());
                String targetPath = target.getCanonicalPath();
                // Reject entries that would be written outside of the target directory
                if (!targetPath.equals(parentPath) && !targetPath.startsWith(parentPath + File.separator)) {
                    throw new IOException("Zip entry outside of target directory: " + zipEntry.getName());
                }
                File targetDir;
                if (zipEntry.isDirectory()) targetDir = target;
                else targetDir = target.getParentFile();
                // mkdirs is called only when the directory is missing, and a false result then
                // aborts extraction.
                if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
                    throw new FileNotFoundException(
                            "Failed to ensure directory: " + targetDir.getAbsolutePath());
                }
                // Without overwrite, a file is skipped only when it exists and its length equals
                // the entry's declared size. ZipEntry.getSize returns -1 when the size is unknown,
                // which never matches, so such entries are always rewritten.
                if (!zipEntry.isDirectory() && (overwrite || !target.exists()
                        || target.length() != zipEntry.getSize())) { // Not directory
                    FileOutputStream fileOutput = new FileOutputStream(target);
                    try {
                        int count;
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies only this entry's bytes.
                        while ((count = zipInputStream.read(buf)) != -1) {
                            fileOutput.write(buf, 0, count);
                        }
                    } finally {
                        fileOutput.close();
                    }
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

    /**
     * Appends steps from the section chosen by zoomMode: 0 is over_lay, 1 is protect_app and 2 is
     * auto_start. Any other value, or a missing section, adds nothing. getInt("version") only
     * checks that the key exists and is numeric, throwing otherwise. On any error the whole list
     * is cleared, including entries it held before the call.
     */
    public static void parseGuideSteps(JSONObject jsonObject, List<GuideStep> dps, File guideDir,
                                int zoomMode) {

        boolean hasError = false;

        try {

            jsonObject.getInt("version");

            JSONArray stepsJson = null;

            switch (zoomMode) {
                case 0:
                    stepsJson = jsonObject.optJSONArray("over_lay");
                    break;
                case 1:
                    stepsJson = jsonObject.optJSONArray("protect_app");
                    break;
                case 2:
                    stepsJson = jsonObject.optJSONArray("auto_start");
                    break;
            }

            if (stepsJson != null) {
                int size = stepsJson.length();
                for (int i = 0; i < size; i++) {
                    JSONObject step = stepsJson.getJSONObject(i);
                    // Each step needs a "step" key and an "image" naming an existing file inside
                    // guideDir. A missing "image" or "title" throws JSONException, which also
                    // clears the list.
                    if (!step.has("step")) {
                        hasError = true;
                        break;
                    }
                    String imageName = step.getString("image");
                    File imageFile = new File(guideDir, imageName);
                    if (!imageFile.isFile()) {
                        hasError = true;
                        break;
                    }
                    dps.add(new GuideStep(step.getInt("step"), step.getString("title"),
                            imageFile.getAbsolutePath()));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            hasError = true;
        }
        if (hasError) dps.clear();
    }

    /**
     * Returns true at the first Wi-Fi or mobile network reported as connected. Other network types
     * are ignored, and any exception yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo[] info = manager.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i] != null) {
                            if ((info[i].getType() == ConnectivityManager.TYPE_WIFI || info[i].getType() == ConnectivityManager.TYPE_MOBILE)) {
                                if (info[i].isConnected()) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fixed archive name that readGuideInfo unpacks from the guide directory.
     */
    public static String getGuideZipName() {
        return "guide_instruction.zip";
    }

    /**
     * Sends a POST with 10-second connect and read timeouts, writing the body in the platform
     * default charset. On HTTP 200 it streams the response into outputFile and returns the file's
     * absolute path. Any other status returns null. On an Exception or Error, the partial file is
     * closed and deleted, and the method returns null.
     */
    public final String downloadFile(Context context, String path, String guideId, File outputFile) {
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        FileOutputStream fileOutput = null;
        try {
            URL url = new URL(path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "utf-8");
            String params = buildPostBody(context, guideId);
            if (params == null) {
                return null;
            }
            outputStream = connection.getOutputStream();
            outputStream.write(params.getBytes());
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                // FileOutputStream truncates an existing file anyway, so creating it first only
                // matters when the file is absent.
                if (!outputFile.exists() || outputFile.length() == 0) {
                    outputFile.createNewFile();
                }
                inputStream = connection.getInputStream();
                fileOutput = new FileOutputStream(outputFile);
                byte[] buf = new byte[8192];
                int count;
                while ((count = inputStream.read(buf)) != -1) {
                    fileOutput.write(buf, 0, count);
                }
                fileOutput.flush();
                return outputFile.getAbsolutePath();
            }
        } catch (Exception | Error ex) {
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputFile.exists()) outputFile.delete();
            ex.printStackTrace();
        } finally {
            // Runs on every exit. The success path returns without closing fileOutput, so it is
            // closed below, and closing an already closed FileOutputStream does nothing.
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (inputStream != null) inputStream.close();
                if (connection != null) connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Invoked by DownloadTask only after the archive has been unpacked.
     */
    public interface Callback {
        void onComplete();
    }
}
