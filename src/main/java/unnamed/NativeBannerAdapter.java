/*
 * Loads a myTarget native ad and turns it into a banner view for the caller. load validates its
 * arguments, applies consent, optionally takes layout ids from the placement extras and starts the
 * SDK load. onLoad then calls createBannerView, which fills an inner layout from the ad's banner,
 * registers it with the SDK and nests it inside a root layout. createBannerView and destroy are
 * synchronized on the adapter and both depend on nativeAd, which destroy sets to null. show and
 * close do nothing.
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

import java.util.ArrayList;

public class NativeBannerAdapter extends TimedAd {

    NativeAd nativeAd;

    /**
     * These are the default inner and root layouts. load may replace both from the placement
     * extras, and the replaced values stay in place for later loads whose extras are null.
     */
    int layoutId = AdResources.Layout.ad_native_banner;
    int rootLayoutId = AdResources.Layout.ad_native_banner_root;
    AdPlacement adSettings;

    private synchronized View createBannerView(Context context) {
        // Before any load, or after destroy, there is no ad to draw from, so no view is built.
        if (nativeAd == null)
            return null;

        View rootView = null;
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The inner layout must contain the four ids looked up below. If one is missing,
            // findViewById returns null, the next call on it throws, and the catch leaves rootView
            // null.
            View adView = inflater.inflate(layoutId, null);
            TextView title = adView.findViewById(AdResources.Id.ad_title_textview);
            TextView description = adView.findViewById(AdResources.Id.ad_describe_textview);
            TextView cta = adView.findViewById(AdResources.Id.ad_action_textview);
            ImageView adIcon = adView.findViewById(AdResources.Id.ad_icon_imageview);
            NativePromoBanner banner = nativeAd.getBanner();

            title.setText(banner.getTitle());
            description.setText(banner.getDescription());
            cta.setText(banner.getCtaText());
            // Image auto-loading is off for this adapter, so the icon is set only here and only
            // when the banner supplies one.
            if (null != banner.getIcon())
                NativeAd.loadImageToView(banner.getIcon(), adIcon);

            ArrayList<View> views = new ArrayList<>();
            views.add(title);
            views.add(description);
            views.add(cta);
            views.add(adIcon);
            // Registration is done on the inner view before it is placed into the root, so the
            // root layout is not part of what the SDK is given.
            nativeAd.registerView(adView, views);

            inflater = LayoutInflater.from(context);
            rootView = inflater.inflate(rootLayoutId, null);
            // The root layout must contain ad_native_banner_root_linearLayout, and the inner view
            // becomes its child.
            LinearLayout admobCard = rootView.findViewById(AdResources.Id.ad_native_banner_root_linearLayout);
            admobCard.addView(adView);
        } catch(Throwable th) {
            AdLog.getInstance();
            AdLog.logException(context, th);
        }
        return rootView;
    }

    @Override
    public final void load(final Activity activity, AdRequest2 adRequest, final BaseAd.AdEventListener listener) {
        AdLog.getInstance();
        AdLog.log(activity, "VKNativeBanner:load");
        // A null listener throws, since nothing could receive the failure. Other missing arguments
        // are reported through it, and load returns early.
        if (activity == null || adRequest == null || adRequest.placement == null || listener == null) {
            if (listener == null)
                throw new IllegalArgumentException("VKNativeBanner:Please check MediationListener is right.");
            listener.onAdFailed(activity, new ErrorMessage("VKNativeBanner:Please check params is right."));
            return;
        }

        MyTargetConsent.applyConsent(activity);

        try {
            adSettings = adRequest.placement;
            if (adSettings.extras != null) {
                // Each key falls back to its packaged layout when absent, so the extras may
                // override either id on its own.
                layoutId = adSettings.extras.getInt("layout_id",AdResources.Layout.ad_native_banner);
                rootLayoutId = adSettings.extras.getInt("root_layout_id",AdResources.Layout.ad_native_banner_root);
            }
            // adUnitId must parse as a decimal int. A null or non-numeric id throws
            // NumberFormatException, which the catch below logs and reports through the listener.
            nativeAd = new NativeAd(Integer.parseInt(adSettings.adUnitId), activity.getApplicationContext());
            // Neither images nor video are fetched automatically; createBannerView loads the icon
            // itself.
            nativeAd.setAutoLoadImages(false);
            nativeAd.setAutoLoadVideo(false);
            nativeAd.setListener(new NativeAd.NativeAdListener() {
                @Override
                public void onLoad(NativeAd nativeAd) {
                    // The view is built from the captured activity when the ad arrives, and a null
                    // view is reported as a failure.
                    View view = createBannerView(activity);
                    if (listener != null && view != null)
                        listener.onAdClicked(activity, view);
                    else if (listener != null)
                        listener.onAdFailed(activity, new ErrorMessage("VKNativeBanner:onLoad view is null"));
                    AdLog.getInstance();
                    AdLog.log(activity, "VKNativeBanner:onLoad");
                }

                @Override
                public void onNoAd(String reason, NativeAd nativeAd) {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKNativeBanner:onError " + reason);
                    if (listener != null)
                        listener.onAdFailed(activity, new ErrorMessage("VKNativeBanner:onError " + reason));
                }

                @Override
                public void onClick(NativeAd nativeAd) {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKNativeBanner:onClick");
                }

                @Override
                public void onShow(NativeAd nativeAd) {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKNativeBanner:onShow");
                }

                @Override
                public void onVideoPlay(NativeAd nativeAd) {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKNativeBanner:onVideoPlay");
                }

                @Override
                public void onVideoPause(NativeAd nativeAd) {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKNativeBanner:onVideoPause");
                }

                @Override
                public void onVideoComplete(NativeAd nativeAd) {
                    AdLog.getInstance();
                    AdLog.log(activity, "VKNativeBanner:onVideoComplete");
                }
            });
            nativeAd.load();
        } catch(Throwable throwable) {
            AdLog.getInstance();
            AdLog.logException(activity, throwable);
            // listener cannot be null here, because load returned earlier otherwise. A throwable
            // without a message yields the text null in the error.
            listener.onAdFailed(activity, new ErrorMessage("VKNativeBanner:load failed " + throwable.getMessage()));
        }
    }

    @Override
    public final void show() {
    }

    @Override
    public final void close() {

    }

    @Override
    public final synchronized void destroy(Activity activity) {
        try {
            // Only the listener is detached and the reference dropped; afterwards createBannerView
            // returns null.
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
