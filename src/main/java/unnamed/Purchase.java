package unnamed;

/**
 * A product the user bought: its sku, and whether the purchase was found valid.
 */
public final class Purchase {
    String sku;
    boolean valid;
}
