package unnamed;

import android.app.Activity;
import android.content.Context;

/** Base class for interstitial ad managers that handle the ad loading lifecycle.
 *  Subclasses provide the ad request list via {@link #buildAdList(Context)}.
 */
public abstract class InterstitialAdManager {
    /** Set by the subclass once the shown ad has been closed; the next load then
     *  replaces the held ad even within the ad interval. */
    protected boolean skipNext = false;

    /**
     * Static, so it is shared by every subclass. PostWorkoutAdManager.getInstance rewrites it on
     * each call.
     */
    protected static boolean showAds = true;
    public FullScreenAd adHolder;

    /** Build the interstitial ad request list for this scenario. */
    public abstract AdRequestList buildAdList(Context context);

    /** Load a new interstitial ad.
     *  Keeps a loaded ad while the ad interval has not passed, and skips loading
     *  while a previous load started less than five seconds ago.
     */
    public final void loadAd(Activity activity) {
        if (!showAds) {
            return;
        }

        long interval = RemoteConfig.getFullAdsCacheTime(activity);
        long currentTimeMillis = System.currentTimeMillis();
        long lastLoadTime = StepUtils.getLastLoadTime(activity);
        // A lastLoadTime of 0 counts as expired. For interval 60000 and lastLoadTime 1000, the
        // cache expires once now passes 61000.
        boolean isCacheExpired = lastLoadTime == 0 || currentTimeMillis > interval + lastLoadTime;

        if (!skipNext && !isCacheExpired && adHolder != null && adHolder.isLoaded()) {
            return;
        }
        // The five-second guard applies only while the held ad is still loading and the clock has
        // not gone back behind lastLoadTime.
        if (adHolder != null &&  !adHolder.isLoaded() && currentTimeMillis > lastLoadTime && currentTimeMillis < lastLoadTime + 5000) {
            return;
        }

        // Stored before the request starts, so a failure callback that resets it to 0 is not
        // overwritten afterwards.
        StepUtils.setLastLoadTime(activity, currentTimeMillis);

        if (adHolder != null) {
            try {
                adHolder.destroy(activity);
                // skipNext is cleared only when destroy returns normally.
                skipNext = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adHolder = new FullScreenAd(activity, buildAdList(activity));
    }

    /** Returns true once the shown ad has been closed and no new ad was loaded since. */
    public final boolean isSkipping() {
        return skipNext;
    }

    /** Show the interstitial if one is fully loaded. Returns true if shown. */
    public final boolean showIfReady(Context context) {
        boolean shown = false;
        if (adHolder != null &&   adHolder.isLoaded()) {
            shown = adHolder.show();
            if (shown) {
                DateHelper.consumeAdToShow(context, true);
            }
        }
        return shown;
    }

    /** Release the manager's instance. */
    public abstract void release();

}
