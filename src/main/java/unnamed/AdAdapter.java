/*
 * Adds show, pause and resume to StatefulAd's lifecycle; isPlaying is false for any subclass that
 * doesn't override it.
 */
package unnamed;

import android.content.Context;

/**
 * A full-screen ad (rewarded video or interstitial) that VideoAdManager and FullScreenAd create by
 * class name: load, show once ready, pause and resume with the activity, destroy.
 */
public abstract class AdAdapter extends StatefulAd {

    public abstract boolean show();

    public abstract void pause(Context context);

    public abstract void resume(Context context);

    @Override
    public boolean isPlaying() {
        return false;
    }
}
