// Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms.maps), which is not served.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes camera moves. Bounds are fitted in Web-Mercator space (see Projection). */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition camera, int width, int height, float density) {
                return new CameraPosition(camera.target, GoogleMap.clampZoom(zoom), camera.tilt, camera.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition camera, int width, int height, float density) {
                return new CameraPosition(latLng, GoogleMap.clampZoom(zoom), camera.tilt, camera.bearing);
            }
        });
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition camera, int width, int height, float density) {
                return new CameraPosition(position.target, GoogleMap.clampZoom(position.zoom), position.tilt,
                        position.bearing);
            }
        });
    }

    /**
     * Centres the bounds in the map and picks the greatest zoom at which they fit inside the map
     * less padding pixels on each side. The map must have been laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition camera, int width, int height, float density) {
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): "
                            + "Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                }
                return fit(bounds, width, height, padding, density);
            }
        });
    }

    /**
     * Centres the bounds in the map and picks the greatest zoom at which they fit inside a box of
     * width x height pixels (less padding on each side) centred in the map.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
            final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition camera, int mapWidth, int mapHeight, float density) {
                return fit(bounds, width, height, padding, density);
            }
        });
    }

    static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        double west = Projection.mercatorX(bounds.southwest.longitude);
        double east = Projection.mercatorX(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0; // across the 180th meridian
        }
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double south = Projection.mercatorY(bounds.southwest.latitude);
        // world sizes (at zoom 0, in pixels) that make each span fill its side of the box
        double byWidth = (width - 2.0 * padding) / ((east - west) * 256.0 * density);
        double byHeight = (height - 2.0 * padding) / ((south - north) * 256.0 * density);
        double scale = Math.min(byWidth, byHeight);
        float zoom = scale > 0 ? (float) (Math.log(scale) / Math.log(2.0)) : GoogleMap.MIN_ZOOM;
        LatLng center = new LatLng(Projection.latitude((north + south) / 2.0),
                Projection.longitude((west + east) / 2.0));
        return new CameraPosition(center, GoogleMap.clampZoom(zoom), 0.0F, 0.0F);
    }
}
