// Stand-in for Google Mobile Ads (AdMob) MobileAds, which needs Google's ad servers. It hands out
// rewarded video ads that load nothing: each load ends in onRewardedVideoAdFailedToLoad(no fill).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {

    private MobileAds() {
    }

    /** The real one starts the SDK; with no ad server there is nothing to start. */
    public static void initialize(Context context) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Each call makes a new ad object here, whereas the SDK hands out one shared instance, so
        // a listener set on one instance is not seen by another.
        return new NoFillRewardedVideoAd();
    }

    /** A rewarded video ad for which the server never has an ad. */
    static final class NoFillRewardedVideoAd implements RewardedVideoAd {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;

        /**
         * The failure arrives later on the main thread, as the ad server's answer would, so a
         * listener set right after loadAd still receives it; a listener cleared before then does not.
         */
        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                }
            });
        }

        @Override
        public void setListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void show() {
        }

        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void destroy(Context context) {
            listener = null;
        }
    }
}
