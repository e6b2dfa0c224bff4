package unnamed;

import android.content.Context;

public final class SdkInit {

    /**
     * Set only after init succeeds, so a failed init is retried on the next call.
     */
    private static boolean sdkInitialized = false;

    /**
     * Fully qualified class names, resolved when SdkInit is loaded.
     */
    // The AdMob banner, native and interstitial adapters are not in this app: their requests fail
    // at Class.forName and count as no fill.
    public final static String guideActivityClass = "unnamed.GuideActivity";
    public final static String guideServiceClass = "unnamed.GuideService";
    public final static String guideReceiverClass = "unnamed.GuideReceiver";
    public final static String guideProviderClass = "unnamed.GuideProvider2";
    public final static String guideLauncherClass = AdmobRewardedVideoAdapter.class.getName();

    public static void initSdk(Context context) {
        if (!sdkInitialized) {
            try {
                // The application context keeps the SDK from holding on to the caller's Activity.
                com.google.android.gms.ads.MobileAds.initialize(context.getApplicationContext());
                sdkInitialized = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
