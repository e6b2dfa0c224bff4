/*
 * Shares an image file with one target app through an ACTION_SEND intent, or offers fallbacks when
 * that app cannot take it. shareToApp first checks the target with isAppEnabled and builds an
 * intent bound to that package. On newer platforms the intent carries a FileProvider content URI,
 * and on older ones a raw file URI. If the app is missing or disabled, or the launch finds no
 * activity, it shows a dialog. The dialog offers to install the app from the Play Store, to share
 * the same file with any app, or to cancel.
 */
package unnamed;

import evveto.runningapp.runningtracker.provider.MyFileProvider;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import evveto.runningapp.runningtracker.R;

public final class ShareUtils {
    /**
     * Creates the videos, covers, music and rendered_videos folders under Instagram's external
     * app-data "files" directory, plus its "caches" folder, when they are missing. mkdirs also
     * creates any missing parent folders.
     */
    private static void createCacheDirectories()
    {
        String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        File videosDir = new File((new StringBuilder(String.valueOf(externalStorageDirectory))).append("/Android/data/com.instagram.android").append("/").append("files").append("/").append("videos").toString());
        if(!videosDir.exists())
            videosDir.mkdirs();
        File coversDir = new File((new StringBuilder(String.valueOf(externalStorageDirectory))).append("/Android/data/com.instagram.android").append("/").append("files").append("/").append("covers").toString());
        if(!coversDir.exists())
            coversDir.mkdirs();
        File musicDir = new File((new StringBuilder(String.valueOf(externalStorageDirectory))).append("/Android/data/com.instagram.android").append("/").append("files").append("/").append("music").toString());
        if(!musicDir.exists())
            musicDir.mkdirs();
        File renderedVideosDir = new File((new StringBuilder(String.valueOf(externalStorageDirectory))).append("/Android/data/com.instagram.android").append("/").append("files").append("/").append("rendered_videos").toString());
        if(!renderedVideosDir.exists())
            renderedVideosDir.mkdirs();
        File cachesDir = new File((new StringBuilder(String.valueOf(externalStorageDirectory))).append("/Android/data/com.instagram.android").append("/").append("caches").toString());
        if(!cachesDir.exists())
            cachesDir.mkdirs();
    }


    /**
     * Does nothing at all when filePath is empty. The result of a successful launch arrives in the
     * activity's onActivityResult with request code 5 for Instagram or 4 otherwise.
     */
    public static void shareToApp(final Activity activity, final String packageName, final String filePath)
    {
        boolean shared;
        // TextUtils.equals tolerates a null packageName here, unlike the equals calls used later
        // for the dialog.
        boolean isInstagram = TextUtils.equals(packageName, "com.instagram.android");
        Intent intent = new Intent("android.intent.action.SEND");
        // Both checks must pass before the direct share is attempted. Otherwise shared stays false
        // and control goes to the dialog branch.
        if(isAppEnabled(activity, packageName) && !TextUtils.isEmpty(filePath))
        {
            intent.setPackage(packageName);
            File file = new File(filePath);
            if(Build.VERSION.SDK_INT > 23)
                try
                {
                    android.net.Uri uri = FileProvider.getUriForFile(MyFileProvider.toDeviceProtectedContext(activity), (new StringBuilder(String.valueOf(activity.getPackageName()))).append(FileProviderConstants.fileProviderSuffix).toString(), file);
                    android.util.Log.e("File Selector", (new StringBuilder("The selected file shared: ")).append(uri).toString());
                    // Without the read grant, the receiving app could not open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("android.intent.extra.STREAM", uri);
                }
                catch(IllegalArgumentException e)
                {
                    // FileProvider throws IllegalArgumentException when the file lies outside its
                    // configured paths. In that case the intent still launches, but with no stream
                    // attached.
                    android.util.Log.e("File Selector", (new StringBuilder("The selected file can't be shared: ")).append(file.toString()).toString(), e);
                }
            else
            {
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                intent.setType("image/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            // Instagram's folders are prepared before the launch, so they exist when it receives
            // the intent.
            if(isInstagram)
                createCacheDirectories();
            shared = true;
        } else
        {
            shared = false;
        }
        if(shared)
        {
            // request code 5 for Instagram, 4 for the other apps
            int requestCode = 4;
            if(isInstagram)
                requestCode = 5;
            try
            {
                // An ActivityNotFoundException means nothing in the target package handles
                // ACTION_SEND for this type. Clearing shared then routes the user to the dialog
                // below.
                activity.startActivityForResult(intent, requestCode);
            }
            catch(ActivityNotFoundException e)
            {
                shared = false;
            }
        }
        // This intent has no package, so the system may resolve it to any app that handles image
        // shares. It is built the same way as the direct intent.
        if(!shared && !TextUtils.isEmpty(filePath))
        {
            File fallbackFile = new File(filePath);
            final Intent fallbackIntent = new Intent("android.intent.action.SEND");
            if(Build.VERSION.SDK_INT > 23)
                try
                {
                    android.net.Uri uri = FileProvider.getUriForFile(MyFileProvider.toDeviceProtectedContext(activity), (new StringBuilder(String.valueOf(activity.getPackageName()))).append(FileProviderConstants.fileProviderSuffix).toString(), fallbackFile);
                    fallbackIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    fallbackIntent.setDataAndType(uri, "image/*");
                    fallbackIntent.putExtra("android.intent.extra.STREAM", uri);
                }
                catch(IllegalArgumentException e)
                {
                    android.util.Log.e("File Selector", (new StringBuilder("The selected file can't be shared: ")).append(fallbackFile.toString()).toString());
                }
            else
            {
                fallbackIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(fallbackFile));
                fallbackIntent.setType("image/*");
                fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            final Dialog dialog = new Dialog(activity);
            // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before
            // setContentView. The zero-color drawable makes the window background transparent, so
            // only the layout's own background shows.
            dialog.requestWindowFeature(1);
            dialog.setContentView(R.layout.share_no_app_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // For a package not listed here, appName stays empty and the three strings are
            // formatted with an empty name.
            String appName = "";
            if(packageName.equals("com.instagram.android"))
                appName = "Instagram";
            else
            if(packageName.equals("com.facebook.katana"))
                appName = "Facebook";
            else
            if(packageName.equals("com.twitter.android"))
                appName = "Twitter";
            else
            if(packageName.equals("com.whatsapp"))
                appName = "Whatsapp";
            else
            if(packageName.equals("com.facebook.orca"))
                appName = "Messenger";
            String title = String.format(activity.getString(R.string.app_not_installed_title), new Object[] {
                appName
            });
            String content = String.format(activity.getString(R.string.app_not_installed_content), new Object[] {
                appName
            });
            // The button label uses the upper-cased app name, for example "WHATSAPP" for
            // com.whatsapp.
            String downloadText = String.format(activity.getString(R.string.app_not_installed_download_app), new Object[] {
                appName.toUpperCase()
            });
            TextView titleView = (TextView)dialog.findViewById(R.id.no_app_dialog_title);
            TextView contentView = (TextView)dialog.findViewById(R.id.no_app_dialog_content);
            TextView downloadView = (TextView)dialog.findViewById(R.id.btn_download_app);
            // The cancel label keeps its layout text but is upper-cased in the device's configured
            // locale.
            setUppercaseText((TextView)dialog.findViewById(R.id.btn_cancel), activity);
            titleView.setText(title);
            contentView.setText(content);
            downloadView.setText(downloadText);
            dialog.show();
            // Tries up to three ways to open the store listing, in order, and returns as soon as
            // one launch succeeds. The first is the market: URI sent to the Play Store's main
            // activity. The second is the web URL restricted to the Play Store package. The third
            // is the web URL for any handler. Without an enabled Play Store, only the web URL is
            // tried.
            dialog.findViewById(R.id.btn_download_app).setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    dialog.dismiss();
                    Activity context = activity;
                    String targetPackage = packageName;
                    String marketUrl = (new StringBuilder("market://details?id=")).append(targetPackage).toString();
                    String webUrl = (new StringBuilder("https://play.google.com/store/apps/details?id=")).append(targetPackage).toString();
                    if(isAppEnabled(context, "com.android.vending"))
                    {
                        try
                        {
                            Uri uri = Uri.parse(marketUrl);
                            Intent viewIntent = new Intent("android.intent.action.VIEW");
                            // 0x10000000 is FLAG_ACTIVITY_NEW_TASK, so the store opens in its own
                            // task.
                            viewIntent.setFlags(0x10000000);
                            viewIntent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
                            viewIntent.setData(uri);
                            context.startActivity(viewIntent);
                            return;
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            Log.e("Utils", "download app1");
                        }
                        try
                        {
                            Uri uri = Uri.parse(webUrl);
                            Intent viewIntent = new Intent("android.intent.action.VIEW");
                            viewIntent.setPackage("com.android.vending");
                            viewIntent.setFlags(0x10000000);
                            viewIntent.setData(uri);
                            context.startActivity(viewIntent);
                            return;
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            Log.e("Utils", "download app2");
                        }
                        try
                        {
                            Uri uri = Uri.parse(webUrl);
                            Intent viewIntent = new Intent("android.intent.action.VIEW");
                            viewIntent.setFlags(0x10000000);
                            viewIntent.setData(uri);
                            context.startActivity(viewIntent);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            Log.e("Utils", "download app3");
                        }
                        return;
                    } else
                    {
                        try
                        {
                            Uri uri = Uri.parse(webUrl);
                            Intent viewIntent = new Intent("android.intent.action.VIEW");
                            viewIntent.setFlags(0x10000000);
                            viewIntent.setData(uri);
                            context.startActivity(viewIntent);
                            return;
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        Log.e("Utils", "download app4");
                        return;
                    }
                }

            });
            // Launches the package-free fallback intent. The dialog is dismissed whether or not an
            // activity was found.
            dialog.findViewById(R.id.btn_share_with_other_app).setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    try
                    {
                        activity.startActivity(fallbackIntent);
                    }
                    catch(ActivityNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }

            });
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    dialog.dismiss();
                }

            });
        }
    }

    /**
     * Skips silently when either argument is null.
     */
    private static void setUppercaseText(TextView textview, Context context)
    {
        if(textview != null && context != null)
        {
            String text = textview.getText().toString();
            textview.setText(text.toUpperCase(context.getResources().getConfiguration().locale));
        }
    }

    /**
     * getApplicationEnabledSetting throws IllegalArgumentException for a package that is not
     * installed, so an uninstalled app yields false. Any other throwable also yields false.
     */
    public static boolean isAppEnabled(Context context, String packageName)
    {
        if(context == null || packageName == null)
        {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        int state;
        try
        {
            state = packageManager.getApplicationEnabledSetting(packageName);
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
            return false;
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            return false;
        }
        // default (0) or explicitly enabled (1)
        if(state == 0 || state == 1)
        {
            return true;
        } else
        {
            return false;
        }
    }

}
