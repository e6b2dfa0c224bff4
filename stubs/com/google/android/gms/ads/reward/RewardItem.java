// Stand-in for Google Mobile Ads (AdMob) RewardItem, the reward handed to onRewarded. The app reads
// nothing from it, and the no-fill stand-in never grants one.
package com.google.android.gms.ads.reward;

/**
 * Empty here; the SDK's RewardItem has getType and getAmount.
 */
public interface RewardItem {
}
