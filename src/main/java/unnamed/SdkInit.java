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
    public final static String guideActivityClass = GuideActivity.class.getName();
    public final static String guideServiceClass = GuideService.class.getName();
    public final static String guideReceiverClass = GuideReceiver.class.getName();
    public final static String guideProviderClass = GuideProvider2.class.getName();
    public final static String guideLauncherClass = AdmobRewardedVideoAdapter.class.getName();

    public static void initSdk(Context context) {
        if (!sdkInitialized) {
            try {
                // The application context keeps the SDK from holding on to the caller's Activity.
                AnalyticsSdk.init(context.getApplicationContext());
                sdkInitialized = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
