package unnamed;

/** Listener interface for the events of {@link VideoAdManager2}.
 *  {@link #onAdDismissed()} is called when an ad has loaded;
 *  {@link #onAdShown()} and {@link #onAdCompleted()} are called after the ad is closed.
 */
public interface AdCallback {

    void onAdDismissed();

    void onAdShown();

    /**
     * Always called right after onAdShown.
     */
    void onAdCompleted();
}
