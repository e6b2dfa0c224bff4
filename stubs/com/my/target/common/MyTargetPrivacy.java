// Stand-in for the myTarget SDK's MyTargetPrivacy: the user's consent to personalised ads, which
// the SDK would send with its requests. Here it is only kept.
package com.my.target.common;

public final class MyTargetPrivacy {
    private static Boolean userConsent;

    private MyTargetPrivacy() {
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }
}
