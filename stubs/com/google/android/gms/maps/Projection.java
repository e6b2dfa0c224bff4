// Stand-in for Google Maps' Projection (com.google.android.gms.maps), which is not served.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Web-Mercator projection between LatLng and screen pixels for one camera and view size, taken
 * when GoogleMap.getProjection was called (later camera moves don't change it). At zoom z the
 * world is 256 * 2^z dp wide; the camera target is at the view's centre and the bearing turns the
 * map clockwise about it. Tilt is not drawn.
 */
public final class Projection {
    private final double centerX;
    private final double centerY;
    private final double worldSize;
    private final double cos;
    private final double sin;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        worldSize = worldSize(camera.zoom, density);
        centerX = mercatorX(camera.target.longitude) * worldSize;
        centerY = mercatorY(camera.target.latitude) * worldSize;
        double angle = Math.toRadians(camera.bearing);
        cos = Math.cos(angle);
        sin = Math.sin(angle);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = mercatorX(location.longitude) * worldSize - centerX;
        double dy = mercatorY(location.latitude) * worldSize - centerY;
        // the copy of the world nearest the camera target
        if (dx > worldSize / 2) {
            dx -= worldSize;
        } else if (dx < -worldSize / 2) {
            dx += worldSize;
        }
        // a bearing of b degrees puts that compass direction at the top of the view
        double x = dx * cos + dy * sin;
        double y = -dx * sin + dy * cos;
        return new Point((int) Math.round(width / 2.0 + x), (int) Math.round(height / 2.0 + y));
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude to the world's x in [0, 1), west to east. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to the world's y in [0, 1], north to south. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }
}
