/*
 * Adapts a myTarget interstitial to the StatefulAd contract. load validates its arguments and
 * applies the stored consent once. It then builds an InterstitialAd from the placement's numeric
 * unit id and attaches a listener that forwards SDK events to the AdEventListener and AdLog. The
 * onLoad callback sets loaded, and isReady then shows the ad. destroy detaches the listener and
 * releases the ad, and isReady, isPlaying and destroy all synchronize on the instance.
 */
package unnamed;

import android.app.Activity;

import com.my.target.ads.InterstitialAd;

public class VkInterstitial extends StatefulAd
{
    /**
     * Created by load and set to null by destroy.
     */
    InterstitialAd interstitialAd;
    AdPlacement adSlot;
    /**
     * Set only by onLoad and never reset in this class. After destroy, the null ad alone keeps
     * isReady and isPlaying false.
     */
    boolean loaded = false;

    public VkInterstitial()
    {
    }

    @Override
    public final synchronized void destroy(Activity activity)
    {
        // The listener is detached before destroy, so no further callbacks reach the old
        // AdEventListener. Any failure is logged instead of propagated.
        try
        {
            if(interstitialAd != null)
            {
                interstitialAd.setListener(null);
                interstitialAd.destroy();
                interstitialAd = null;
            }
            AdLog.getInstance();
            AdLog.log(activity, "VKInterstitial:destroy");
        }
        catch(Throwable throwable)
        {
            AdLog.getInstance();
            AdLog.logException(activity, throwable);
        }
    }

    @Override
    public final void load(final Activity activity, AdRequest2 appdatarequest, final AdEventListener listener)
    {
        AdLog.getInstance();
        AdLog.log(activity, "VKInterstitial:load");
        // When only the listener is missing there is nobody to notify, so it throws. Any other bad
        // argument is reported through onAdFailed and the method returns.
        if(activity == null || appdatarequest == null || appdatarequest.placement == null || listener == null)
        {
            if(listener != null)
                listener.onAdFailed(activity, new ErrorMessage("VKInterstitial:Please check params is right."));
            else
                throw new IllegalArgumentException("VKInterstitial:Please check MediationListener is right.");
            return;
        }
        // Consent is set before the ad is created, so the SDK has it when the request goes out.
        MyTargetConsent.applyConsent(activity);
        adSlot = appdatarequest.placement;
        try
        {
            // adUnitId must be a decimal integer string, for example "123456" becomes 123456. A
            // non-numeric id throws NumberFormatException, which the catch below reports as a load
            // failure. The application context keeps the activity out of the ad object.
            interstitialAd = new InterstitialAd(Integer.parseInt(adSlot.adUnitId), activity.getApplicationContext());
            interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
                @Override
                public final void onDismiss(InterstitialAd interstitialAd)
                {
                    if(listener != null)
                        listener.onAdClosed();
                    AdLog.getInstance();
                    AdLog.log(activity, "VKInterstitial:onDismiss");
                }
                @Override
                public final void onClick(InterstitialAd interstitialAd)
                {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKInterstitial:onClick");
                }
                @Override
                public final void onDisplay(InterstitialAd interstitialAd)
                {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKInterstitial:onDisplay");
                }
                @Override
                public final void onLoad(InterstitialAd interstitialAd)
                {
                    if(listener != null)
                    {
                        loaded = true;
                        // A successful load is reported to the listener through onAdClicked with a
                        // null argument.
                        listener.onAdClicked(activity, null);
                    }
                    AdLog.getInstance();
                    AdLog.log(activity, "VKInterstitial:onLoad");
                }
                @Override
                public final void onNoAd(String s, InterstitialAd interstitialAd)
                {
                    if(listener != null)
                        listener.onAdFailed(activity, new ErrorMessage((new StringBuilder("VKInterstitial:onAdFailedToLoad")).append(" errorCode:").append(s).toString()));
                    AdLog.getInstance();
                    AdLog.log(activity, "VKInterstitial:onNoAd");
                }
                @Override
                public final void onVideoCompleted(InterstitialAd interstitialAd)
                {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKInterstitial:onVideoCompleted");
                }
            });
            // The listener must be attached before load, so no callback is missed.
            interstitialAd.load();
        }
        catch(Throwable throwable)
        {
            if(listener != null)
                listener.onAdFailed(activity, new ErrorMessage("VKInterstitial:load exception, please check log"));
            AdLog.getInstance();
            AdLog.logException(activity, throwable);
        }
    }

    @Override
    public final synchronized boolean isReady()
    {
        boolean flag;
        // Calling this with a loaded ad also shows it. Because loaded is not cleared, each later
        // call shows the same ad again.
        if(interstitialAd != null && loaded)
        {
            interstitialAd.show();
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    @Override
    public final synchronized boolean isPlaying()
    {
        // Same condition as isReady, but without showing the ad.
        return interstitialAd != null && loaded;
    }
}
