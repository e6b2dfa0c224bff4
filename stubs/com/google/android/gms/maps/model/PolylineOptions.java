// Stand-in for Google Maps' PolylineOptions (com.google.android.gms.maps.model), which is not served.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** What a polyline is made with: GoogleMap.addPolyline takes it. getPoints is the live list. */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    /**
     * Width, colour and geodesic are stored, but nothing reads them. The real options return them
     * through getters.
     */
    private float width = 10.0F;
    private int color = 0xFF000000;
    private boolean geodesic;
    private boolean visible = true;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public boolean isVisible() {
        return visible;
    }
}
