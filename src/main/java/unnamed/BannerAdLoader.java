package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

/** Base class for native ad loaders that manage a {@link NativeAdView} within a FrameLayout.
 *  Handles the show/hide lifecycle and the load timeout. Subclasses provide the ad list
 *  via {@link #buildAdList()}.
 */
public abstract class BannerAdLoader {
    /**
     * Load timeout passed to NativeAdView. Subclasses may change it before calling show.
     */
    protected int timeoutMs = 30000;
    protected Context context;
    protected NativeAdView adView;

    /** Build the ad list for this scenario. */
    public abstract AdRequestList buildAdList();

    /** Called after the ad view has been released by one of its listener callbacks. */
    protected abstract void onTimeout();

    /** Show the native ad inside the given container. */
    public final void show(Activity activity, FrameLayout container) {
        // While an ad view exists, show does nothing, even for another container.
        if (adView == null) {
            adView = new NativeAdView(activity, new NativeAdView.Config() {
                @Override
                public final AdRequestList getAdList() {
                    return buildAdList();
                }

                @Override
                public final int getTimeout() {
                    return timeoutMs;
                }
            });
            adView.setListener(new NativeAdView.Listener() {
                @Override
                public final void onAdFailed() {
                    // Failure and close both release the view before onTimeout, so the next show
                    // builds a new one.
                    if (adView != null) {
                        adView.destroy(activity);
                        adView = null;
                    }
                    onTimeout();
                }

                @Override
                public final void onAdClosed() {
                    if (adView != null) {
                        adView.destroy(activity);
                        adView = null;
                    }
                    onTimeout();
                }
            });
            adView.attachTo(container);
        }
    }

    /** Hide and destroy the current ad view. Returns true if an ad was removed. */
    public final boolean hide(Activity activity) {
        // Unlike the listener callbacks, hide does not call onTimeout.
        if (adView != null) {
            adView.destroy(activity);
            adView = null;
            return true;
        }
        return false;
    }

}
