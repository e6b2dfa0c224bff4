/*
 * Prunes and reorders a list of ad source requests to match a JSON array of short source names,
 * with one public method for each ad format: banner, native, interstitial and video. Each method
 * parses the array and maps every known name to an adapter class name and an order name. It then
 * asks findMatchingSource for the first request in the list with that class and order. Matches are
 * collected in array order and replace the list's contents in place, so the list passed in is both
 * changed and returned. A null or empty string leaves the list untouched.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public final class AdSourceFilter {

    /**
     * Scans in list order and returns the first request whose adClassName equals the requested
     * class. When the requested and the source order names are both empty, that is a match. An
     * empty order on one side and a non-empty order on the other never matches. Example: asking
     * for ("X", "h") against [("X", ""), ("X", "r"), ("X", "n")] skips the first two and returns
     * the third.
     */
    private static AdRequest2 findMatchingSource(String adClassName, String orderName, ArrayList<AdRequest2> allAdSources) {
        for (AdRequest2 adRequest : allAdSources) {
            if (adRequest.adClassName.equals(adClassName)) {
                if (TextUtils.isEmpty(orderName) && TextUtils.isEmpty(adRequest.orderName))
                    return adRequest;
                // A source whose order name is "n" matches any requested order name
                if (!TextUtils.isEmpty(orderName) && !TextUtils.isEmpty(adRequest.orderName) && (orderName.equals(adRequest.orderName) || "n".equals(adRequest.orderName)))
                    return adRequest;
            }
        }
        // Null signals that no source was found; every caller checks for it and skips the name.
        return null;
    }

    /**
     * The "a-" names map to SdkInit classes and the "f-" names to AudienceNetworkHelper handler
     * classes. For those, the trailing "h" or "r" becomes the order name. "vk" and "s" map to
     * fixed classes with order "n". Example: ["f-b-r", "vk"] yields at most two entries: the
     * banner handler source with order "r", then the MyTarget banner adapter source.
     */
    public static ArrayList<AdRequest2> filterBannerSources(String namesJsonArray, ArrayList<AdRequest2> allAdSources) {
        // With no configuration string, every source is kept in its original order.
        if (namesJsonArray != null && !namesJsonArray.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(namesJsonArray);
                // Matches go into a separate list because findMatchingSource keeps searching
                // allAdSources, which must stay whole until the loop ends.
                ArrayList<AdRequest2> filteredAdSources = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Reset for each element, so an unrecognized name adds nothing.
                    AdRequest2 adRequest = null;
                    String sourceName = jsonArray.getString(i);
                    if (sourceName.equals("a-b-h"))
                        adRequest = findMatchingSource(SdkInit.guideActivityClass, "h", allAdSources);
                    else if (sourceName.equals("a-b-r"))
                        adRequest = findMatchingSource(SdkInit.guideActivityClass, "r", allAdSources);
                    else if (sourceName.equals("a-n-h"))
                        adRequest = findMatchingSource(SdkInit.guideServiceClass, "h", allAdSources);
                    else if (sourceName.equals("a-n-r"))
                        adRequest = findMatchingSource(SdkInit.guideServiceClass, "r", allAdSources);
                    else if (sourceName.equals("f-b-h"))
                        adRequest = findMatchingSource(AudienceNetworkHelper.bannerClassName, "h", allAdSources);
                    else if (sourceName.equals("f-b-r"))
                        adRequest = findMatchingSource(AudienceNetworkHelper.bannerClassName, "r", allAdSources);
                    else if (sourceName.equals("f-n-h"))
                        adRequest = findMatchingSource(AudienceNetworkHelper.nativeClassName, "h", allAdSources);
                    else if (sourceName.equals("f-n-r"))
                        adRequest = findMatchingSource(AudienceNetworkHelper.nativeClassName, "r", allAdSources);
                    else if (sourceName.equals("vk"))
                        adRequest = findMatchingSource(MyTargetConsent.bannerAdapterName, "n", allAdSources);
                    else if (sourceName.equals("s"))
                        adRequest = findMatchingSource(AppUtils.policyActivityName, "n", allAdSources);
                    // A name listed twice adds the same request twice, since the search always
                    // returns the first match.
                    if (adRequest != null)
                        filteredAdSources.add(adRequest);
                }
                // The list is refilled in place, so other holders of it see the filtered contents.
                // An array with no recognized or matched names leaves it empty.
                allAdSources.clear();
                allAdSources.addAll(filteredAdSources);
            } catch (Exception ex) {
                // Clearing happens only after the loop, so invalid JSON or a failed read leaves
                // the list exactly as it was.
                ex.printStackTrace();
            }
        }
        return allAdSources;
    }

    /**
     * Works the same way as filterBannerSources but recognizes fewer names. "a-n-*" maps to
     * SdkInit.guideReceiverClass, "f-n-*" to the native banner handler and "s" to
     * AppUtils.consentActivityName.
     */
    public static ArrayList<AdRequest2> filterNativeSources(String namesJsonArray, ArrayList<AdRequest2> allAdSources) {
        if (namesJsonArray != null && !namesJsonArray.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(namesJsonArray);
                ArrayList<AdRequest2> filteredAdSources = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    AdRequest2 adRequest = null;
                    String sourceName = jsonArray.getString(i);
                    if (sourceName.equals("a-n-h"))
                        adRequest = findMatchingSource(SdkInit.guideReceiverClass, "h", allAdSources);
                    else if (sourceName.equals("a-n-r"))
                        adRequest = findMatchingSource(SdkInit.guideReceiverClass, "r", allAdSources);
                    else if (sourceName.equals("f-n-h"))
                        adRequest = findMatchingSource(AudienceNetworkHelper.nativeBannerClassName, "h", allAdSources);
                    else if (sourceName.equals("f-n-r"))
                        adRequest = findMatchingSource(AudienceNetworkHelper.nativeBannerClassName, "r", allAdSources);
                    else if (sourceName.equals("vk"))
                        adRequest = findMatchingSource(MyTargetConsent.nativeAdapterName, "n", allAdSources);
                    else if (sourceName.equals("s"))
                        adRequest = findMatchingSource(AppUtils.consentActivityName, "n", allAdSources);
                    if (adRequest != null)
                        filteredAdSources.add(adRequest);
                }
                // The same in-place replacement as the banner filter, so an empty result clears
                // the caller's list.
                allAdSources.clear();
                allAdSources.addAll(filteredAdSources);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return allAdSources;
    }

    /**
     * Interstitial names only. There is no "s" mapping here, so an "s" entry is dropped like any
     * unknown name.
     */
    public static ArrayList<AdRequest2> filterInterstitialSources(String namesJsonArray, ArrayList<AdRequest2> allAdSources) {
        if (namesJsonArray != null && !namesJsonArray.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(namesJsonArray);
                ArrayList<AdRequest2> filteredAdSources = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    AdRequest2 adRequest = null;
                    String sourceName = jsonArray.getString(i);
                    if (sourceName.equals("a-i-h"))
                        adRequest = findMatchingSource(SdkInit.guideProviderClass, "h", allAdSources);
                    else if (sourceName.equals("a-i-r"))
                        adRequest = findMatchingSource(SdkInit.guideProviderClass, "r", allAdSources);
                    else if (sourceName.equals("f-i-h"))
                        adRequest = findMatchingSource(AudienceNetworkHelper.interstitialClassName, "h", allAdSources);
                    else if (sourceName.equals("f-i-r"))
                        adRequest = findMatchingSource(AudienceNetworkHelper.interstitialClassName, "r", allAdSources);
                    else if (sourceName.equals("vk"))
                        adRequest = findMatchingSource(MyTargetConsent.interstitialAdapterName, "n", allAdSources);
                    if (adRequest != null)
                        filteredAdSources.add(adRequest);
                }
                // Runs only after every element has been read successfully.
                allAdSources.clear();
                allAdSources.addAll(filteredAdSources);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return allAdSources;
    }

    /**
     * Video names only, with "vk" mapped to the MyTarget rewarded adapter. As with interstitials,
     * "s" is not recognized.
     */
    public static ArrayList<AdRequest2> filterVideoSources(String namesJsonArray, ArrayList<AdRequest2> allAdSources) {
        if (namesJsonArray != null && !namesJsonArray.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(namesJsonArray);
                ArrayList<AdRequest2> filteredAdSources = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    AdRequest2 adRequest = null;
                    String sourceName = jsonArray.getString(i);
                    if (sourceName.equals("a-v-h"))
                        adRequest = findMatchingSource(SdkInit.guideLauncherClass, "h", allAdSources);
                    else if (sourceName.equals("a-v-r"))
                        adRequest = findMatchingSource(SdkInit.guideLauncherClass, "r", allAdSources);
                    else if (sourceName.equals("f-v-h"))
                        adRequest = findMatchingSource(AudienceNetworkHelper.videoClassName, "h", allAdSources);
                    else if (sourceName.equals("f-v-r"))
                        adRequest = findMatchingSource(AudienceNetworkHelper.videoClassName, "r", allAdSources);
                    else if (sourceName.equals("vk"))
                        adRequest = findMatchingSource(MyTargetConsent.rewardedAdapterName, "n", allAdSources);
                    if (adRequest != null)
                        filteredAdSources.add(adRequest);
                }
                // Replaces the contents only after the whole array has been read, as in the other
                // filters.
                allAdSources.clear();
                allAdSources.addAll(filteredAdSources);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return allAdSources;
    }

}
