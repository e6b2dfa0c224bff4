/*
 * Loads a myTarget native ad and builds a single card view for it, showing a media view in place
 * of a static cover image. load checks its arguments, applies consent, may take a layout id from
 * the placement extras, and starts the SDK load with images fetched automatically but not video.
 * onLoad builds the card with createCardView and hands it to the caller's listener. createCardView
 * and destroy are synchronized and share nativeAd, which destroy sets to null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.my.target.nativeads.factories.NativeViewsFactory;
import com.my.target.nativeads.views.MediaAdView;

import java.util.ArrayList;

public class NativeCardAdapter extends SimpleAd {

    NativeAd nativeAd;
    /**
     * This is the default card layout. load replaces it when the extras hold layout_id, and a
     * later load with null extras keeps the replaced value.
     */
    int layoutId = AdResources.Layout.ad_native_card;
    AdPlacement adSettings;

    private synchronized View createCardView(Context context) {
        // Before a load completes, or after destroy, there is no ad, so this returns null.
        if (null == nativeAd)
            return null;

        View adView = null;
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // adView is assigned right after inflation, so if a later step throws, the catch still
            // returns that view. null comes back only when nativeAd is null or inflation itself
            // throws.
            adView = inflater.inflate(layoutId, null);
            TextView title = adView.findViewById(AdResources.Id.ad_title_textview);
            TextView description = adView.findViewById(AdResources.Id.ad_describe_textview);
            TextView cta = adView.findViewById(AdResources.Id.ad_action_textview);
            ImageView adIcon = adView.findViewById(AdResources.Id.ad_icon_imageview);
            ImageView adBanner = adView.findViewById(AdResources.Id.ad_cover_imageview);
            // The static cover image is hidden and the media container shown, because this card
            // always displays the ad's content through a MediaAdView.
            adBanner.setVisibility(View.GONE);
            LinearLayout video = adView.findViewById(AdResources.Id.ad_cover_mediaview);
            video.setVisibility(View.VISIBLE);

            NativePromoBanner nativePromoBanner = nativeAd.getBanner();
            title.setText(nativePromoBanner.getTitle());
            description.setText(nativePromoBanner.getDescription());
            cta.setText(nativePromoBanner.getCtaText());
            if (null != nativePromoBanner.getIcon())
                NativeAd.loadImageToView(nativePromoBanner.getIcon(), adIcon);
            //video
            MediaAdView mediaAdView = NativeViewsFactory.getMediaAdView(context);
            // The MediaAdView comes from the SDK's view factory and is added to the cover
            // container before registration, so it is inside the registered view tree.
            video.addView(mediaAdView);

            ArrayList<View> views = new ArrayList<>();
            views.add(title);
            views.add(description);
            views.add(cta);
            views.add(adIcon);
            // Five views are registered here: the banner's four text and icon views plus the media
            // view.
            views.add(mediaAdView);
            nativeAd.registerView(adView, views);
        } catch(Throwable th) {
            AdLog.getInstance();
            AdLog.logException(context, th);
        }
        return adView;
    }

    @Override
    public final void load(final Activity activity, AdRequest2 adRequest, final BaseAd.AdEventListener listener) {
        AdLog.getInstance();
        AdLog.log(activity, "VKNativeCard:load");
        if (activity == null || adRequest == null || adRequest.placement == null || listener == null) {
            // A null listener throws, since nothing could be told. Other missing arguments are
            // reported through it, and load returns early.
            if (listener == null)
                throw new IllegalArgumentException("VKNativeCard:Please check MediationListener is right.");
            listener.onAdFailed(activity, new ErrorMessage("VKNativeCard:Please check params is right."));
            return ;
        }
        MyTargetConsent.applyConsent(activity);

        try {
            adSettings = adRequest.placement;
            if (adSettings.extras != null)
                layoutId = adSettings.extras.getInt("layout_id",AdResources.Layout.ad_native_card);
            // adUnitId must parse as a decimal int. A null or non-numeric id throws, and the catch
            // below logs it and reports a failure through the listener.
            nativeAd = new NativeAd(Integer.parseInt(adSettings.adUnitId), activity.getApplicationContext());
            // Images load automatically here, unlike in the banner adapter. The icon is still set
            // explicitly in createCardView when present.
            nativeAd.setAutoLoadImages(true);
            nativeAd.setAutoLoadVideo(false);
            nativeAd.setListener(new NativeAd.NativeAdListener() {
                @Override
                public void onLoad(NativeAd nativeAd) {
                    // A null card is reported as a failure.
                    View cardView = createCardView(activity);
                    if (listener != null && cardView != null)
                        listener.onAdClicked(activity, cardView);
                    else if (listener != null)
                        listener.onAdFailed(activity, new ErrorMessage("VKNativeCard:onLoad view is null"));
                    AdLog.getInstance();
                    AdLog.log(activity, "VKNativeCard:onLoad");
                }

                @Override
                public void onNoAd(String reason, NativeAd nativeAd) {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKNativeCard:onError " + reason);
                    if (listener != null)
                        listener.onAdFailed(activity, new ErrorMessage("VKNativeCard:onError " + reason));
                }

                @Override
                public void onClick(NativeAd nativeAd) {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKNativeCard:onClick");
                }

                @Override
                public void onShow(NativeAd nativeAd) {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKNativeCard:onShow");
                }

                @Override
                public void onVideoPlay(NativeAd nativeAd) {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKNativeCard:onVideoPlay");
                }

                @Override
                public void onVideoPause(NativeAd nativeAd) {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKNativeCard:onVideoPause");
                }

                @Override
                public void onVideoComplete(NativeAd nativeAd) {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKNativeCard:onVideoComplete");
                }
            });
            nativeAd.load();
        } catch(Throwable throwable) {
            AdLog.getInstance();
            AdLog.logException(activity, throwable);
            // listener cannot be null here, because load returned earlier otherwise. A throwable
            // with no message yields the text null in the error.
            listener.onAdFailed(activity, new ErrorMessage("VKNativeCard:load failed " + throwable.getMessage()));
        }
    }

    @Override
    public final synchronized void destroy(Activity activity) {
        try {
            // The listener is removed before the reference is dropped, so the SDK holds no
            // listener of this adapter; afterwards createCardView returns null.
            if (nativeAd != null) {
                nativeAd.setListener(null);
                nativeAd = null;
            }
        } catch(Throwable th) {
            AdLog.getInstance();
            AdLog.logException(activity, th);
        }
    }
}
