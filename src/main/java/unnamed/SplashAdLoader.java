package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** Native ad loader that logs the time until the ad is shown and
 *  notifies its callback when the ad view has been released.
 */
public final class SplashAdLoader extends BannerAdLoader {
    long loadStartTime = 0;
    private TimerCallback callback;

    /** The load time is measured from the creation of the loader. */
    public SplashAdLoader(Context context, TimerCallback callback) {
        this.context = context;
        this.callback = callback;
        // Measured from construction, so a loader shown again keeps timing from its first start.
        this.loadStartTime = System.currentTimeMillis();
    }

    @Override
    protected final void onTimeout() {
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    public final AdRequestList buildAdList() {
        AdRequestList adList = new AdRequestList(new AdViewListener() {
            @Override
            public void onAdImpression(Context impressionContext, View view) {
                // The ad view may already have been released when the impression arrives.
                if (adView != null) {
                    adView.setAdView(view);
                }
                // Logs the milliseconds since construction. A loader created at 10000 with an
                // impression at 12500 logs "2500".
                SampledEventLogger.logEventSample1(
                        impressionContext,
                        "funny Ad 加载时间", "Result",
                        String.valueOf(System.currentTimeMillis() - loadStartTime),
                        null);
            }

            @Override
            public void onAdFailed(Context errorContext, ErrorMessage error) {
                Log.e("ad_log", error.toString());
            }
        });
        boolean adsDisabled = StepUtils.isAdsChildEnabled(context);
        // Null when ad tags are off. Both values go to AdConfig unchanged.
        String adName = FeatureFlags.adTagsEnabled ? CacheOptions.getCachedItems("情趣广告") : null;
        adList.addAll(AdConfig.buildNativeAds(context, adName, adsDisabled));
        return adList;
    }
}
