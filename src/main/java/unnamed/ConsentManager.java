/*
 * Sets up the ad stack and manages ad-consent state. init copies the PromoterParams into static
 * fields and AdConfigHelper preferences, starts DownloadService when the configuration is stale or
 * a refresh is forced, and asks ConsentInformation once for the user's location. The consent
 * callback runs asynchronously and stores a consent setting: 0 for EEA or unknown, 1 otherwise,
 * while -1 means none is stored yet. showConsentDialog and openPolicy read that setting, so before
 * the callback has stored it the dialog is not shown and the general policy URL is used.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import app.lp.common.core.activity.PolicyActivity;
import com.obrobex.baseadlib.service.DownloadService;

import java.util.Arrays;

public final class ConsentManager {
    /**
     * Defaults until init runs; init overwrites all three from PromoterParams on every call.
     */
    public static boolean debugMode;
    public static int appVersionCode;
    public static boolean writePermissionAllowed = true;

    /**
     * Used by openPolicy whenever the consent setting is not 0, including the unset value -1.
     */
    public static String privacyPolicyUrl = "https://policy.example/privacypolicy.html";

    /**
     * Used by openPolicy only when the consent setting is 0 (EEA or unknown location).
     */
    public static String euPrivacyPolicyUrl = "https://policy.example/eu_privacypolicy.html";

    /**
     * Input to init. serverUrl and imageSavePath must be non-null, because init calls equals on
     * them. admobPubId must be non-empty, or init throws.
     */
    public static final class PromoterParams {
        public String serverUrl;
        public String admobPubId;
        public boolean debugMode;
        public int appVersionCode;
        public int requestVersion = 2;
        public boolean writePermissionAllowed = true;
        public String imageSavePath;
        public String extendsRequestData;
    }

    public static void init(Activity activity, PromoterParams promoterParams) {
        Context applicationContext = activity.getApplicationContext();
        ConsentManager.debugMode = promoterParams.debugMode;
        ConsentManager.appVersionCode = promoterParams.appVersionCode;
        ConsentManager.writePermissionAllowed = promoterParams.writePermissionAllowed;
        String serverUrl = promoterParams.serverUrl;
        // An empty string keeps the previously stored server URL; a null value throws a
        // NullPointerException here, before any later step of init runs.
        if (!serverUrl.equals("")) AdConfigHelper.getPreferences(applicationContext).edit().putString("server_url", serverUrl).apply();
        String imageSavePath = promoterParams.imageSavePath;
        if (!imageSavePath.equals("")) AdConfigHelper.getPreferences(applicationContext).edit().putString("image_save_path", imageSavePath).apply();
        int requestVersion = promoterParams.requestVersion;
        // Unlike the two string settings above, request version and extra request data are written
        // on every call, even when unchanged.
        AdConfigHelper.getPreferences(applicationContext).edit().putInt("request_version", requestVersion).apply();
        String extendsRequestData = promoterParams.extendsRequestData;
        AdConfigHelper.getPreferences(applicationContext).edit().putString("extends_request_data", extendsRequestData).apply();
        // Non-zero forces a fresh download of the ad configuration
        int forceUpdate = 0;
        try {
            // The stored default is 0, so the first run with a non-zero version code forces a
            // download. For example, stored 0 and appVersionCode 7 stores 7 and sets forceUpdate
            // to 1; the next launch with 7 does not force one.
            if (AdConfigHelper.getPreferences(applicationContext).getInt("app_version_code", 0) != ConsentManager.appVersionCode) {
                int versionCode = ConsentManager.appVersionCode;
                AdConfigHelper.getPreferences(applicationContext).edit().putInt("app_version_code", versionCode).apply();
                forceUpdate = 1;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // On API 23 and later this fires only once. After has_write_permission is stored as true,
        // later launches no longer force a download for this reason.
        if (Build.VERSION.SDK_INT >= 23 && !AdConfigHelper.getPreferences(applicationContext).getBoolean("has_write_permission", false) && promoterParams.writePermissionAllowed) {
            AdConfigHelper.getPreferences(applicationContext).edit().putBoolean("has_write_permission", true).apply();
            forceUpdate = 1;
        }
        // Starts DownloadService when update_interval days (default 5) have passed since
        // last_post_time, or in debug mode, or when forced. A last_post_time of 0 (never posted)
        // is always stale. The long cast matters: an interval of 25 days is 2,160,000,000 ms,
        // which is more than Integer.MAX_VALUE. Reaching the boundary exactly does not start the
        // service.
        if (System.currentTimeMillis() - (AdConfigHelper.getPreferences(applicationContext).getLong("last_post_time", 0) + (((long) AdConfigHelper.getPreferences(applicationContext).getInt("update_interval", 5)) * 86400000)) > 0 || promoterParams.debugMode || forceUpdate != 0) applicationContext.startService(new Intent(applicationContext, DownloadService.class));
        // This check runs after the preferences are written and the service may have started, and
        // outside the try blocks, so the exception reaches the caller.
        if (TextUtils.isEmpty(promoterParams.admobPubId))
            throw new IllegalArgumentException("Please set main admob_pub_id in PromoterParams.");
        String admobPubId = promoterParams.admobPubId;
        try {
            // The request is made only while no consent setting is stored (-1). Once the callback
            // stores 0 or 1, later init calls skip it.
            if (AdConfigHelper.getConsentSetting(applicationContext) == -1) {
                AdLog.getInstance();
                AdLog.log(applicationContext, "Consent:request");
                ConsentInformation information = ConsentInformation.getInstance(applicationContext);
                String[] publisherIds = new String[]{admobPubId};
                ConsentInfoUpdateListener listener = new ConsentInfoUpdateListener() {
                    @Override
                    public final void onConsentInfoUpdated(ConsentStatus status) {
                        AdLog.getInstance();
                        AdLog.log(applicationContext, "Consent:" + status.name() + "#" + ConsentInformation.getInstance(applicationContext).isRequestLocationInEeaOrUnknown());
                        Context context = applicationContext;
                        boolean inEea = ConsentInformation.getInstance(applicationContext).isRequestLocationInEeaOrUnknown();
                        // Only the location outcome is stored here, not the returned
                        // ConsentStatus. EEA or unknown maps to 0, anywhere else to 1.
                        AdConfigHelper.setConsentCode(context, inEea ? 0 : 1);
                    }

                    @Override
                    public final void onFailedToUpdateConsentInfo(String message) {
                        AdLog.getInstance();
                        AdLog.log(applicationContext, "Consent:" + message);
                    }
                };
                // Builds a log hint: either confirms a test device or prints the hashed ID to
                // register as one.
                boolean testDevice = information.isTestDevice();
                StringBuilder sb = new StringBuilder();
                if (testDevice) {
                    sb.append("This request is sent from a test device.");
                } else {
                    sb.append("Use ConsentInformation.getInstance(context).addTestDevice(\"");
                    sb.append(information.getHashedDeviceId());
                    sb.append("\") to get test ads on this device.");
                }
                Log.i("ConsentInformation", sb.toString());
                information.requestConsentInfoUpdate(publisherIds, listener);
            }
        } catch (Throwable e) {
            AdLog.getInstance();
            AdLog.logException(applicationContext, e);
        }
    }

    /**
     * -1 means not computed yet; 1 means non-personalized, 0 means anything else.
     */
    private static int nonPersonalizedFlag = -1;

    // Caches whether the user chose non-personalized ads
    public static boolean isNonPersonalized(Context context) {
        // Computed on the first call and kept for the life of the process. Later calls return the
        // first answer, whatever status is stored afterward.
        if (nonPersonalizedFlag == -1) {
            if (AdConfigHelper.getConsentStatus(context) == ConsentStatus.NON_PERSONALIZED) {
                nonPersonalizedFlag = 1;
            } else {
                nonPersonalizedFlag = 0;
            }
        }
        return nonPersonalizedFlag == 1;
    }

    public static void openPolicy(Context context, String appName, int color, String email) {
        Intent intent = new Intent(context, PolicyActivity.class);
        // Setting 0 selects the EU policy page. Setting 1 or the unset -1 selects the general one.
        intent.putExtra("url", (AdConfigHelper.getConsentSetting(context) == 0) ? euPrivacyPolicyUrl : privacyPolicyUrl);
        intent.putExtra("color", color);
        intent.putExtra("email", email);
        intent.putExtra("title", appName);
        context.startActivity(intent);
        AdLog.getInstance();
        AdLog.log(context, "Consent: open Policy Activity");
    }

    public static boolean showConsentDialog(final Context context, String appName) {
        try {
            // Shows the dialog only for an EEA or unknown location whose user has not chosen yet.
            // Returns true when the dialog is shown, false otherwise or on error.
            if (AdConfigHelper.getConsentSetting(context) == 0 && AdConfigHelper.getConsentStatus(context) == ConsentStatus.UNKNOWN) {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                // show comes before setContentView, because AlertDialog installs its own content
                // when first shown. Setting the view afterward replaces that content with the
                // custom layout.
                dialog.show();
                View view = LayoutInflater.from(context).inflate(AdResources.LayoutRes.ad_dialog_consent, null);
                dialog.getWindow().setContentView(view);
                TextView textView = (TextView) view.findViewById(AdResources.IdRes.ad_consent_tip);
                // Every "#" in the tip string is replaced by appName.
                textView.setText(context.getString(AdResources.StringRes.ad_consent_tip).replace("#", appName));
                // Unit 2 is scaled pixels. Dividing by fontScale cancels the user's font scaling:
                // with fontScale 1.3, 14/1.3 ≈ 10.77sp renders the same size as 14sp at scale 1.0.
                textView.setTextSize(2, 14.0f / context.getResources().getConfiguration().fontScale);
                ((Button) view.findViewById(AdResources.IdRes.ad_consent_continue_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clicked) {
                        // Records a choice, so status is no longer UNKNOWN and later calls do not
                        // show the dialog again.
                        AdConfigHelper.setConsentStatus(context, ConsentStatus.PERSONALIZED);
                        dialog.dismiss();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling counts as agreement too: it stores the same PERSONALIZED
                        // status as the button.
                        AdConfigHelper.setConsentStatus(context, ConsentStatus.PERSONALIZED);
                        dialogInterface.dismiss();
                    }
                });
                // Back cancels the dialog and runs the cancel listener; a touch outside the dialog
                // does nothing.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                AdLog.getInstance();
                AdLog.log(context, "Consent:show dialog");
                return true;
            }
        } catch (Throwable e) {
            AdLog.getInstance();
            AdLog.logException(context, e);
        }
        AdLog.getInstance();
        AdLog.log(context, "Consent: Do not show dialog");
        return false;
    }

}
