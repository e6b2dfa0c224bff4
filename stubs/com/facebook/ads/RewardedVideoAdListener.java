// Stand-in for Meta Audience Network's RewardedVideoAdListener: the callbacks of a rewarded video
// ad. The stand-in ad only ever calls onError.
package com.facebook.ads;

public interface RewardedVideoAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
