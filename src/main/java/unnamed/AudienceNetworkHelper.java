/*
 * Holds the Audience Network handler class names that AdSourceFilter matches against, and decides
 * once per process whether to start that SDK. initAudienceNetworkIfAvailable stores its decision
 * in initState, so the environment check and the initialize call happen only on the first call.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.facebook.ads.AudienceNetworkAds;

public final class AudienceNetworkHelper {

    public static final String bannerClassName = "unnamed.BannerAdHandler";
    public static final String nativeClassName = "unnamed.NativeAdHandler";
    public static final String nativeBannerClassName = "unnamed.NativeBannerAdHandler";
    public static final String interstitialClassName = "unnamed.InterstitialAdHandler";
    /**
     * Taken from the class object, so it always equals the adapter's actual fully qualified name.
     */
    public static final String videoClassName = FanRewardedVideoAdapter.class.getName();

    // 0 = not checked yet, 1 = initialized, -1 = unavailable
    public static int initState = 0;

    /**
     * Returns true only when initialization has been started. That needs an API level above Jelly
     * Bean and at least one of three listed packages installed. Otherwise it stores -1, and later
     * calls return false without checking again.
     */
    public static boolean initAudienceNetworkIfAvailable(Context context) {
        if (initState == 0) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && (AppUtils.isPackageInstalled(context, "com.facebook.katana") ||
                    AppUtils.isPackageInstalled(context, "com.facebook.orca") || AppUtils.isPackageInstalled(context, "com.instagram.android"))) {
                initState = 1;
                // Passing the application context keeps the SDK from holding a shorter-lived
                // caller context such as an Activity.
                AudienceNetworkAds.initialize(context.getApplicationContext());
            } else initState = -1;
        }
        return initState == 1;
    }

}
