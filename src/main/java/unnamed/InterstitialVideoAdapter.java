/*
 * Wraps a myTarget InterstitialAd so it can be loaded and shown through the AdAdapter contract.
 * load checks its arguments, applies consent, builds the ad from the placement's numeric unit id
 * and starts loading. The SDK listener then sets the loaded flag and reports to the caller's
 * listener. show and isReady act only once that flag is set and the ad is still held, and destroy
 * detaches the listener and releases the ad.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.my.target.ads.InterstitialAd;

public class InterstitialVideoAdapter extends AdAdapter {

    InterstitialAd interstitialAd;
    AdPlacement adSettings;
    /**
     * Set only in onLoad and never cleared, so after destroy, readiness depends on interstitialAd
     * being null.
     */
    boolean loaded = false;

    @Override
    public final void load(final Activity activity, AdRequest2 adRequest, final BaseAd.AdEventListener listener) {
        AdLog.getInstance();
        AdLog.log(activity, "VKVideo:load");
        // A null listener cannot be told of the failure, so it throws. Any other missing argument
        // is reported through the listener, and load stops before touching the SDK.
        if (activity == null || adRequest == null || adRequest.placement == null || listener == null) {
            if (listener == null)
                throw new IllegalArgumentException("VKVideo:Please check MediationListener is right.");
            listener.onAdFailed(activity, new ErrorMessage("VKVideo:Please check params is right."));
            return ;
        }
        // Consent is applied on every load, before the ad object is created and loaded.
        MyTargetConsent.applyConsent(activity);
        adSettings = adRequest.placement;
        try {
            // adUnitId must parse as a decimal int. A null or non-numeric id throws
            // NumberFormatException, which the catch below reports as a load failure.
            interstitialAd = new InterstitialAd(Integer.parseInt(adSettings.adUnitId), activity.getApplicationContext());
            interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
                @Override
                public void onLoad(InterstitialAd interstitialAd) {
                    if (listener != null) {
                        // The flag is set before the listener runs, so isReady is already true
                        // inside the callback. The success reaches the listener through
                        // onAdClicked with a null view.
                        loaded = true;
                        listener.onAdClicked(activity, null);
                    }
                    AdLog.getInstance();
                    AdLog.log(activity, "VKVideo:onLoad");
                }

                @Override
                public void onNoAd(String reason, InterstitialAd interstitialAd) {
                    if (listener != null)
                        listener.onAdFailed(activity, new ErrorMessage("VKVideo:onAdFailedToLoad errorCode:"+reason));
                    AdLog.getInstance();
                    AdLog.log(activity, "VKVideo:onNoAd");
                }

                @Override
                public void onClick(InterstitialAd interstitialAd) {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKVideo:onClick");
                }

                @Override
                public void onDisplay(InterstitialAd interstitialAd) {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKVideo:onDisplay");
                }

                @Override
                public void onDismiss(InterstitialAd interstitialAd) {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    AdLog.getInstance();
                    AdLog.log(activity, "VKVideo:onDismiss");
                }

                @Override
                public void onVideoCompleted(InterstitialAd interstitialAd) {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKVideo:onVideoCompleted");
                }
            });
            interstitialAd.load();
        } catch(Throwable th) {
            if (listener != null)
                listener.onAdFailed(activity, new ErrorMessage("VKVideo:load exception, please check log"));
            AdLog.getInstance();
            AdLog.logException(activity, th);
        }
    }

    @Override
    public final void pause(Context context) {
    }

    @Override
    public final void resume(Context context) {

    }

    @Override
    public final synchronized boolean show() {
        // Needs both a held ad and a completed load. Before onLoad, or after destroy, it returns
        // false without calling the SDK.
        if (interstitialAd != null && loaded) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    public final synchronized boolean isReady() {
        return interstitialAd != null && loaded;
    }

    @Override
    public final synchronized void destroy(Activity activity) {
        try {
            if (interstitialAd != null) {
                // The listener is cleared before destroy, so the SDK has no callback of this
                // adapter left to invoke.
                interstitialAd.setListener(null);
                interstitialAd.destroy();
                interstitialAd = null;
            }
            AdLog.getInstance();
            AdLog.log(activity, "VKVideo:destroy");
        } catch(Throwable th) {
            AdLog.getInstance();
            AdLog.logException(activity, th);
        }
    }
}
