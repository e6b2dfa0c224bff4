// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps), which is not served: Google's
// renderer needs Play services and its servers. This one keeps the camera, does the projection
// math and keeps what is added to the map; it draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

/** The map of a MapView, handed out by MapView.getMapAsync. Use it on the main thread. */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * These zoom limits are fixed here. The real map's limits vary with the map type, and its
     * greatest zoom also varies with the place shown.
     */
    static final float MIN_ZOOM = 2.0F;
    static final float MAX_ZOOM = 21.0F;

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0.0F, 0.0F);
    private int mapType = MAP_TYPE_NORMAL;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveCanceledListener moveCanceledListener;
    private OnCameraIdleListener idleListener;
    private boolean cameraEventsPending;

    GoogleMap(MapView view) {
        this.view = view;
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera at once; the camera listeners hear of it on the main thread afterwards. */
    public void moveCamera(CameraUpdate update) {
        // This stub does not check the thread. The real map throws IllegalStateException when it
        // is called off the main thread.
        CameraPosition moved = update.move.apply(camera, view.mapWidth(), view.mapHeight(), view.density());
        if (!moved.equals(camera)) {
            camera = moved;
        }
        postCameraEvents();
    }

    /** The stand-in has no frames to animate: the camera moves at once, as with moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void postCameraEvents() {
        if (cameraEventsPending) {
            return;
        }
        cameraEventsPending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraEventsPending = false;
                if (moveStartedListener != null) {
                    moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                }
                if (moveListener != null) {
                    moveListener.onCameraMove();
                }
                if (idleListener != null) {
                    idleListener.onCameraIdle();
                }
            }
        });
    }

    /** The projection for the camera and the map's size as they are now. */
    public Projection getProjection() {
        return new Projection(camera, view.mapWidth(), view.mapHeight(), view.density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        // The type is stored only, and nothing draws tiles for any type. The real map changes what
        // it renders.
        mapType = type;
    }

    public Marker addMarker(MarkerOptions options) {
        // The map neither keeps nor draws the marker. The real map draws it, and the marker
        // appears on screen.
        return new Marker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return new TileOverlay(options);
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    /** Kept for the interface; the stand-in's moves are never cut short, so it is not called. */
    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        moveCanceledListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    /** With nothing to render, the map counts as loaded once it has been laid out. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        view.whenLaidOut(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }
}
