/*
 * Holds one product listing parsed from its JSON; BillingManager reads price, priceAmountMicros
 * and productId directly.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public final class SkuDetails {
    private final String sku;
    private final String type;
    final String price;
    final long priceAmountMicros;
    private final String priceCurrencyCode;
    final String productId;
    private final String title;
    private final String description;
    private final String json;

    /**
     * optString and optLong give "" and 0 for missing keys, so only malformed JSON throws. Once
     * stored, an empty price or 0 micros makes BillingManager fall back to its default prices.
     */
    public SkuDetails(String sku, String json) throws JSONException {
        this.sku = sku;
        this.json = json;
        JSONObject object = new JSONObject(this.json);
        this.productId = object.optString("productId");
        this.type = object.optString("type");
        this.price = object.optString("price");
        this.priceAmountMicros = object.optLong("price_amount_micros");
        this.priceCurrencyCode = object.optString("price_currency_code");
        this.title = object.optString("title");
        this.description = object.optString("description");
    }

    @Override
    public final String toString() {
        // Shows the raw JSON, not the parsed fields.
        return "SkuDetails:" + json;
    }
}
