// Stand-in for the myTarget SDK's NativeAd, which needs myTarget's ad servers. It loads nothing:
// load() ends in onNoAd, later on the main thread, and getBanner() stays null.
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.my.target.common.models.ImageData;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.List;

public final class NativeAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NativeAdListener listener;

    public NativeAd(int slotId, Context context) {
    }

    public void setAutoLoadImages(boolean autoLoadImages) {
    }

    public void setAutoLoadVideo(boolean autoLoadVideo) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** The answer goes to the listener held when it arrives; setListener(null) drops it. */
    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAd("No ad", NativeAd.this);
                }
            }
        });
    }

    /** The loaded ad's content; null, as no ad is ever loaded. */
    public NativePromoBanner getBanner() {
        return null;
    }

    public void registerView(View adView, List<View> clickableViews) {
    }

    public static void loadImageToView(ImageData imageData, ImageView imageView) {
    }

    public interface NativeAdListener {
        void onLoad(NativeAd ad);

        void onNoAd(String reason, NativeAd ad);

        void onClick(NativeAd ad);

        void onShow(NativeAd ad);

        void onVideoPlay(NativeAd ad);

        void onVideoPause(NativeAd ad);

        void onVideoComplete(NativeAd ad);
    }
}
