// Stand-in for Google Maps' TileOverlayOptions (com.google.android.gms.maps.model), which is not served.
package com.google.android.gms.maps.model;

/** What a tile overlay is made with: GoogleMap.addTileOverlay takes it. */
public final class TileOverlayOptions {
    private TileProvider tileProvider;
    private boolean fadeIn = true;
    private float transparency;
    private boolean visible = true;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions fadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
        return this;
    }

    public TileOverlayOptions transparency(float transparency) {
        if (transparency < 0.0F || transparency > 1.0F) {
            throw new IllegalArgumentException("Transparency must be in the range [0..1]");
        }
        this.transparency = transparency;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public float getTransparency() {
        return transparency;
    }

    public boolean isVisible() {
        return visible;
    }
}
