// Stand-in for Google Mobile Ads (AdMob) RewardedVideoAd. The instance from
// MobileAds.getRewardedVideoAdInstance never loads an ad (no fill).
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void loadAd(String adUnitId, AdRequest request);

    void setListener(RewardedVideoAdListener listener);

    boolean isLoaded();

    void show();

    void pause(Context context);

    void resume(Context context);

    void destroy(Context context);
}
