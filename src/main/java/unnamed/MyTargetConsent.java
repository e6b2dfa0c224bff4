/*
 * Pushes the app's stored consent choice into the myTarget SDK at most once per process: a
 * NON_PERSONALIZED status turns user consent off, and any other status turns it on. It also
 * exposes four adapter class names as strings.
 */
package unnamed;

import android.content.Context;

import com.google.ads.consent.ConsentStatus;
import com.my.target.common.MyTargetPrivacy;

public final class MyTargetConsent
{
    public MyTargetConsent()
    {
    }
    public static void applyConsent(Context context)
    {
        if(consentApplied)
        {
            return;
        }
        if(AdConfigHelper.getConsentStatus(context) == ConsentStatus.NON_PERSONALIZED)
        {
            MyTargetPrivacy.setUserConsent(false);
        } else
        {
            MyTargetPrivacy.setUserConsent(true);
        }
        consentApplied = true;
    }

    public static final String bannerAdapterName = NativeCardAdapter.class.getName();
    public static final String nativeAdapterName = NativeBannerAdapter.class.getName();
    public static final String interstitialAdapterName = VkInterstitial.class.getName();
    public static final String rewardedAdapterName = InterstitialVideoAdapter.class.getName();
    /**
     * Set after the first application and never cleared in this class, so a consent change made
     * later is not pushed to the SDK again.
     */
    private static boolean consentApplied = false;

}
