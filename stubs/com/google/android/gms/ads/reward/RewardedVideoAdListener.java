// Stand-in for Google Mobile Ads (AdMob) RewardedVideoAdListener: the callbacks of a rewarded video
// ad. The stand-in ad only ever calls onRewardedVideoAdFailedToLoad.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewardedVideoCompleted();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
