// Stand-in for Meta Audience Network's Ad: the ad object handed back to listener callbacks.
package com.facebook.ads;

/**
 * Empty here, while the SDK's Ad declares members such as destroy and getPlacementId.
 */
public interface Ad {
}
