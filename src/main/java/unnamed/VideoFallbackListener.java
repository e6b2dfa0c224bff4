/*
 * Receives the fallback full-screen ad's events for a VideoAdManager2 and mirrors the video
 * listener: loaded reports onAdDismissed, the end of a load clears the manager's loading flag, and
 * close reports onAdShown and onAdCompleted, then releases the manager's ads.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

final class VideoFallbackListener implements FullScreenAdListener
{
    final VideoAdManager2 manager;

    VideoFallbackListener(VideoAdManager2 videoAdManager2)
    {
        this.manager = videoAdManager2;
    }

    @Override
    public void onAdLoaded()
    {
        if(manager.listener != null)
        {
            manager.listener.onAdDismissed();
        }
        manager.loading = false;
    }

    @Override
    public void onAdFailed(Context errorContext, ErrorMessage error)
    {
        "onAdLoadFailed = ".concat(String.valueOf(error));
        // Clearing loading on failure lets the next loadAd retry.
        manager.loading = false;
    }

    @Override
    public void onAdClosed()
    {
        if(manager.listener != null)
        {
            manager.listener.onAdShown();
            manager.listener.onAdCompleted();
        }
        Activity actualActivity = manager.resolveActivity(null);
        if(actualActivity != null)
        {
            manager.release(actualActivity);
        }
    }

}
