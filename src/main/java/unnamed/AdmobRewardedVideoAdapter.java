/*
 * Loads and shows a Google Mobile Ads rewarded video for one placement, and reports results
 * through the caller's event listener. load checks its arguments, starts the SDK and reads the
 * placement extras. It then picks an ad unit id, requests the ad (tagged child-directed when
 * asked) and attaches a listener that forwards the SDK's events. show, isReady, pause and resume
 * all act on the RewardedVideoAd that load stores in a field. destroy detaches that listener and
 * clears the field, so isReady and show return false until load runs again.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Admob Rewarded Video Adapter
 */

public class AdmobRewardedVideoAdapter extends AdAdapter {

    /**
     * Set by load and cleared by destroy. While it is null, show and isReady return false and
     * pause and resume do nothing.
     */
    RewardedVideoAd rewardedVideoAd;
    /**
     * Filled from the placement in load. When extras is null these fields keep whatever an earlier
     * load on the same adapter left in them.
     */
    AdPlacement config;
    boolean childDirected;
    String adxId;
    String hkId;
    String sgId;
    String commonConfig;

    @Override
    public final void load(final Activity activity, AdRequest2 adRequest, final BaseAd.AdEventListener adListener) {
        AdLog.getInstance();
        AdLog.log(activity, "AdmobVideo:load");
        // A null listener throws, since there is nothing to report to. Any other missing argument
        // is reported through the listener, and nothing is requested.
        if (activity == null || adRequest == null || adRequest.placement == null || adListener == null) {
            if (adListener == null) {
                throw new IllegalArgumentException("AdmobVideo:Please check MediationListener is right.");
            } else {
                adListener.onAdFailed(activity, new ErrorMessage("AdmobVideo:Please check params is right."));
            }
            return;
        }

        SdkInit.initSdk(activity);
        config = adRequest.placement;
        // TextUtils.isEmpty treats null as empty, so ids that were never set fall back to the
        // placement's own ad unit id below.
        if (config.extras != null) {
            childDirected = config.extras.getBoolean("ad_for_child");
            adxId = config.extras.getString("adx_id", "");
            hkId = config.extras.getString("hk_id", "");
            sgId = config.extras.getString("sg_id", "");
            commonConfig = config.extras.getString("common_config", "");
        }

        try {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);

            String id = config.adUnitId;
            // The ADX id wins when it is present and enabled. Otherwise the region picks the id:
            // for example, region 2 with sgId set uses sgId, while region 2 with an empty sgId
            // keeps the placement id. Any region other than 1 or 2 also keeps the placement id.
            if (!TextUtils.isEmpty(adxId) && AdConfigHelper.isAdxEnabled(activity, commonConfig)) {
                id = adxId;
            } else {
                // region codes: 1 = HK, 2 = SG
                switch (AdConfigHelper.getRegion(activity, commonConfig)) {
                    case 1:
                        if (!TextUtils.isEmpty(hkId)) {
                            id = hkId;
                        }
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(sgId)) {
                            id = sgId;
                        }
                        break;
                }
            }
            if (ConsentManager.debugMode) Log.e("ad_log", "AdmobVideo:id " + id);

            final AdRequest.Builder builder = new AdRequest.Builder();
            // The child-directed tag is only ever set to true. When the flag is false the request
            // leaves the tag unset rather than sending false.
            if (childDirected) {
                builder.tagForChildDirectedTreatment(true);
            }
            rewardedVideoAd.loadAd(id, builder.build());

            // Of these callbacks, only close and load failure reach the caller with an obvious
            // meaning. Failure passes the SDK's integer error code inside the message text.
            rewardedVideoAd.setListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    AdLog.getInstance();
                    AdLog.log(activity, "AdmobVideo:onRewardedVideoAdLoaded");
                    if (adListener != null) {
                        adListener.onAdClicked(activity, null);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    AdLog.getInstance();
                    AdLog.log(activity, "AdmobVideo:onRewardedVideoAdOpened");
                }

                @Override
                public void onRewardedVideoStarted() {
                    AdLog.getInstance();
                    AdLog.log(activity, "AdmobVideo:onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    AdLog.getInstance();
                    AdLog.log(activity, "AdmobVideo:onRewardedVideoAdClosed");
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    AdLog.getInstance();
                    AdLog.log(activity, "AdmobVideo:onRewarded");

                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    AdLog.getInstance();
                    AdLog.log(activity, "AdmobVideo:onRewardedVideoAdLeftApplication");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    AdLog.getInstance();
                    AdLog.log(activity, "AdmobVideo:onRewardedVideoAdFailedToLoad:" + errorCode);
                    if (adListener != null) {
                        adListener.onAdFailed(activity, new ErrorMessage("AdmobVideo:onAdFailedToLoad errorCode:" + errorCode));
                    }
                }
            });
        } catch (Throwable e) {
            if (adListener != null) {
                adListener.onAdFailed(activity, new ErrorMessage("AdmobVideo:load exception, please check log"));
            }
            AdLog.getInstance();
            AdLog.logException(activity, e);
        }
    }

    @Override
    public final synchronized boolean show() {
        try {
            if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final synchronized boolean isReady() {
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    @Override
    public final void pause(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(context);
        }
    }

    @Override
    public final void resume(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(context);
        }
    }

    @Override
    public final void destroy(Activity activity) {
        try {
            if (rewardedVideoAd != null) {
                // The listener is cleared before destroy, so no late SDK callback reaches the
                // caller's listener once the adapter is torn down.
                rewardedVideoAd.setListener((RewardedVideoAdListener) null);
                rewardedVideoAd.destroy(activity);
                // Nulling the field makes isReady report false, and a later load obtains a fresh
                // instance.
                rewardedVideoAd = null;
            }
            AdLog.getInstance();
            AdLog.log(activity, "AdmobVideo:destroy");
        } catch (Throwable e) {
            AdLog.getInstance();
            AdLog.logException(activity, e);
        }
    }
}
