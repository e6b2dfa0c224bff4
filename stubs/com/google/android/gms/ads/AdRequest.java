// Stand-in for Google Mobile Ads (AdMob) AdRequest: the request the rewarded video stand-in is
// given. It carries the child-directed tag; no server reads it.
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code given when the ad server has no ad for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    final boolean childDirected;

    AdRequest(Builder builder) {
        childDirected = builder.childDirected;
    }

    public static final class Builder {
        boolean childDirected;

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
