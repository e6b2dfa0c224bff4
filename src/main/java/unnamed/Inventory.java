/*
 * Two maps keyed by sku. The package-private adders fill them during the query, and the public
 * getters read them. A second entry for the same sku replaces the first.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the listings of the queried products and the purchases the user
 * owns, both by sku. A sku without either gives null.
 */
public final class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.productId, details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.sku, purchase);
    }
}
