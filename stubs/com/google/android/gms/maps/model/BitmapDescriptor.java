// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model), which is not served.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An image for a marker icon; made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
