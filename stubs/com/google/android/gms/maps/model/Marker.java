// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model), which is not served.
package com.google.android.gms.maps.model;

/** A marker on the map, made by GoogleMap.addMarker. The stand-in map keeps its state only. */
public final class Marker {
    private LatLng position;
    private float rotation;
    private boolean visible;

    /**
     * Only position, rotation and visibility are taken from the options. The icon, anchor,
     * flatness and z-index are dropped, and nothing is drawn.
     */
    public Marker(MarkerOptions options) {
        position = options.getPosition();
        rotation = options.getRotation();
        visible = options.isVisible();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Takes the marker off the map; it stays hidden afterwards. */
    public void remove() {
        visible = false;
    }
}
