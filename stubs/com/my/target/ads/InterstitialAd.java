// Stand-in for the myTarget SDK's InterstitialAd, which needs myTarget's ad servers. It loads
// nothing: load() ends in onNoAd, later on the main thread.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** The answer goes to the listener held when it arrives; destroy() drops it. */
    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAd("No ad", InterstitialAd.this);
                }
            }
        });
    }

    /** Nothing is loaded, so nothing is shown. */
    public void show() {
    }

    public void destroy() {
        listener = null;
    }

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }
}
