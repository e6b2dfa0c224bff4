package unnamed;

import android.content.Context;

/** Singleton that manages the full-screen ad shown after a workout.
 */
public final class PostWorkoutAdManager extends InterstitialAdManager {
    private static PostWorkoutAdManager instance;

    /**
     * Every call refreshes showAds and adEnabled, even when the instance already exists.
     */
    public static synchronized PostWorkoutAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new PostWorkoutAdManager();
        }

        // Called only for its side effect, before isSubscribed is read.
        TrialState.getInstance(context);
        showAds = !TrialState.isSubscribed();
        // The && skips consumeAdToShow entirely for subscribers, so adEnabled is then false.
        adEnabled = showAds && DateHelper.consumeAdToShow(context, false);
        return instance;
    }

    /** Returns true if ads should be shown at all (non-subscriber). */
    public static boolean isEnabled() {
        return showAds;
    }

    private static boolean adEnabled;
    /** Returns the flag computed by the last {@link #getInstance(Context)} call:
     *  ads are shown and the stored ad flag was set. */
    public static boolean isAdEnabled() {
        return adEnabled;
    }

    @Override
    public final AdRequestList buildAdList(Context context) {
        AdRequestList adList = new AdRequestList(new FullScreenAdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed(Context failContext, ErrorMessage error) {
                // Resetting to 0 makes the next loadAd treat the cache as expired and skip the
                // five-second guard.
                StepUtils.setLastLoadTime(failContext, 0L);
            }

            @Override
            public void onAdClosed() {
                // Lets the next loadAd replace the closed ad within the interval.
                skipNext = true;
            }
        });

        boolean isChildDirected = StepUtils.isAdsChildEnabled(context);
        String cacheKey = FeatureFlags.adTagsEnabled ? CacheOptions.getCachedItems("锻炼后全屏") : null;
        adList.addAll(AdConfig.buildFullMainAds(context, cacheKey, isChildDirected));
        return adList;
    }

    @Override
    public final void release() {
        // The next getInstance builds a fresh manager.
        instance = null;
    }
}
