/*
 * Loads a rewarded video ad and, when that load fails, a full-screen ad in its place, reporting to
 * one AdCallback. loadAd starts the video request; its listener, or VideoFallbackListener for the
 * fallback, clears the loading flag and calls onAdDismissed when an ad is ready, and on close
 * calls onAdShown, onAdCompleted and then release. The activity is held weakly and recovered
 * through resolveActivity inside callbacks. A listener set before a loadAd call that starts a new
 * load is cleared by that call's release.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/** Singleton that manages the reward video ad lifecycle,
 *  with a full-screen ad as fallback when the video fails to load.
 */
public final class VideoAdManager2 {
    private static VideoAdManager2 instance;

    public static synchronized VideoAdManager2 getInstance() {
        if (instance == null) {
            instance = new VideoAdManager2();
        }
        return instance;
    }

    public VideoAdManager videoAd;
    FullScreenAd adHolder;
    public AdCallback listener;
    private WeakReference<Activity> activityRef;

    /** Update and return the cached activity reference. */
    final Activity resolveActivity(Activity newActivity) {
        Activity oldActivity = null;
        if (activityRef != null) {
            oldActivity = activityRef.get();
        }
        // A different non-null activity replaces the cache; null or the same activity returns the
        // cached one. For example, after loadAd(A), resolveActivity(null) returns A, or null once
        // A has been collected.
        if (newActivity != null && oldActivity != newActivity) {
            activityRef = new WeakReference<>(newActivity);
        } else {
            newActivity = oldActivity;
        }
        return newActivity;
    }

    /** Uses the video ad when it is loaded, else the fallback ad;
     *  returns false when neither exists. */
    public final boolean isReady() {
        // With no loaded video ad the result comes from the fallback's show(), so this call
        // displays the fallback when one exists; with a loaded video it returns isShowing().
        if (videoAd == null || !videoAd.isLoaded()) {
            return adHolder != null ? adHolder.show() : false;
        }
        return videoAd.isShowing();
    }

    boolean loading = false;
    /** Load the reward video ad. */
    public final void loadAd(Activity activity) {
        resolveActivity(activity);

        // A load in progress, a loaded video or a loaded fallback each stop a new request.
        if (loading) {
            return;
        }

        if (videoAd != null && videoAd.isLoaded()) {
            return;
        }

        if (adHolder != null && adHolder.isLoaded()) {
            return;
        }

        // Destroys any earlier ads and drops the listener before the new request.
        release(activity);

        // Stays true until the video or the fallback reports loaded, or the fallback reports
        // failure.
        loading = true;

        AdRequestList videoAdList = new AdRequestList();
        boolean isLandscape = StepUtils.isAdsChildEnabled(activity);
        videoAdList.addAll(AdConfig.buildVideoWorkoutAds(
                activity,
                FeatureFlags.adTagsEnabled ? CacheOptions.getCachedItems("激励视频") : null,
                isLandscape));
        videoAdList.setListener(new VideoAdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onAdDismissed();
                }
                loading = false;
            }

            @Override
            public void onAdFailed(Context errorContext, ErrorMessage error) {
                "Video onAdLoadFailed = ".concat(String.valueOf(error));

                // Fall back to a full-screen ad
                Activity actualActivity = resolveActivity(null);
                // The fallback is built only while the cached activity is still alive; it uses its
                // own tag and VideoFallbackListener, and replaces adHolder.
                if (actualActivity != null) {
                    VideoAdManager2 manager = VideoAdManager2.this;
                    VideoFallbackListener adLoadListener = new VideoFallbackListener(manager);
                    AdRequestList fullAds = new AdRequestList();
                    boolean lockedLandscape = StepUtils.isAdsChildEnabled(actualActivity);
                    fullAds.addAll(AdConfig.buildLockWorkoutAds(
                            actualActivity,
                            FeatureFlags.adTagsEnabled ? CacheOptions.getCachedItems("激励全屏") : null,
                            lockedLandscape));
                    fullAds.setListener(adLoadListener);
                    manager.adHolder = new FullScreenAd(actualActivity, fullAds);
                }
            }

            @Override
            public void onAdClosed() {
                // Same close sequence as the fallback: onAdShown, then onAdCompleted, then
                // release, which also drops the listener.
                if (listener != null) {
                    listener.onAdShown();
                    listener.onAdCompleted();
                }
                Activity actualActivity = resolveActivity(null);
                if (actualActivity != null) {
                    release(actualActivity);
                }
            }
        });

        // Created last, after its listener is set on the request list.
        videoAd = new VideoAdManager(activity, videoAdList);

    }

    /** Release the video ad, the fallback ad and the callback. */
    public final void release(Activity activity) {
        if (videoAd != null) {
            videoAd.destroy(activity);
            videoAd = null;
        }
        if (adHolder != null) {
            adHolder.destroy(activity);
            adHolder = null;
        }
        // Because the listener is dropped here, each load cycle needs it assigned again.
        listener = null;
    }

}
