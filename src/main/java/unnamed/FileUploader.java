/*
 * Sends one file as a multipart/form-data POST and reports the outcome through an UploadCallback.
 * The constructor fixes the timeouts, the charset and the "1"/"0" result strings. upload builds
 * the body by hand, streams the file and reads the reply; on HTTP 200 it pulls "imageurl" out of
 * the JSON and passes it to onUploadSucceeded. Every other outcome, including network and URL
 * errors, ends in onUploadFailed when a callback is set. The call blocks until the server answers
 * or a 10-second timeout fires.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

public final class FileUploader {
    private final String charset;
    String filePath;
    final String uploadUrl;
    private final int timeoutMs;
    private final String uploadAction;
    private UploadCallback callback;
    private final String disabledFlag;
    private final String enabledFlag;

    public FileUploader(String path, UploadCallback cb) {
        // The system property "share.upload.url" points the upload at another server (a test's).
        this.uploadUrl = System.getProperty("share.upload.url", "https://upload.example/file/store");
        this.uploadAction = "uploadFile";
        this.timeoutMs = 10000;
        this.charset = "utf-8";
        this.enabledFlag = "1";
        this.disabledFlag = "0";
        filePath = path;
        callback = cb;
    }

    final String upload(File file, String actionUrl) {
        // A fresh random boundary separates the form parts of each request; it must match the one
        // announced in Content-Type below.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        OutputStream os = null;
        DataOutputStream dataOutputStream = null;
        InputStream in = null;
        InputStreamReader rd = null;
        try {
            URL url = new URL(actionUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(timeoutMs);
            conn.setConnectTimeout(timeoutMs);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", charset);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            os = conn.getOutputStream();
            dataOutputStream = new DataOutputStream(os);
            StringBuffer paraStr = new StringBuffer();
            // The body holds two parts: a text field "filetype" with the fixed value "png", then
            // the file itself as "upfile" under its own name. The header block ends with a blank
            // line so the file bytes follow directly.
            paraStr.append("--" + boundary + "\r\n");
            paraStr.append("Content-Disposition:form-data;name=\"filetype\"" + "\r\n" + "\r\n");
            paraStr.append("png" + "\r\n");
            paraStr.append("--" + boundary + "\r\n");
            paraStr.append("Content-Disposition: form-data; name=\"upfile\"; filename=\"" + file.getName() + "\"\r\n");
            paraStr.append("Content-Type: application/octet-stream; charset=utf-8" + "\r\n");
            paraStr.append("\r\n");
            Log.e("--param--", paraStr.toString());
            dataOutputStream.write(paraStr.toString().getBytes());
            in = new FileInputStream(file);
            int count;
            byte[] bytes = new byte[1024];
            // Copies the file in 1 KB chunks, writing only the count read each time so a short
            // last chunk adds no stray bytes.
            while ((count = in.read(bytes)) != -1) {
                dataOutputStream.write(bytes, 0, count);
            }
            // The CRLF ends the file part, and the boundary with a trailing "--" marks the end of
            // the multipart body.
            dataOutputStream.write("\r\n".getBytes());
            byte[] endData = ("--" + boundary + "--" + "\r\n").getBytes();
            dataOutputStream.write(endData);
            dataOutputStream.flush();
            // Asking for the response code sends the request and waits for the reply, so network
            // failures usually surface here as an IOException.
            int resultCode = conn.getResponseCode();
            Log.e(uploadAction, "response code:" + resultCode);
            if (resultCode == HttpURLConnection.HTTP_OK) {
                rd = new InputStreamReader(conn.getInputStream());
                char[] bufferStr = new char[1024 * 8];
                int lengthStr;
                StringBuffer sb = new StringBuffer();
                while ((lengthStr = rd.read(bufferStr)) != -1) {
                    sb.append(bufferStr, 0, lengthStr);
                }
                String result = sb.toString();
                String imageUrl = "";
                // A reply that is not JSON or lacks "imageurl" is only printed; imageUrl then
                // stays empty and the callback below gets onUploadFailed.
                try {
                    org.json.JSONObject object = new org.json.JSONObject(result);
                    imageUrl = object.getString("imageurl");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("--result--", result + "--");
                if (callback != null) {
                    if (!TextUtils.isEmpty(imageUrl)) {
                        callback.onUploadSucceeded(imageUrl);
                    } else {
                        callback.onUploadFailed();
                    }
                }
                // Returns "1" for any HTTP 200, even when the callback was told the upload failed
                // because no image URL came back.
                return enabledFlag;
            } else {
                if (callback != null) {
                    callback.onUploadFailed();
                }
                // Non-200 replies, such as 500, return "0" after a failure callback.
                return disabledFlag;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the returns above, to release the streams and the
            // connection.
            try {
                if (os != null) {
                    os.close();
                }
                if (rd != null) {
                    rd.close();
                }
                if (in != null) {
                    in.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onUploadFailed();
        }
        return disabledFlag;
    }

    public interface UploadCallback {
        void onUploadFailed();

        void onUploadSucceeded(String imgUrl);
    }
}
