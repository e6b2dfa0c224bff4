/*
 * Builds and launches share intents for images and text. shareToApp targets one package. When that
 * package is enabled and a file path is given, it sends either a web share link
 * (com.facebook.katana with a known image URL) or the file as a Uri, and starts the activity for a
 * result. When the app is missing or the launch fails, a dialog offers getting the app from the
 * store, sharing through a generic chooser via shareFile, or cancelling. shareFile attaches the
 * image when the file exists and otherwise sends text only.
 */
package unnamed;

import evveto.runningapp.runningtracker.provider.MyFileProvider;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;

import evveto.runningapp.runningtracker.R;

public final class ShareUtils2 {
    /**
     * %1$s takes imageUrl unencoded, so it must already be URL-safe; %2$s and %3$s take the
     * URL-encoded title and description. The language-country pair is lower-cased, e.g. locale
     * en_US gives lan=en-us, and the app's package name is appended.
     */
    private static String buildShareUrl(Context context, String imageUrl, String title, String description) {
        Locale locale = context.getResources().getConfiguration().locale;
        final String lang = locale.getLanguage() + "-" + locale.getCountry();
        final String what = "https://share.appmaker.example/share.html?" +
                "imgUrl=%1$s&" +
                "title=%2$s&" +
                "description=%3$s&" +
                "lan=" +  lang.toLowerCase() + "&" +
                "pkg=" + context.getPackageName();
        String result = String.format(what, imageUrl, URLEncoder.encode(title), URLEncoder.encode(description));
        Log.e("--result url=", result);
        return result;
    }

    /**
     * Creates the videos, covers, music, rendered_videos and caches directories under the
     * com.instagram.android external data folder when they are absent; mkdirs results are ignored.
     */
    private static void createStorageDirs() {
        File videosDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android" + "/files/videos");
        if (!videosDir.exists()) {
            videosDir.mkdirs();
        }
        File coversDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android" + "/files/covers");
        if (!coversDir.exists()) {
            coversDir.mkdirs();
        }
        File musicDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android" + "/files/music");
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
        File videoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android" + "/files/rendered_videos");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        File dirCache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android" + "/caches");
        if (!dirCache.exists()) {
            dirCache.mkdirs();
        }
    }

    public static void shareFile(final Activity activity, final String filePath, final String chooserTitle, final String subject, final String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File file = new File(filePath);
        if (file.exists()) {
            Uri shareUri = null;
            if (Build.VERSION.SDK_INT >= 23) {
                // From API 23 a FileProvider content Uri with a read grant is used; its authority
                // is the package name plus FileProviderConstants.fileProviderSuffix. Earlier
                // versions send a plain file Uri.
                shareUri = FileProvider.getUriForFile(MyFileProvider.toDeviceProtectedContext(activity),
                        activity.getPackageName() + FileProviderConstants.fileProviderSuffix,
                        file);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                shareUri = Uri.fromFile(file);
            }
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM,shareUri);
        } else {
            shareIntent.setType("text/plain");
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }

    public static void shareToApp(final Activity activity, final String packageName, final String filePath, final String imageUrl, final String chooserTitle, final String subject, String text) {
        boolean handled = false;
        // These two flags change the intent: the katana package gets a link instead of the file
        // when imageUrl is set, and the instagram package gets its storage folders created and
        // request code 5.
        final boolean shareToInstagram = TextUtils.equals(packageName, "com.instagram.android");
        final boolean shareToFacebook = TextUtils.equals(packageName, "com.facebook.katana");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // Only an enabled package plus a non-empty path leads to a direct launch; otherwise
        // handled stays false and the dialog path below decides.
        if (ShareUtils.isAppEnabled(activity, packageName) && !TextUtils.isEmpty(filePath)) {
            shareIntent.setPackage(packageName);
            File file = new File(filePath);
            if (shareToFacebook && !TextUtils.isEmpty(imageUrl)) {
                shareIntent.setType("text/plain");
                // Newlines become spaces before encoding; the link replaces text, so EXTRA_TEXT
                // carries the link and no stream is attached.
                String url = buildShareUrl(activity, imageUrl, subject, text.replace("\n", " "));
                text = url;
            } else if (Build.VERSION.SDK_INT >= 23) {
                // getUriForFile throws IllegalArgumentException for a file outside the provider's
                // configured paths; the intent then goes out without a stream.
                try {
                    Uri shareUri = FileProvider.getUriForFile(MyFileProvider.toDeviceProtectedContext(activity),
                            activity.getPackageName() + FileProviderConstants.fileProviderSuffix,
                            file);
                    Log.e("File Selector", "The selected file shared: " + shareUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setDataAndType(shareUri, "image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

                } catch (IllegalArgumentException e) {
                    Log.e("File Selector", "The selected file can't be shared: " + file.toString(), e);
                }
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                shareIntent.setType("image/*");
                // setFlags replaces any flags set earlier rather than adding to them.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            if (shareToInstagram) {
                createStorageDirs();
            }

            handled = true;
        } else if (!shareToInstagram) {
            // For the instagram package the type stays unset, but that intent is never launched
            // because handled is false.
            shareIntent.setType("text/plain");
        }

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        if (handled) {
            try {
                // Distinct request codes, 5 for the instagram package and 4 otherwise, let
                // onActivityResult tell the two kinds of share apart.
                int requestCode = shareToInstagram ? 5 : 4;
                activity.startActivityForResult(shareIntent,
                        requestCode);
            } catch (ActivityNotFoundException e) {
                // A failed launch falls through to the same dialog as a missing app.
                handled = false;
            }
        }

        try {
            if (!handled) {
                // With no file, neither the direct share nor the dialog happens, so the call does
                // nothing.
                if (TextUtils.isEmpty(filePath)) return;
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.share_no_app_dialog);
                // A transparent window background lets only the layout's own background show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Known package names map to a display name; any other package leaves it empty, so
                // the dialog strings are formatted with an empty name.
                String appName = "";
                if (packageName.equals("com.instagram.android")) {
                    appName = "Instagram";
                } else if (packageName.equals("com.facebook.katana")) {
                    appName = "Facebook";
                } else if (packageName.equals("com.twitter.android")) {
                    appName = "Twitter";
                } else if (packageName.equals("com.whatsapp")) {
                    appName = "Whatsapp";
                } else if (packageName.equals("com.facebook.orca")) {
                    appName = "Messenger";
                }

                // Each resource string takes the name as its single format argument; the download
                // label uses the upper-cased name.
                final String title = String.format(activity.getString(R.string.app_not_installed_title),
                        new Object[]{appName});
                final String content = String.format(activity.getString(R.string.app_not_installed_content),
                        new Object[]{appName});
                final String downloadAppStr = String.format(activity.getString(R.string.app_not_installed_download_app),
                        new Object[]{appName.toUpperCase()});
                final TextView noAppDialogTitleTxtView = (TextView) dialog.findViewById(R.id.no_app_dialog_title);
                final TextView noAppDialogContentTxtView = (TextView) dialog.findViewById(R.id.no_app_dialog_content);
                final TextView downloadBtn = (TextView) dialog.findViewById(R.id.btn_download_app);
                final TextView cancelBtn = (TextView) dialog.findViewById(R.id.btn_cancel);
                setUppercaseText(cancelBtn, activity);
                noAppDialogTitleTxtView.setText(title);
                noAppDialogContentTxtView.setText(content);
                downloadBtn.setText(downloadAppStr);
                dialog.show();
                dialog.findViewById(R.id.btn_download_app).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dialog.dismiss();
                        Context context = activity;
                        String str2 = packageName;
                        String url = "market://details?id=" + String.valueOf(str2);
                        String url2 = "https://play.google.com/store/apps/details?id=" + String.valueOf(str2);
                        // With the store app enabled, three attempts run in order: the market URI
                        // on the store's main activity, the web URL limited to the store package,
                        // then the web URL for any handler. The first that starts returns. Without
                        // the store app, only the plain web URL is tried.
                        if (ShareUtils.isAppEnabled(context, "com.android.vending")) {
                            try {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
                                intent.setData(uri);
                                context.startActivity(intent);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("Utils", "download app1");
                                try {
                                    Uri uri = Uri.parse(url2);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setPackage("com.android.vending");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(uri);
                                    context.startActivity(intent);
                                    return;
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    Log.e("Utils", "download app2");
                                    try {
                                        Uri uri = Uri.parse(url2);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setData(uri);
                                        context.startActivity(intent);
                                        return;
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                        Log.e("Utils", "download app3");
                                        return;
                                    }
                                }
                            }
                        }
                        try {
                            Uri uri = Uri.parse(url2);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(uri);
                            context.startActivity(intent);
                        } catch (Exception e4) {
                            e4.printStackTrace();
                            Log.e("Utils", "download app4");
                        }
                    }
                });
                // Captured after a possible link replacement, so the chooser share can carry the
                // link built above.
                final String finalText = text;
                dialog.findViewById(R.id.btn_share_with_other_app).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Reuses shareFile, so the user picks any app from the chooser with the
                        // same file, subject and text.
                        ShareUtils2.shareFile(activity, filePath, chooserTitle, subject, finalText);
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upper-cases with the current configuration locale so locale-specific casing rules apply; a
     * null button or context is ignored.
     */
    private static void setUppercaseText(TextView button, Context context) {
        if (button != null && context != null) {
            String text = button.getText().toString();
            text = text.toUpperCase(context.getResources().getConfiguration().locale);
            button.setText(text);
        }
    }
}
