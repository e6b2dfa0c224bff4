// Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps), which is not served.
package com.google.android.gms.maps;

/** Told when the map of MapView.getMapAsync is ready to use. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
