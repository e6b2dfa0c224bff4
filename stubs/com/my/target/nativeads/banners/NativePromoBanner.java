// Stand-in for the myTarget SDK's NativePromoBanner: the texts and icon of a loaded native ad. The
// no-fill stand-in never loads an ad, so none is ever made.
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public final class NativePromoBanner {

    private NativePromoBanner() {
    }

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getCtaText() {
        return null;
    }

    public ImageData getIcon() {
        return null;
    }
}
