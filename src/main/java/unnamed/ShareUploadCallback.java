/*
 * Receives the result of a FileUploader upload and finishes the share. Both outcomes switch to the
 * UI thread, dismiss the progress dialog if it is still showing, and call ShareUtils2.shareToApp
 * with the stored arguments. Success passes the uploaded image URL and failure an empty string.
 * The empty string makes shareToApp skip its link branch and share the file itself.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

public final class ShareUploadCallback implements FileUploader.UploadCallback {

    final Activity activity;
    final ProgressDialog progressDialog;
    final String packageName;
    final String filePath;
    final String chooserTitle;
    final String subject;
    final String text;

    public ShareUploadCallback(Activity activity, ProgressDialog progressDialog, String packageName, String filePath, String chooserTitle, String subject, String text) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.packageName = packageName;
        this.filePath = filePath;
        this.chooserTitle = chooserTitle;
        this.subject = subject;
        this.text = text;
    }

    @Override
    public final void onUploadSucceeded(final String imageUrl) {
        // Upload callbacks may arrive off the main thread, and both the dialog and the share
        // launch must run on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                // Dismiss errors are caught and printed so that the share still starts, e.g. when
                // the dialog's window is already gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ShareUtils2.shareToApp(activity, packageName, filePath, imageUrl, chooserTitle, subject, text);
            }
        });
    }

    @Override
    public final void onUploadFailed() {
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ShareUtils2.shareToApp(activity, packageName, filePath, "", chooserTitle, subject, text);
            }
        });
    }
}
