// Stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms.maps.model), which is not served.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Makes marker icons. */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * This stub works at any time. The real factory fails if the maps library has not been
     * initialized.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
