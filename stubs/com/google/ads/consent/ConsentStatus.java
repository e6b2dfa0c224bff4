// Stand-in for Google's Consent SDK ConsentStatus: the user's choice about personalised ads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
