/*
 * Wraps an Audience Network rewarded video in the AdAdapter lifecycle. load checks its arguments
 * and makes sure the network can be set up. It then builds a RewardedVideoAd for the placement's
 * ad unit and starts loading it, sending failures and the close event to the caller's
 * AdEventListener. isReady and show both read the rewardedVideoAd field, which load sets and
 * destroy clears, so show does something only after a load has finished and before destroy. pause
 * and resume do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class FanRewardedVideoAdapter extends AdAdapter {
    /**
     * Created by load and set back to null by destroy, so null means no ad object exists.
     */
    RewardedVideoAd rewardedVideoAd;
    /**
     * Placement from the last request that got past the checks; its adUnitId picks the ad to load.
     */
    AdPlacement placement;

    @Override
    public final void load(final Activity activity, AdRequest2 request, final BaseAd.AdEventListener listener) {
        AdLog.getInstance();
        AdLog.log(activity, "FanVideo:load");

        // Any missing argument ends the load early. With no listener there is no one to report to,
        // so it throws; otherwise the failure goes to the listener.
        if (activity != null && request != null && request.placement != null && listener != null) {
            // If the network cannot be set up, the load fails at once and no ad object is created,
            // so both fields keep their earlier values.
            if (!AudienceNetworkHelper.initAudienceNetworkIfAvailable(activity)) {
                if (listener != null) {
                    listener.onAdFailed(activity, new ErrorMessage("FanVideo:Facebook client not install."));
                }
                return;
            }
            placement = request.placement;
            try {
                rewardedVideoAd = new RewardedVideoAd(activity.getApplicationContext(), placement.adUnitId);
                // These callbacks close over activity and listener, so events are reported against
                // the activity that started this load; destroy detaches them.
                rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        AdLog.getInstance();
                        // The SDK error code appears in both the log line and the failure message
                        // passed to the listener.
                        AdLog.log(activity, "FanVideo:onError errorCode:" + adError.getErrorCode());
                        if (listener != null) {
                            listener.onAdFailed(activity, new ErrorMessage("FanVideo:onError errorCode:" + adError.getErrorCode()));
                        }
                    }
                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (listener != null) {
                            listener.onAdClicked(activity, null);
                        }
                        AdLog.getInstance();
                        AdLog.log(activity, "FanVideo:onAdLoaded");
                    }
                    @Override
                    public void onAdClicked(Ad ad) {
                        AdLog.getInstance();
                        AdLog.log(activity, "FanVideo:onAdClicked");
                    }
                    @Override
                    public void onLoggingImpression(Ad ad) {
                        AdLog.getInstance();
                        AdLog.log(activity, "FanVideo:onLoggingImpression");
                    }
                    @Override
                    public void onRewardedVideoCompleted() {
                        AdLog.getInstance();
                        AdLog.log(activity, "FanVideo:onRewarded");
                    }
                    @Override
                    public void onRewardedVideoClosed() {
                        // The ad object stays set after closing until destroy is called.
                        AdLog.getInstance();
                        AdLog.log(activity, "FanVideo:onRewardedVideoAdClosed");
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }
                });
                rewardedVideoAd.loadAd();
            } catch (Throwable e) {
                AdLog.getInstance();
                AdLog.logException(activity, e);
                if (listener != null) {
                    listener.onAdFailed(activity, new ErrorMessage("FanVideo:load failed " + e.getMessage()));
                }
            }
        } else {
            if (listener == null) {
                throw new IllegalArgumentException("FanVideo:Please check MediationListener is right.");
            } else {
                listener.onAdFailed(activity, new ErrorMessage("FanVideo:Please check params is right."));
            }
            return;
        }

    }

    @Override
    public final boolean isReady() {
        // Ready means an ad object exists and the SDK reports its ad as loaded.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public final boolean show() {
        // Returns the SDK's own show result when a loaded ad exists, and false when nothing is
        // loaded or showing throws.
        try {
            if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
                return rewardedVideoAd.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final void pause(Context context) {

    }

    @Override
    public final void resume(Context context) {

    }

    @Override
    public final void destroy(Activity activity) {
        try {
            if (rewardedVideoAd != null) {
                // The listener is cleared before destroy so no callback reaches the caller after
                // teardown. Nulling the field makes isReady and show return false afterwards.
                rewardedVideoAd.setAdListener(null);
                rewardedVideoAd.destroy();
                rewardedVideoAd = null;
            }
            AdLog.getInstance();
            // Logged even when nothing was loaded.
            AdLog.log(activity, "FanVideo:destroy");
        } catch (Throwable e) {
            AdLog.getInstance();
            AdLog.logException(activity, e);
        }
    }

}
