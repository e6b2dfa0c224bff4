// Stand-in for the myTarget SDK's ImageData: an image of a loaded ad (its icon). The no-fill
// stand-in never loads an ad, so none is ever made.
package com.my.target.common.models;

public final class ImageData {

    private ImageData() {
    }
}
