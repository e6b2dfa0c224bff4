// Stand-in for Google Maps' Polyline (com.google.android.gms.maps.model), which is not served.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on the map, made by GoogleMap.addPolyline. The stand-in map keeps its state only. */
public final class Polyline {
    private List<LatLng> points;
    private boolean visible;

    /**
     * Only the points and visibility are kept. Width, colour and geodesic are dropped, and nothing
     * is drawn.
     */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
        visible = options.isVisible();
    }

    /** A copy of the line's points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
