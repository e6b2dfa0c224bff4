// Stand-in for Google Maps' TileOverlay (com.google.android.gms.maps.model), which is not served.
package com.google.android.gms.maps.model;

/** A tile layer on the map, made by GoogleMap.addTileOverlay. The stand-in map keeps its state only. */
public final class TileOverlay {
    private float transparency;

    public TileOverlay(TileOverlayOptions options) {
        transparency = options.getTransparency();
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }
}
