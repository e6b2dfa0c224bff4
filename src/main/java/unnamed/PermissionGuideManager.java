/*
 * Lazily creates one process-wide manager that configures PgManager with the app icon, name, an
 * optional guide URL and a download-complete callback, then decides whether and how a permission
 * guide is shown. checkPermissionState asks the SDK once and caches the answer. As side effects it
 * starts the guide download when a title exists, and it logs the device model the first time that
 * model is seen. needsGuide and showGuideIfNeeded both depend on that cached answer. showGuide
 * shows either a battery dialog or a PermissionGuideHelper, and keeps the helper weakly so
 * isDialogShowing can ask it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import evveto.runningapp.runningtracker.R;

public final class PermissionGuideManager {
    /**
     * Null means not computed yet; after the first checkPermissionState call the cached value is
     * returned without asking the SDK or logging again.
     */
    private Boolean permissionGranted = null;
    private static PermissionGuideManager instance;
    private WeakReference<PermissionGuideHelper> guideDialog;

    public String title = null;
    public final PgManager sdk;

    /**
     * Only the first caller's Context is used, and only its application context is kept, so
     * passing an Activity does not tie the singleton to it.
     */
    public static PermissionGuideManager getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionGuideManager(context);
        }
        return instance;
    }

    private PermissionGuideManager(Context context) {
        // The download callback can fire long after construction, so it holds the application
        // context weakly and skips the broadcast if it is gone.
        final WeakReference<Context> appContextRef = new WeakReference<>(context.getApplicationContext());

        final GuideSetup guideConfig = new GuideSetup();
        guideConfig.iconResId = R.mipmap.ic_launcher;
        guideConfig.appName = context.getString(R.string.app_name);
        // The system property "guide.data.url" points the guide download at another server (a test's).
        guideConfig.guideUrl = System.getProperty("guide.data.url");

        guideConfig.callback = new GuideDownloader.Callback() {
            @Override
            public void onComplete() {
                Context context = appContextRef.get();
                if (context != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WEB_GUIDE_READY"));
                }
            }
        };

        sdk = PgManager.getInstance();
        sdk.setConfig(context, guideConfig);

        // Title is read from the SDK right after setConfig; if there is no protect guide or no
        // title, title stays null and hasTitle returns false.
        GuideInfo protectGuide = sdk.protectGuide;
        if (protectGuide != null && protectGuide.title != null) {
            title = protectGuide.title;
        }

        if (TextUtils.isEmpty(title) && (protectGuide  != null) && protectGuide.title != null) {
            title = protectGuide.title;
        }
    }

    /**
     * Only checks that the downloaded archive exists in the SDK's guide directory under the
     * downloader's zip name; its content is not inspected.
     */
    private boolean hasGuideFile() {
        String dir = sdk.guideDirPath;
        String fileName = GuideDownloader.getInstance().getGuideZipName();
        File zipFile = new File(dir, fileName);
        return zipFile.exists();
    }

    public final boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    /**
     * While a helper from showGuide is still reachable, its guideShown flag decides; otherwise the
     * answer comes from sdk.isEnabled().
     */
    public final boolean isDialogShowing() {
        if (guideDialog != null && guideDialog.get() != null) {
            return guideDialog.get().guideShown;
        } else {
            return sdk.isEnabled();
        }
    }

    /**
     * Matching ignores case; Chinese counts only with region cn or tw, so zh-HK returns false, as
     * does any unlisted language such as es.
     */
    private static boolean isSupportedLocale(Context context) {
        Locale locale = LocaleUtils.getLocale(context);
        String language = locale.getLanguage().toLowerCase();
        String country = locale.getCountry().toLowerCase();
        if ("de".equals(language) ||
                "en".equals(language) ||
                "fr".equals(language) ||
                "ja".equals(language) ||
                "ko".equals(language) ||
                "pt".equals(language) ||
                "ru".equals(language) ||
                ("zh".equals(language) && ("cn".equals(country) || "tw".equals(country)))) {
            return true;
        }
        return false;
    }

    public final boolean checkPermissionState(Context context) {

        if (permissionGranted == null) {
            permissionGranted = sdk.isAvailable(context);
            // 0 when the SDK is unavailable, 1 when it is available without a title, 2 when it is
            // available with a title (which also starts the download); the value only picks the
            // label for the log event below.
            int permissionState = 0;
            if (permissionGranted) {
                permissionState += 1;
                if (hasTitle()) {
                    permissionState += 1;
                    sdk.downloadGuide(context);
                }
            }

            SharedPreferences prefs = StepUtils.getPrefs(context);
            String key = "pg_model_info";
            // Quoted manufacturer, device and model string; because the launcher package is
            // appended before saving, a prefix test rather than equality tells whether this model
            // was already logged, so the event is sent once per model for the stored prefs.
            String modelInfo = "\"" + Build.MANUFACTURER + "\" \"" + Build.DEVICE + "\" \"" + Build.MODEL;
            String keyValue = prefs.getString(key, "");
            if (!keyValue.startsWith(modelInfo)) {
                PackageManager localPackageManager = context.getPackageManager();
                Intent localIntent1 = new Intent("android.intent.action.MAIN");
                localIntent1.addCategory("android.intent.category.HOME");
                // 65536 is PackageManager.MATCH_DEFAULT_ONLY; the resolved home activity's package
                // is the launcher added to the model string.
                ResolveInfo localResolveInfo = localPackageManager.resolveActivity(localIntent1, 65536);
                if ((localResolveInfo != null) && (localResolveInfo.activityInfo != null)) {
                    modelInfo += "\" " + localResolveInfo.activityInfo.packageName;
                }
                prefs.edit().putString(key, modelInfo).apply();

                String permissionStateStr = "不支持";
                switch (permissionState) {
                    case 1:
                        permissionStateStr = "支持";
                        break;
                    case 2:
                        permissionStateStr = "支持在线";
                        break;
                }

                SampledEventLogger.logEventSample10(context,
                        "权限引导机型信息",
                        modelInfo,
                        permissionStateStr,
                        null);
            }

        }
        return permissionGranted;
    }

    public final boolean needsGuide(Context context) {
        // Examples: SDK available and no title gives true; available with a title gives true only
        // once the guide zip exists; unavailable gives false.
        return checkPermissionState(context) && (!hasTitle() || hasGuideFile());
    }

    public final void showGuideIfNeeded(Context ctx) {
        if (checkPermissionState(ctx)) {
            showGuide(ctx, new FirstGuideDialog(ctx, false));
        }
    }

    public final void showGuide(Context ctx, GuideDialog guide) {
        GuideInfo autoGuide = sdk.autoGuide;
        GuideInfo protectGuide = sdk.protectGuide;

        // appName is re-read from the given Context on each show, so a language change since
        // construction reaches the guide.
        if (sdk.config != null) {
            sdk.config.appName = ctx.getString(R.string.app_name);
        }

        // A required protect guide in an unsupported locale gets the battery dialog; that path
        // leaves guideDialog unchanged, so isDialogShowing keeps reporting the previous helper or
        // sdk.isEnabled().
        if (protectGuide != null && protectGuide.required && !isSupportedLocale(ctx)) {
            BatteryGuideDialog batteryGuide = new BatteryGuideDialog();
            batteryGuide.showBatteryDialog(ctx, protectGuide);
        } else {
            // 显示弹窗
            PermissionGuideHelper guide2 = new PermissionGuideHelper(ctx, guide, autoGuide, protectGuide);
            guide2.show();
            // Held weakly so the singleton does not keep the dialog and its Context alive after it
            // closes.
            guideDialog = new WeakReference<>(guide2);
        }
    }
}
