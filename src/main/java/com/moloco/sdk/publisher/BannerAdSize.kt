package com.moloco.sdk.publisher

/**
 * Standard banner ad sizes.
 */
public sealed class BannerAdSize {

    /**
     * Standard banner size.
     */
    public object Standard : BannerAdSize()

    /**
     * Tablet size.
     */
    public object Tablet : BannerAdSize()

    /**
     * MREC (Medium Rectangle) size.
     */
    public object MREC : BannerAdSize()

    /**
     * Inline adaptive size that takes into account available width.
     */
    public data class InlineAdaptive(
        val availableWidth: Int? = null,
    ) : BannerAdSize()

    /**
     * Anchored adaptive size that takes into account available width.
     */
    public data class AnchoredAdaptive(
        val availableWidth: Int? = null,
    ) : BannerAdSize()
}
