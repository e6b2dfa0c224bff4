// Stand-in for Google Play's in-app billing service (the Play Store app's InAppBillingService, which
// BillingHelper would bind to and which needs Google's servers). It answers unpaid: billing is
// supported, no product is listed, nothing is owned, and a purchase ends with "item unavailable". Only a test may mark
// items as owned, through setOwnedForTest; such a purchase carries no store signature, as only Google Play signs.
package com.android.vending.billing;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class InAppBillingService {
    /** Response codes of the billing service. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    private static final Set<String> ownedSkus = new LinkedHashSet<>();

    private InAppBillingService() {
    }

    public static int isBillingSupported(Context context, String itemType) {
        return RESULT_OK;
    }

    /**
     * The purchase data (one JSON object each, the data Google Play signs) of the items of the given
     * type the user owns: none, unless a test said otherwise.
     */
    public static synchronized List<String> getPurchaseData(Context context, String itemType) {
        List<String> data = new ArrayList<>();
        for (String sku : ownedSkus) {
            try {
                // The JSON here holds only packageName, productId and purchaseState, while Google
                // Play's purchase data also carries fields such as orderId, purchaseTime and
                // purchaseToken.
                data.add(new JSONObject().put("packageName", context.getPackageName())
                        .put("productId", sku).put("purchaseState", 0).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return data;
    }

    /** The signature (base64) of each entry of getPurchaseData: empty, as nobody here holds Google Play's key. */
    public static synchronized List<String> getDataSignatures(Context context, String itemType) {
        List<String> signatures = new ArrayList<>();
        for (int i = 0; i < ownedSkus.size(); i++) {
            signatures.add("");
        }
        return signatures;
    }

    /** The listing (one JSON object each) of the given skus: none, as no store server answers. */
    public static List<String> getSkuDetails(Context context, String itemType, List<String> skus) {
        return new ArrayList<>();
    }

    /** No product can be bought here. */
    public static int buy(Context context, String sku, String itemType) {
        return RESULT_ITEM_UNAVAILABLE;
    }

    /** For tests only: the skus the user owns from now on (none clears them). */
    public static synchronized void setOwnedForTest(String... skus) {
        ownedSkus.clear();
        ownedSkus.addAll(Arrays.asList(skus));
    }
}
