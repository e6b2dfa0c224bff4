/*
 * Shows a live run on a Google map and keeps it updated as location broadcasts arrive. Each
 * broadcast copies the recorder points not yet drawn into polylineOptions. If the TrackRouteView
 * overlay is visible, it also hands the overlay the screen-space step from the previous point.
 * WeakHandler messages do the map work in order: message 1 syncs the map polylines and markers,
 * message 2 moves the camera, message 5 starts a background projection of the whole route, and
 * message 4 delivers that result to the overlay. Nothing is drawn or followed until
 * applyInitialZoom has run, which needs both the map and a measured canvas.
 */
package evveto.runningapp.runningtracker.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;

import unnamed.WeakHandler;
import unnamed.GeoPoint;
import unnamed.WrappedBounds;
import unnamed.TrackRecorder;
import unnamed.TrackRouteView;
import android.support.v4.content.LocalBroadcastManager;

public class LocationLiveTrackerView extends MapView implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, WeakHandler.MessageCallback, ActBroadCastReceiver.Callback {
    final int maxPointsPerLine = 100;

    /**
     * Moves the marker only when its coordinates actually differ, but sets the rotation on every
     * call; a null marker is ignored.
     */
    private static void updateMarker(Marker marker, double lat, double lng, float bearing) {
        if (marker != null) {
            LatLng old = marker.getPosition();
            if (old == null || old.latitude != lat || old.longitude != lng) {
                marker.setPosition(new LatLng(lat, lng));
            }
            marker.setRotation(bearing);
        }
    }

    public LocationLiveTrackerView(Context context) {
        this(context, null);
    }

    public LocationLiveTrackerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The receiver registered here is unregistered in onDetachedFromWindow. getMapAsync later
     * calls onMapReady on this view.
     */
    public LocationLiveTrackerView(Context context, AttributeSet as, int p2) {
        super(context, as, p2);
        this.density = context.getResources().getDisplayMetrics().density;
        this.locationReceiver = new ActBroadCastReceiver<>(this);
        LocalBroadcastManager.getInstance(context).registerReceiver(this.locationReceiver, new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE"));
        getMapAsync(this);
        // MapView is a ViewGroup and would otherwise skip onDraw, which is where the view size is
        // captured and the initial zoom applied.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // applyInitialZoom and getZoomLevel both need these sizes to be non-zero.
        this.viewWidth = canvas.getWidth();
        this.viewHeight = canvas.getHeight();
        this.applyInitialZoom();
    }

    /**
     * Only acts while cameraFollowing is set. With a known location and an initialized zoom, it
     * animates to the user and never zooms out below 16. For example, zoom 14 becomes 16 and zoom
     * 18 stays 18. Otherwise it schedules itself again through message 2.
     */
    private void followUserLocation(boolean force) {
        Location location = TrackRecorder.getInstance().latestLocation;
        if (this.cameraFollowing) {
                if (location == null || !this.zoomInitialized) {
                    // The retry is queued only before zoom setup or when forced, and only if no
                    // message 2 is already pending, so repeated calls never stack retries. With
                    // zoom initialized but no location yet, an unforced call simply stops.
                    if ((!this.zoomInitialized || force) && !this.handler.hasMessages(2)) this.handler.sendEmptyMessageDelayed(2, 1000);
                }else{
                    LatLng target = new LatLng(location.getLatitude(), location.getLongitude());

                    float zoom =googleMap.getCameraPosition().zoom;
                    this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom < 16 ? 16 : zoom));

                }
            }
        }
    /**
     * Returns 16 until the view size and route bounds are known. Otherwise it returns the zoom at
     * which the route's span fills 80% of the smaller-fitting axis: log2 of the lower of the width
     * and height ratios, scaled by 256-pixel tiles and screen density.
     */
    private float getZoomLevel() {
        float result = 16;
        if (this.viewHeight != 0 && this.viewWidth != 0 && this.routeStats != null) {
            // Worked example: a 1080x1920 view at density 3, with a route span of 0.01 on both
            // axes, gives 1080*0.8*360/7.68 = 40500 and 1920*0.8*180/7.68 = 36000. The minimum,
            // 36000, gives log2 ≈ 15.14.
            result =

            (float)(Math.log(Math.min(
                    ((double) this.viewWidth) * 0.8 * 360.0 / ((((double) this.density) * (this.routeStats.getWidth() * 256.0)) * 1.0),
                    ((double) this.viewHeight) * 0.8 * 180.0 / ((((double) this.density) * (this.routeStats.getHeight() * 256.0)) * 1.0)))
                    / Math.log(2.0));

        }

            this.zoomNeedsRefresh = false;


        return result;
    }

    /**
     * Runs once. It is called from both onDraw and onMapReady because either may happen first.
     */
    private void applyInitialZoom() {
        if (!this.zoomInitialized) {
            if (this.googleMap == null || this.viewWidth == 0 || this.viewHeight == 0) {
                // Forces another onDraw pass, so this retries until both the map and the size
                // exist.
                postInvalidate();
            } else {
                // zoomTo keeps the centre that onMapReady already set and changes only the zoom.
                this.googleMap.moveCamera(CameraUpdateFactory.zoomTo(getZoomLevel()));
                CameraPosition updateCamera = this.googleMap.getCameraPosition();
                this.cameraZoom = updateCamera.zoom;
                this.cameraBearing = updateCamera.bearing;
                this.cameraTilt = updateCamera.tilt;
                this.cameraTarget = updateCamera.target;
                // The snapshot of the resulting camera is taken before the first route redraw is
                // requested.
                this.handler.sendEmptyMessage(1);
                // This flag gates updateRouteOverlays and the real camera moves in
                // followUserLocation, so it is set only after the camera is in place.
                this.zoomInitialized = true;
            }
        }
    }

    // 1: redraw the route, 2: follow the user, 4: overlay points are ready, 5: recompute overlay points
    @Override
    public final void onMessage(Message message) {
        switch (message.what) {
            case 1:
                updateRouteOverlays();
                break;
            case 2:
                followUserLocation(false);
                return;
            case 4:
                // The list comes from getLinePoint's worker thread and holds screen Points, which
                // the overlay receives together with the recorder's current bearing.
                if (this.routeOverlay != null && message.obj instanceof List) {
                    List points = (List) message.obj;
                    TrackRecorder cache = TrackRecorder.getInstance();
                    if (points.size() > 0) {
                        this.routeOverlay.setRoutePoints(points, cache.bearing);
                        return;
                    }
                    // An empty list means there was no map or no route to project. The overlay
                    // then starts from the latest location instead, and that location becomes the
                    // anchor and the last point for later broadcasts.
                    Location location = cache.latestLocation;
                    if (location != null && this.googleMap != null && getVisibility() == 0) {
                        Projection projection = this.googleMap.getProjection();
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        Point point = projection.toScreenLocation(latLng);
                        this.routeOverlay.setCurrentPoint(point, cache.bearing);
                        this.anchorPoint = point;
                        this.anchorLatLng = latLng;
                        this.lastLatLng = latLng;
                    }
                    return;
                }
                break;
            case 5:
                // Projection is skipped while the overlay is hidden, because onCameraMove and
                // broadcasts only use it while it is visible.
                if (this.routeOverlay != null && this.routeOverlay.getVisibility() == 0) {
                    getLinePoint();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCameraMoveStarted(int reason) {
        // Reason 1 is a user gesture; animations started by this code do not turn following off.
        // Following resumes only through enableCameraFollow.
        if (reason == 1) {
            this.cameraFollowing = false;
        }
    }

    public final void enableCameraFollow() {
        this.cameraFollowing = true;
        followUserLocation(true);
    }

    @Override
    public final void onBroadcastAction(Context context, String intent, Intent intent2) {
        if ("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE".equals(intent)) {
            TrackRecorder cache = TrackRecorder.getInstance();
            List items = cache.points;
            // Only the points added since the last broadcast are handled. If the recorder list has
            // not grown (or has shrunk), nothing happens.
            if (items != null && this.drawnPointCount < items.size()) {
                Projection projection = null;
                int pointsSize = items.size();
                boolean useChartProjection = false;
                Point lastPoint = null;
                Point currentPoint = null;
                // The projection is captured once on this thread and used for every new point in
                // the loop.
                if (this.googleMap != null) {
                    if (this.routeOverlay != null && this.routeOverlay.getVisibility() == 0) {
                        projection = this.googleMap.getProjection();
                        useChartProjection = true;
                    }
                }
                // Example: drawnPointCount 10 and 13 recorded points appends indices 10, 11 and
                // 12, then sets drawnPointCount to 13.
                for (int i = this.drawnPointCount; i < pointsSize; i++) {
                    GeoPoint item = (GeoPoint) items.get(i);
                    LatLng ltlnPoint = new LatLng(item.lat, item.lng);
                    this.polylineOptions.add(ltlnPoint);
                    if (useChartProjection) {
                        lastPoint = projection.toScreenLocation(ltlnPoint);
                        float bearing = TrackRecorder.getInstance().bearing;
                        if (currentPoint == null) {
                            // With no previous point, this first point becomes the overlay's
                            // anchor and start. Otherwise the previous point is re-projected, so
                            // the first step is measured against the current camera.
                            if (this.lastLatLng == null) {
                                this.anchorPoint = lastPoint;
                                this.anchorLatLng = ltlnPoint;
                                this.lastLatLng = ltlnPoint;
                                this.routeOverlay.setCurrentPoint(lastPoint, bearing);
                                currentPoint = lastPoint;
                            } else {
                                currentPoint = projection.toScreenLocation(this.lastLatLng);
                            }
                        }
                        this.lastLatLng = ltlnPoint;
                        // The overlay receives pixel deltas, not positions. For example, points
                        // projected at (500,800) then (510,790) pass (10,-10).
                        this.routeOverlay.extendRoute(lastPoint.x - currentPoint.x, lastPoint.y - currentPoint.y, bearing, !this.skipDraw);
                        currentPoint = lastPoint;
                    }
                }
                // Recorded even when skipDraw is set, so skipped points are never appended twice.
                this.drawnPointCount = pointsSize;
                if (!this.skipDraw) {
                    if (!useChartProjection) {
                        // Map polylines are refreshed only when the overlay is not drawing the
                        // route. The camera-follow step still runs either way.
                        this.handler.sendEmptyMessage(1);
                    }
                    this.handler.sendEmptyMessage(2);
                }
            }
        }
    }

    public final void hideRouteOverlay() {
        // Visibility 4 is INVISIBLE. Cancelling message 5 keeps a pending projection from
        // refilling the overlay after it is hidden.
        if (!(this.routeOverlay == null || this.routeOverlay.getVisibility() == 4)) {
            this.routeOverlay.setVisibility(4);
            this.handler.removeMessages(5);
            this.routeOverlay.reset();
        }
        // Called unconditionally, because with the overlay hidden it re-shows the map polylines
        // and markers that hideOverlays hid.
        updateRouteOverlays();
    }

    public void setShouldSkipDraw(boolean skipDraw) {
        this.skipDraw = skipDraw;
    }

    @Override
    protected void onMeasure(int i, int i1) {
        super.onMeasure(i, i1);
        // Removing first collapses repeated measures into a single re-projection for the new size.
        this.handler.removeMessages(5);
        this.handler.sendEmptyMessage(5);
    }

    @Override
    public final void onCameraMoveCanceled() {
    }

    @Override
    public final void onCameraMove() {
        // Keeps the overlay drawing aligned while the map pans. The anchor's recorded screen point
        // is compared with where its LatLng projects now. For example, (500,800) moving to
        // (530,780) gives an offset of (30,-20).
        if (this.routeOverlay != null && this.routeOverlay.getVisibility() == 0 && this.anchorLatLng != null && this.anchorPoint != null && this.googleMap != null) {
            Point screenPoint = this.googleMap.getProjection().toScreenLocation(this.anchorLatLng);
            int d = screenPoint.x - this.anchorPoint.x;
            int y = screenPoint.y - this.anchorPoint.y;
            Log.e("myLogs", "updateMove:" + d + ":" + y);
            this.routeOverlay.offsetX = d;
            this.routeOverlay.offsetY = y;
            this.routeOverlay.invalidate();
        }
    }

    /**
     * Reset clears the old overlay drawing before message 5 rebuilds it from the full route.
     */
    public final void showRouteOverlay() {
        if (this.routeOverlay != null && this.routeOverlay.getVisibility() != 0) {
            this.routeOverlay.setVisibility(0);
            this.routeOverlay.reset();
            this.handler.sendEmptyMessage(5);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every queued message, so no handler work runs against this view after it leaves
        // the window.
        this.handler.removeCallbacksAndMessages(null);
        if (this.locationReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.locationReceiver);
            // Nulled so a second detach does not unregister again.
            this.locationReceiver = null;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any pending redraw is dropped. One is sent again only if the view becomes visible after
        // zoom setup, and following restarts with a forced call.
        this.handler.removeMessages(1);
        if (visibility == 0 && this.zoomInitialized) {
            this.handler.sendEmptyMessage(1);
            this.enableCameraFollow();
        }
    }

    /**
     * Projects every route point to screen coordinates and delivers the list as message 4. The
     * points come from the completed polylines first, then the current options, so the order
     * matches the drawn route.
     */
    public void getLinePoint() {
        final List<Point> points = new ArrayList();
        // Without a map, an empty list still goes out, so message 4's fallback to the latest
        // location runs.
        if (this.googleMap == null) {
            this.handler.obtainMessage(4, points).sendToTarget();
            return;
        }
        // The projection is taken here, on the calling thread, and only used inside the worker
        // thread.
        final Projection projection = this.googleMap.getProjection();
        final List<LatLng> allPoints = new ArrayList();
        for (Polyline line : this.completedPolylines) {
            if (line != null) allPoints.addAll(line.getPoints());
        }
        allPoints.addAll(polylineOptions.getPoints());

        // The anchors are cleared before the worker refills them, so the last projected point
        // becomes the new anchor and last point.
        this.anchorPoint = null;
        this.anchorLatLng = null;
        this.lastLatLng = null;
        // Hides the map-side markers and lines while the overlay draws the route instead.
        this.hideOverlays();
        // Screen projection of the whole route is done off the UI thread
        new Thread() {
            @Override
            public void run() {
                super.run();
                int size = allPoints.size();
                for (int i = 0; i < size; i++) {
                    LatLng latLng = (LatLng) allPoints.get(i);
                    if (latLng != null) {
                        Point screenPoint = projection.toScreenLocation(latLng);
                        LocationLiveTrackerView.this.anchorPoint = screenPoint;
                        LocationLiveTrackerView.this.anchorLatLng = latLng;
                        LocationLiveTrackerView.this.lastLatLng = latLng;
                        points.add(screenPoint);
                    }
                }
                // The result goes back through the handler, so the overlay is updated from
                // onMessage rather than from this worker thread.
                LocationLiveTrackerView.this.handler.obtainMessage(4, points).sendToTarget();
            }
        }.start();
    }

    /**
     * Only acts while both this view and the overlay are visible. The start marker is removed
     * rather than hidden, and updateRouteOverlays recreates it.
     */
    private void hideOverlays() {
        if (getVisibility() == 0) {
            if (this.routeOverlay != null && this.routeOverlay.getVisibility() == 0) {
                if (this.lastMarker != null) {
                    this.lastMarker.setVisible(false);
                }
                if (this.runningMarker != null) {
                    this.runningMarker.setVisible(false);
                }
                if (this.startMarker != null) {
                    this.startMarker.remove();
                    this.startMarker = null;
                }
                if (this.completedPolylines != null) {
                    for (Polyline completed : this.completedPolylines) {
                        if (completed != null) completed.setVisible(false);
                    }
                }
                if (this.currentPolyline != null) {
                    this.currentPolyline.setVisible(false);
                }
            }
        }
    }

    /**
     * Syncs the map polylines and markers with polylineOptions. It runs only after zoom setup,
     * while this view is visible and the overlay is absent or not visible.
     */
    private void updateRouteOverlays() {
        System.currentTimeMillis();
        if (this.zoomInitialized) {
            if (getVisibility() == 0 && (this.routeOverlay == null || this.routeOverlay.getVisibility() != 0)) {
                if (this.lastMarker != null) {
                    this.lastMarker.remove();

                    this.lastMarker = null;
                }

                TrackRecorder cache = TrackRecorder.getInstance();
                if (this.completedPolylines != null) {
                    for (Polyline line : this.completedPolylines) {
                        if (line != null && !line.isVisible()) {
                            line.setVisible(true);
                        }
                    }
                }
                if (this.currentPolyline != null && !this.currentPolyline.isVisible()) {
                    this.currentPolyline.setVisible(true);
                }
                if (this.currentPolyline == null) {
                    // The same PolylineOptions object is reused for every segment, so the width
                    // (for example 3.0 density * 6 = 18 px), the geodesic flag and the colour
                    // carry over to later segments.
                    polylineOptions.width(this.density *lineWidth).geodesic(true).color(this.routeColor);
                    this.currentPolyline = this.googleMap.addPolyline(this.polylineOptions);
                } else {
                    this.currentPolyline.setPoints(polylineOptions.getPoints());
                }

                // Long routes are split into several lines; the new one continues from the last two points
                if (this.currentPolyline.getPoints().size() > 100) {
                    // Example: once the current line reaches 101 points it joins
                    // completedPolylines. The options then restart with its points at indices 99
                    // and 100, and the next pass adds a fresh polyline from them.
                    this.completedPolylines.add(this.currentPolyline);
                    this.polylineOptions.getPoints().clear();
                    this.polylineOptions.add((LatLng) this.currentPolyline.getPoints().get(this.currentPolyline.getPoints().size() - 2));
                    this.polylineOptions.add((LatLng) this.currentPolyline.getPoints().get(this.currentPolyline.getPoints().size() - 1));
                    this.currentPolyline = null;
                }
                if (this.startMarker == null) {
                    // The start marker comes from the first completed segment when there is one,
                    // because the live options no longer hold the route's first point after a
                    // split. When no options come back, the next pass tries again.
                    List<LatLng> routePoints = this.completedPolylines.size() > 0 ? ((Polyline) this.completedPolylines.get(0)).getPoints() : this.polylineOptions.getPoints();
                    MarkerOptions startOptions = TrackRecorder.createMarker(getContext(), routePoints, 0, R.drawable.ic_wp_route_start_workout);
                    if (startOptions != null) {
                        this.startMarker = this.googleMap.addMarker(startOptions);
                    }
                } else if (!this.startMarker.isVisible()) {
                    this.startMarker.setVisible(true);
                }
                if (this.runningMarker == null) {
                    Context context = getContext();
                    MarkerOptions endOptions = TrackRecorder.createMarker(context, this.polylineOptions.getPoints(), -1, R.drawable.ic_wp_route_running);
                    // Falls back to the latest location when the route gives no end marker, for
                    // example before any point is recorded.
                    if (endOptions == null) {
                        Location location = cache.latestLocation;
                        if (location != null) {
                            endOptions = TrackRecorder.createMarkerOptions(context, R.drawable.ic_wp_route_running);
                            endOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
                            endOptions.rotation(location.getBearing());
                        }
                    }
                    if (endOptions != null) {
                        // A z-index of 100 draws the running marker above markers at the default
                        // z-index, including the start marker.
                        endOptions.zIndex(100.0f);

                        this.runningMarker = this.googleMap.addMarker(endOptions);
                    }
                } else {

                    if (!this.runningMarker.isVisible()) {
                        this.runningMarker.setVisible(true);
                    }
                    // An existing marker is moved to the newest route point, or to the latest
                    // location when the list gives none, and is rotated to the recorder's bearing.
                    LatLng lastPoint = TrackRecorder.getItemWrapped(this.polylineOptions.getPoints(), -1);
                    if (lastPoint == null) {
                        Location location = cache.latestLocation;
                        if (location != null) {
                            updateMarker(this.runningMarker, location.getLatitude(), location.getLongitude(), cache.bearing);
                        }
                    } else {
                        updateMarker(this.runningMarker, (double) lastPoint.latitude, (double) lastPoint.longitude, cache.bearing);

                    }

                }
            }
        }
    }


    @Override
    public final void onMapReady(GoogleMap gmap) {
        this.googleMap = gmap;
        // A recorded path centres the camera on its bounds. Without one, the camera follows the
        // user instead.
        this.routeStats = TrackRecorder.getInstance().path;
        if (this.routeStats != null) {
            // If the view has not been measured yet, getZoomLevel returns its default of 16 here;
            // applyInitialZoom refits later.
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this.routeStats.getCenterLat(), this.routeStats.getCenterLng()), getZoomLevel()));
        } else {
            this.enableCameraFollow();
        }

        this.googleMap.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) this);
        this.googleMap.setOnCameraMoveStartedListener((GoogleMap.OnCameraMoveStartedListener) this);
        this.googleMap.setOnCameraMoveListener((GoogleMap.OnCameraMoveListener) this);
        this.googleMap.setOnCameraMoveCanceledListener((GoogleMap.OnCameraMoveCanceledListener) this);
        UiSettings settings = this.googleMap.getUiSettings();
        settings.setMapToolbarEnabled(false);
        settings.setIndoorLevelPickerEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        // mapType 1 is the normal road map type.
        this.googleMap.setMapType(this.mapType);

        // May only schedule a redraw here if onDraw has not yet measured the view.
        this.applyInitialZoom();
    }

    @Override
    public final void onCameraIdle() {


    }


    Marker runningMarker;
    Marker lastMarker;
    WrappedBounds routeStats;
    Marker startMarker;
    private float lineWidth = 6.0f;
    float markerSize = 6.5f;
    float smallMarkerSize = 4.0f;
    public GoogleMap googleMap = null;
    int viewWidth = 0;
    int viewHeight = 0;
    public int mapType = 1;
    int routeColor = Color.parseColor("#0081FF");

    double pendingLatitude = 0.0;
    double pendingLongitude = 0.0;

    /**
     * Set once by applyInitialZoom and never cleared.
     */
    boolean zoomInitialized = false;
    /**
     * Cleared by a user gesture and set again by enableCameraFollow.
     */
    public boolean cameraFollowing = true;

    LatLng cameraTarget = null;
    float cameraZoom = -1;
    float cameraBearing = -1;
    float cameraTilt = -1;

    /**
     * Last route point whose screen step was passed to the overlay; the next broadcast measures
     * its first delta from it.
     */
    public LatLng lastLatLng;
    public TrackRouteView routeOverlay;

    boolean zoomNeedsRefresh = false;
    /**
     * Anchor pair used by onCameraMove: a route LatLng and the screen point it had when the
     * overlay was drawn.
     */
    private LatLng anchorLatLng;
    private Point anchorPoint;


    /**
     * Full segments of up to 101 points that are no longer edited, only hidden or shown.
     */
    private List<Polyline> completedPolylines = new ArrayList<Polyline>();
    private Polyline currentPolyline;
    /**
     * Points of the segment still growing; after a split it restarts with the previous segment's
     * last two points.
     */
    public PolylineOptions polylineOptions = new PolylineOptions();
    /**
     * Number of TrackRecorder points already copied into polylineOptions.
     */
    public int drawnPointCount = 0;
    ActBroadCastReceiver<LocationLiveTrackerView> locationReceiver = null;
    /**
     * Handler built on this view; the message codes it carries are handled in onMessage.
     */
    public WeakHandler<LocationLiveTrackerView> handler = new WeakHandler<LocationLiveTrackerView>(this);


    /**
     * When set, broadcasts still record new points but queue no redraw or follow messages.
     */
    boolean skipDraw;

    private float density;
}
