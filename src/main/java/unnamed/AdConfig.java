/*
 * Builds, for each ad place (banner, native, two full-screen places, video), a list of AdRequest2
 * candidates. Each candidate pairs an adapter class name from SdkInit, AudienceNetworkHelper,
 * MyTargetConsent or AppUtils with a one-letter tag and an AdPlacement whose extras carry an
 * optional layout, the child flag and hk/sg ids. Every builder creates its key and id holders
 * locally and appends requests in a fixed order. It then hands the list and a source string to the
 * matching AdSourceFilter method and returns its result. The source is cacheSource when non-empty,
 * otherwise the AdConfigHelper value for the place key.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import evveto.runningapp.runningtracker.R;

@SuppressWarnings("unused")
public final class AdConfig {

    /**
     * Maps the index from AdConfigHelper.getPublisherIndex, called with null as its second
     * argument, to one of three ids: 1 gives the _HK id, 2 the _SG id, and 0 or any value outside
     * 0..2 gives the plain id; for example an index of 5 falls to default and returns the same
     * string as 0.
     */
    public static String getPublisherId(final Context context) {
        switch (AdConfigHelper.getPublisherIndex(context, null)) {
            case 0:
                return "YOUR_ADMOB_PUBLISHER_ID";
            case 1:
                return "YOUR_ADMOB_PUBLISHER_ID_HK";
            case 2:
                return "YOUR_ADMOB_PUBLISHER_ID_SG";
            default:
                return "YOUR_ADMOB_PUBLISHER_ID";
        }
    }

    /**
     * @param context       context
     * @param layoutId      横幅布局id，0表示不设置
     * @param cacheSource   为空时从配置读取广告源
     * @param forkivdsChild 表示儿童模式
     * @return ArrayList
     */
    public static ArrayList<AdRequest2> buildBannerAds(final Context context,
                                                       int layoutId,
                                                       final String cacheSource,
                                                       final boolean forkivdsChild) {
        // Seven candidates are appended in a fixed order and filterBannerSources receives them in
        // that order, so moving a block changes the order the filter sees.
        ArrayList<AdRequest2> banners = new ArrayList<>();

        // One key serves both lookups in this method, the no_click_area string and the banner
        // source, so renaming it changes both.
        AdConfigKey fallId = new AdConfigKey("AD_BANNER");
        AdmobBannerIds admobBannerIds = new AdmobBannerIds(
                "YOUR_ADMOB_BANNER_H_ID", "YOUR_ADMOB_BANNER_H_ID_HK",
                "YOUR_ADMOB_BANNER_H_ID_SG"
        );

        NativeBannerId Bbannerid_fb = new NativeBannerId("YOUR_FB_NATIVE_BANNER_ID");

        BannerId Bbannerid_bv = new BannerId("YOUR_FB_BANNER_ID");

        SlotId slotId = new SlotId("YOUR_BANNER_SLOT_ID");

        // Although this holder is an AdmobRewardIds, only its id, hkId and sgId fields are read
        // below, exactly as for the AdmobBannerIds holders.
        AdmobRewardIds Rbannerid_di = new AdmobRewardIds(
                "YOUR_ADMOB_BANNER_R1_ID", "YOUR_ADMOB_BANNER_R1_ID_HK",
                "YOUR_ADMOB_BANNER_R1_ID_SG"
        );
        AdmobBannerIds Rbannerid_fb = new AdmobBannerIds(
                "YOUR_ADMOB_BANNER_R2_ID", "YOUR_ADMOB_BANNER_R2_ID_HK",
                "YOUR_ADMOB_BANNER_R2_ID_SG"
        );

        AdRequest2 request;
        AdPlacement placement;

        // admob banner
        placement = new AdPlacement(admobBannerIds.id);
        // Skipping the put for 0 leaves the layout_id key absent from extras rather than present
        // with value 0.
        if (layoutId != 0) {
            placement.extras.putInt("layout_id", layoutId);
        }
        // The child flag is stored, true or false, on every placement built from an AdmobIds
        // holder in this method; the other-network placements never get it.
        placement.extras.putBoolean("ad_for_child", forkivdsChild);
        placement.extras.putString("hk_id", admobBannerIds.hkId);
        placement.extras.putString("sg_id", admobBannerIds.sgId);
        // Each request gets a fresh AdPlacement, so extras put on one placement never carry over
        // to the next request.
        request = new AdRequest2(SdkInit.guideServiceClass, "h", placement);
        banners.add(request);

        // This placement ignores the layoutId argument and always uses
        // R.layout.ad_fb_native_banner, and it is the only banner candidate with a no_click_area
        // extra, read for the AD_BANNER key.
        placement = new AdPlacement(Bbannerid_fb.value);
        placement.extras.putInt("layout_id", R.layout.ad_fb_native_banner);
        placement.extras.putString("no_click_area", AdConfigHelper.getNoClickArea(context,
                fallId.value));
        request = new AdRequest2(AudienceNetworkHelper.nativeClassName, "h", placement);
        banners.add(request);

        // No extras are set here, so neither layoutId nor the child flag reaches this request.
        placement = new AdPlacement(Bbannerid_bv.value);
        request = new AdRequest2(AudienceNetworkHelper.bannerClassName, "h", placement);
        banners.add(request);

        // The slot request takes the caller's layoutId only when non-zero and uses tag n, like
        // every request built on a MyTargetConsent or AppUtils name in this class.
        placement = new AdPlacement(slotId.value);
        if (layoutId != 0) {
            placement.extras.putInt("layout_id", layoutId);
        }
        request = new AdRequest2(MyTargetConsent.nativeAdapterName, "n", placement);
        banners.add(request);

        // admob banner
        placement = new AdPlacement(Rbannerid_di.id);
        placement.extras.putBoolean("ad_for_child", forkivdsChild);
        placement.extras.putString("hk_id", Rbannerid_di.hkId);
        placement.extras.putString("sg_id", Rbannerid_di.sgId);
        request = new AdRequest2(SdkInit.guideActivityClass, "r", placement);
        banners.add(request);

        placement = new AdPlacement(Rbannerid_fb.id);
        if (layoutId != 0) {
            placement.extras.putInt("layout_id", layoutId);
        }
        placement.extras.putBoolean("ad_for_child", forkivdsChild);
        placement.extras.putString("hk_id", Rbannerid_fb.hkId);
        placement.extras.putString("sg_id", Rbannerid_fb.sgId);
        request = new AdRequest2(SdkInit.guideServiceClass, "r", placement);
        banners.add(request);

        // The last candidate has an empty id and at most the layout extra; its class name comes
        // from AppUtils.policyActivityName.
        placement = new AdPlacement("");
        if (layoutId != 0) {
            placement.extras.putInt("layout_id", layoutId);
        }
        request = new AdRequest2(AppUtils.policyActivityName, "n", placement);
        banners.add(request);

        ArrayList<AdRequest2> result;
        // TextUtils.isEmpty is true for both null and "", so either value triggers the
        // AdConfigHelper lookup; any other string goes to the filter unchanged.
        if (TextUtils.isEmpty(cacheSource)) {
            String source = AdConfigHelper.getBannerSource(context, fallId.value);
            result = AdSourceFilter.filterBannerSources(source, banners);
        } else {
            result = AdSourceFilter.filterBannerSources(cacheSource, banners);
        }
        return result;
    }

    /**
     * 原生广告
     *
     * @param context       context
     * @param cacheSource   为空时从配置读取广告源
     * @param forkivdsChild 表示儿童模式
     * @return ArrayList
     */
    public static ArrayList<AdRequest2> buildNativeAds(final Context context,
                                                       final String cacheSource,
                                                       final boolean forkivdsChild) {
        // This builder takes no layoutId, so no native candidate carries a layout_id extra, and
        // the R_N_Funny key is used both for no_click_area and for the native source.
        AdConfigKey fallId = new AdConfigKey("R_N_Funny");

        AdmobBannerIds admobBannerIds = new AdmobBannerIds(
                "YOUR_ADMOB_NATIVE_H_ID", "YOUR_ADMOB_NATIVE_H_ID_HK",
                "YOUR_ADMOB_NATIVE_H_ID_SG"
        );

        // The NativeId value is paired below with AudienceNetworkHelper.nativeBannerClassName,
        // while buildBannerAds pairs its NativeBannerId with nativeClassName.
        NativeId Nativeid_fb = new NativeId("YOUR_FB_NATIVE_ID");
        SlotId slotId = new SlotId("YOUR_NATIVE_SLOT_ID");

        AdmobBannerIds Rbannerid_di = new AdmobBannerIds(
                "YOUR_ADMOB_NATIVE_R_ID", "YOUR_ADMOB_NATIVE_R_ID_HK",
                "YOUR_ADMOB_NATIVE_R_ID_SG"
        );

        // Five candidates are built here, in the order admob h, other-network h, slot n, admob r,
        // then the AppUtils entry.
        ArrayList<AdRequest2> ads = new ArrayList<>();
        AdRequest2 request;
        AdPlacement placement;

        // admob
        placement = new AdPlacement(admobBannerIds.id);
        placement.extras.putBoolean("ad_for_child", forkivdsChild);
        placement.extras.putString("hk_id", admobBannerIds.hkId);
        placement.extras.putString("sg_id", admobBannerIds.sgId);
        // Both AdMob requests here use guideReceiverClass and differ only in the "h" and "r"
        // argument and in their IDs.
        request = new AdRequest2(SdkInit.guideReceiverClass, "h", placement);
        ads.add(request);

        placement = new AdPlacement(Nativeid_fb.value);
        placement.extras.putString("no_click_area", AdConfigHelper.getNoClickArea(context,
                fallId.value));
        request = new AdRequest2(AudienceNetworkHelper.nativeBannerClassName, "h", placement);
        ads.add(request);

        // The slot request has no extras and uses MyTargetConsent.bannerAdapterName.
        placement = new AdPlacement(slotId.value);
        request = new AdRequest2(MyTargetConsent.bannerAdapterName, "n", placement);
        ads.add(request);

        placement = new AdPlacement(Rbannerid_di.id);
        placement.extras.putBoolean("ad_for_child", forkivdsChild);
        placement.extras.putString("hk_id", Rbannerid_di.hkId);
        placement.extras.putString("sg_id", Rbannerid_di.sgId);
        request = new AdRequest2(SdkInit.guideReceiverClass, "r", placement);
        ads.add(request);

        // The closing entry uses AppUtils.consentActivityName here, where the banner list uses
        // policyActivityName.
        placement = new AdPlacement("");
        request = new AdRequest2(AppUtils.consentActivityName, "n", placement);
        ads.add(request);

        ArrayList<AdRequest2> result;
        if (TextUtils.isEmpty(cacheSource)) {
            String source = AdConfigHelper.getNativeSource(context, fallId.value);
            result = AdSourceFilter.filterNativeSources(source, ads);
        } else {
            result = AdSourceFilter.filterNativeSources(cacheSource, ads);
        }
        return result;
    }

    /**
     * Shared by both full-screen builders: it turns five id holders into five candidates in the
     * order admob h, other-network h, slot n, other-network r, admob r. Only the two
     * AdmobInterstitialIds placements get the child flag and hk/sg extras; the others carry just
     * their id. Each holder's field is read without a null check, so a null holder throws
     * NullPointerException.
     */
    private static ArrayList<AdRequest2> buildAds(final Context context,
                                                  final String cacheSource,
                                                  final boolean forkivdsChild,
                                                  final AdConfigKey fallId,
                                                  final AdmobInterstitialIds Ibannerid_di,
                                                  final InterstitialId Ibannerid_fb,
                                                  InterstitialSlotId Fox_Ibannerid_bd,
                                                  final InterstitialId Ibannerid_bv
            ,
                                                  final AdmobInterstitialIds Ibannerid_ad) {
        ArrayList<AdRequest2> ads = new ArrayList<>();
        AdRequest2 request;
        AdPlacement placement;

        // admob
        placement = new AdPlacement(Ibannerid_di.id);
        placement.extras.putBoolean("ad_for_child", forkivdsChild);
        placement.extras.putString("hk_id", Ibannerid_di.hkId);
        placement.extras.putString("sg_id", Ibannerid_di.sgId);
        // Both AdMob interstitial requests use guideProviderClass, with "h" here and "r" for
        // Ibannerid_ad.
        request = new AdRequest2(SdkInit.guideProviderClass, "h", placement);
        ads.add(request);

        // Both InterstitialId candidates use AudienceNetworkHelper.interstitialClassName and
        // differ only in tag and id.
        placement = new AdPlacement(Ibannerid_fb.value);
        request = new AdRequest2(AudienceNetworkHelper.interstitialClassName, "h", placement);
        ads.add(request);

        placement = new AdPlacement(Fox_Ibannerid_bd.value);
        request = new AdRequest2(MyTargetConsent.interstitialAdapterName, "n", placement);
        ads.add(request);

        // fb Interstitial
        placement = new AdPlacement(Ibannerid_bv.value);
        request = new AdRequest2(AudienceNetworkHelper.interstitialClassName, "r", placement);
        ads.add(request);
        // admob Interstitial
        placement = new AdPlacement(Ibannerid_ad.id);
        placement.extras.putBoolean("ad_for_child", forkivdsChild);
        placement.extras.putString("hk_id", Ibannerid_ad.hkId);
        placement.extras.putString("sg_id", Ibannerid_ad.sgId);
        request = new AdRequest2(SdkInit.guideProviderClass, "r", placement);
        ads.add(request);

        ArrayList<AdRequest2> result;
        if (TextUtils.isEmpty(cacheSource)) {
            // getFullMainSource is used for every fallId passed in, so the I_LockWorkout key is
            // also looked up through that method.
            String source = AdConfigHelper.getFullMainSource(context, fallId.value);
            result = AdSourceFilter.filterInterstitialSources(source, ads);
        } else {
            result = AdSourceFilter.filterInterstitialSources(cacheSource, ads);
        }
        return result;
    }

    /**
     * 全屏广告
     *
     * @param context       context
     * @param cacheSource   为空时从配置读取广告源
     * @param forkivdsChild 表示儿童模式
     * @return ArrayList
     */
    public static ArrayList<AdRequest2> buildFullMainAds(final Context context,
                                                         final String cacheSource,
                                                         final boolean forkivdsChild) {
        // Only the key and ids differ between this method and buildLockWorkoutAds; request
        // building and filtering live in buildAds, so a change there affects both places.
        AdConfigKey fallId = new AdConfigKey("AD_FULL_MAIN");

        AdmobInterstitialIds Ibannerid_di = new AdmobInterstitialIds(
                "YOUR_ADMOB_FULL_MAIN_H_ID", "YOUR_ADMOB_FULL_MAIN_H_ID_HK",
                "YOUR_ADMOB_FULL_MAIN_H_ID_SG"
        );
        InterstitialId Ibannerid_fb = new InterstitialId("YOUR_FB_FULL_MAIN_H_ID");

        InterstitialSlotId Fox_Ibannerid_bd = new InterstitialSlotId("YOUR_FULL_MAIN_SLOT_ID");
        InterstitialId Ibannerid_bv = new InterstitialId("YOUR_FB_FULL_MAIN_R_ID");
        AdmobInterstitialIds Ibannerid_ad = new AdmobInterstitialIds(
                "YOUR_ADMOB_FULL_MAIN_R_ID", "YOUR_ADMOB_FULL_MAIN_R_ID_HK",
                "YOUR_ADMOB_FULL_MAIN_R_ID_SG"
        );

        // Arguments are positional and two pairs share a type, so swapping Ibannerid_di with
        // Ibannerid_ad, or Ibannerid_fb with Ibannerid_bv, would still compile but exchange the h
        // and r ids.
        return buildAds(context, cacheSource, forkivdsChild, fallId, Ibannerid_di, Ibannerid_fb,
                Fox_Ibannerid_bd, Ibannerid_bv, Ibannerid_ad);
    }

    /**
     * 全屏广告
     *
     * @param context       context
     * @param cacheSource   为空时从配置读取广告源
     * @param forkivdsChild 表示儿童模式
     * @return ArrayList
     */
    public static ArrayList<AdRequest2> buildLockWorkoutAds(final Context context,
                                                            final String cacheSource,
                                                            final boolean forkivdsChild) {
        // The I_LockWorkout key selects this place's no-click-free source lookup in buildAds, with
        // its own five ids.
        AdConfigKey fallId = new AdConfigKey("I_LockWorkout");

        AdmobInterstitialIds Ibannerid_di = new AdmobInterstitialIds(
                "YOUR_ADMOB_LOCK_WORKOUT_H_ID", "YOUR_ADMOB_LOCK_WORKOUT_H_ID_HK",
                "YOUR_ADMOB_LOCK_WORKOUT_H_ID_SG"
        );
        InterstitialId Ibannerid_fb = new InterstitialId("YOUR_FB_LOCK_WORKOUT_H_ID");
        InterstitialSlotId Fox_Ibannerid_bd = new InterstitialSlotId("YOUR_LOCK_WORKOUT_SLOT_ID");
        InterstitialId Ibannerid_bv = new InterstitialId("YOUR_FB_LOCK_WORKOUT_R_ID");

        AdmobInterstitialIds Ibannerid_ad = new AdmobInterstitialIds(
                "YOUR_ADMOB_LOCK_WORKOUT_R_ID", "YOUR_ADMOB_LOCK_WORKOUT_R_ID_HK",
                "YOUR_ADMOB_LOCK_WORKOUT_R_ID_SG"
        );

        return buildAds(context, cacheSource, forkivdsChild, fallId, Ibannerid_di, Ibannerid_fb,
                Fox_Ibannerid_bd, Ibannerid_bv, Ibannerid_ad);
    }

    /**
     * 视频广告
     *
     * @param context       context
     * @param cacheSource   为空时从配置读取广告源
     * @param forkivdsChild 表示儿童模式
     * @return ArrayList
     */
    public static ArrayList<AdRequest2> buildVideoWorkoutAds(final Context context,
                                                             final String cacheSource,
                                                             final boolean forkivdsChild) {
        // The video place builds four candidates without a shared helper: two admob-id ones with
        // child flag and hk/sg extras, one VideoId with videoClassName and one slot with
        // rewardedAdapterName.
        AdConfigKey fallId = new AdConfigKey("R_V_Workout");

        AdmobVideoIds Vbannerid_di = new AdmobVideoIds(
                "YOUR_ADMOB_VIDEO_WORKOUT_H_ID", "YOUR_ADMOB_VIDEO_WORKOUT_H_ID_HK",
                "YOUR_ADMOB_VIDEO_WORKOUT_H_ID_SG"
        );
        VideoId Vbannerid_fb = new VideoId("YOUR_FB_VIDEO_WORKOUT_ID");

        VideoSlotId Fox_Vbannerid_bd = new VideoSlotId("YOUR_VIDEO_WORKOUT_SLOT_ID");

        AdmobVideoIds Vbannerid_ad = new AdmobVideoIds(
                "YOUR_ADMOB_VIDEO_WORKOUT_R_ID", "YOUR_ADMOB_VIDEO_WORKOUT_R_ID_HK",
                "YOUR_ADMOB_VIDEO_WORKOUT_R_ID_SG"
        );

        ArrayList<AdRequest2> ads = new ArrayList<>();
        AdRequest2 request;
        AdPlacement placement;

        // admob
        placement = new AdPlacement(Vbannerid_di.id);
        placement.extras.putBoolean("ad_for_child", forkivdsChild);
        placement.extras.putString("hk_id", Vbannerid_di.hkId);
        placement.extras.putString("sg_id", Vbannerid_di.sgId);
        // Both AdMob video requests use guideLauncherClass, with "h" here and "r" for
        // Vbannerid_ad.
        request = new AdRequest2(SdkInit.guideLauncherClass, "h", placement);
        ads.add(request);

        // fb
        placement = new AdPlacement(Vbannerid_fb.value);
        request = new AdRequest2(AudienceNetworkHelper.videoClassName, "h", placement);
        ads.add(request);

        placement = new AdPlacement(Fox_Vbannerid_bd.value);
        request = new AdRequest2(MyTargetConsent.rewardedAdapterName, "n", placement);
        ads.add(request);

        placement = new AdPlacement(Vbannerid_ad.id);
        placement.extras.putBoolean("ad_for_child", forkivdsChild);
        placement.extras.putString("hk_id", Vbannerid_ad.hkId);
        placement.extras.putString("sg_id", Vbannerid_ad.sgId);
        request = new AdRequest2(SdkInit.guideLauncherClass, "r", placement);
        ads.add(request);

        ArrayList<AdRequest2> result;
        // Source lookup and filtering use getVideoSource and filterVideoSources, the video
        // counterparts of the pairs in the other builders.
        if (TextUtils.isEmpty(cacheSource)) {
            String source = AdConfigHelper.getVideoSource(context, fallId.value);
            result = AdSourceFilter.filterVideoSources(source, ads);
        } else {
            result = AdSourceFilter.filterVideoSources(cacheSource, ads);
        }
        return result;
    }

    /** Key of an ad place in the ad configuration. */
    static final class AdConfigKey {
        final String value;

        AdConfigKey(String value) {
            this.value = value;
        }
    }

    /** An AdMob unit id with its HK and SG variants. */
    static class AdmobIds {
        /**
         * Set once by the constructor; every builder copies hkId and sgId into extras under hk_id
         * and sg_id.
         */
        final String id;
        final String hkId;
        final String sgId;

        AdmobIds(String id, String hkId, String sgId) {
            this.id = id;
            this.hkId = hkId;
            this.sgId = sgId;
        }
    }

    /**
     * The four subclasses add no members to AdmobIds; the builders read id, hkId and sgId from all
     * of them in the same way.
     */
    static final class AdmobBannerIds extends AdmobIds {
        AdmobBannerIds(String id, String hkId, String sgId) {
            super(id, hkId, sgId);
        }
    }

    static final class AdmobRewardIds extends AdmobIds {
        AdmobRewardIds(String id, String hkId, String sgId) {
            super(id, hkId, sgId);
        }
    }

    static final class AdmobInterstitialIds extends AdmobIds {
        AdmobInterstitialIds(String id, String hkId, String sgId) {
            super(id, hkId, sgId);
        }
    }

    static final class AdmobVideoIds extends AdmobIds {
        AdmobVideoIds(String id, String hkId, String sgId) {
            super(id, hkId, sgId);
        }
    }

    /** A unit id of another network (Audience Network placement, myTarget slot). */
    static class UnitId {
        /**
         * Read as the single id of each placement not built from an AdmobIds holder; the eight
         * subclasses below add no members.
         */
        final String value;

        UnitId(String value) {
            this.value = value;
        }
    }

    static final class NativeBannerId extends UnitId {
        NativeBannerId(String value) {
            super(value);
        }
    }

    static final class BannerId extends UnitId {
        BannerId(String value) {
            super(value);
        }
    }

    static final class NativeId extends UnitId {
        NativeId(String value) {
            super(value);
        }
    }

    static final class InterstitialId extends UnitId {
        InterstitialId(String value) {
            super(value);
        }
    }

    static final class VideoId extends UnitId {
        VideoId(String value) {
            super(value);
        }
    }

    static final class SlotId extends UnitId {
        SlotId(String value) {
            super(value);
        }
    }

    static final class InterstitialSlotId extends UnitId {
        InterstitialSlotId(String value) {
            super(value);
        }
    }

    static final class VideoSlotId extends UnitId {
        VideoSlotId(String value) {
            super(value);
        }
    }
}
