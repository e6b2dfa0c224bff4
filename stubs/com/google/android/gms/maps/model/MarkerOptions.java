// Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model), which is not served.
package com.google.android.gms.maps.model;

/** What a marker is made with: GoogleMap.addMarker takes it. */
public final class MarkerOptions {
    private LatLng position;
    /**
     * The icon, anchor, flat and zIndex values are stored but never read. The real options return
     * them through getters and apply them to the marker.
     */
    private BitmapDescriptor icon;
    private float anchorU = 0.5F;
    private float anchorV = 1.0F;
    private boolean flat;
    private float rotation;
    private float zIndex;
    private boolean visible = true;

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isVisible() {
        return visible;
    }
}
