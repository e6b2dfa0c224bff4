/*
 * Shows a recorded route, or a workout in progress, on a Google map. The whole line, the start and
 * end markers and a dimming tile overlay are redrawn from TrackRecorder whenever a location
 * broadcast arrives. Each broadcast queues message 1, which redraws, and message 2, which moves
 * the camera toward the user when following is on. The initial zoom waits for both the map and a
 * measured view, and the camera state saved then lets onCameraIdle show a centre button once the
 * user moves away.
 */
package evveto.runningapp.runningtracker.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.helpers.ActBroadCastReceiver;

import unnamed.WeakHandler;
import unnamed.GeoPoint;
import unnamed.WrappedBounds;
import unnamed.TrackRecorder;
import android.support.v4.content.LocalBroadcastManager;

public class LocationTrackerView extends MapView implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener , GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, WeakHandler.MessageCallback, ActBroadCastReceiver.Callback {
    /**
     * Polyline width in dp; it is multiplied by screen density when the line is first added.
     */
    float lineWidth = 6.0f;
    float markerSize = 6.5f;
    float smallMarkerSize = 4.0f;
    public GoogleMap googleMap = null;
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * 1 is the normal road map type.
     */
    int mapType = 1;
    int routeColor = Color.parseColor("#0081FF");
    int lightGreenColor = Color.parseColor("#88FFB0");
    int greenColor = Color.parseColor("#0BD14E");
    int pinkColor = Color.parseColor("#FFAAB6");
    int redColor = Color.parseColor("#FF0025") ;

    /**
     * Not read by the code shown here.
     */
    int lastSegmentIndex = 0;
    /**
     * Set once by applyInitialZoom; redraws and real camera moves wait for it.
     */
    boolean zoomInitialized = false;
    /**
     * In a workout, no start marker is drawn and the end marker uses the running icon, falling
     * back to the latest location.
     */
    boolean inWorkout = false;
    private boolean cameraFollowing = true;
    protected boolean userGestureActive=false;


    /**
     * Camera snapshot taken after the initial zoom; onCameraIdle compares against it, and it stays
     * null or -1 until then.
     */
    public LatLng cameraTarget = null;
    public float cameraZoom = -1;
    public float cameraBearing = -1;
    public float cameraTilt = -1;

    Marker startRouteMarker;
    Marker endRouteMarker;
    private View centerButton;
    Polyline routePolyline;
    TileOverlay tileOverlay;
    WrappedBounds routeData;
    ActBroadCastReceiver<LocationTrackerView> locationReceiver = null;
    /**
     * Maps tile transparency: 1.0 leaves the black tiles fully see-through, and lower values
     * darken the map.
     */
    protected float transparency =1.0f;


    // Shows the center button only while the camera is away from its initial position
    @Override
    public final void onCameraIdle() {
        CameraPosition pos;
        if(this.googleMap==null || this.centerButton==null){
            return;
        }

        // The comparison is exact. Any pan, zoom, rotation or tilt, however small, counts as
        // moved. Before the snapshot exists, the null target never matches, so the button shows.
        pos = this.googleMap.getCameraPosition();
        if(pos.zoom == this.cameraZoom && pos.target.equals(this.cameraTarget) && pos.bearing == this.cameraBearing &&
                pos.tilt == this.cameraTilt){
            this.centerButton.setVisibility(INVISIBLE);
        } else {
            this.centerButton.setVisibility(VISIBLE);
        }
    }


    WeakHandler<LocationTrackerView> handler = new WeakHandler<LocationTrackerView>(this);

    // 1: redraw the route and markers, 2: follow the user
    @Override
    public final void onMessage(Message message) {
        switch (message.what) {
            case 1:
                // Redraws only when the view is visible and after the initial zoom. The tile
                // overlay and polyline are created once and then updated in place.
                if (this.zoomInitialized && getVisibility() == 0) {
                    TrackRecorder cache = TrackRecorder.getInstance();
                    if (this.tileOverlay == null) {
                        TileOverlayOptions overlayOptions = new TileOverlayOptions();
                        overlayOptions.fadeIn(false).transparency(this.transparency).tileProvider(new LocationTrackerView.SolidTileSource()).visible(true);
                        this.tileOverlay = this.googleMap.addTileOverlay(overlayOptions);
                    } else {
                        this.tileOverlay.setTransparency(this.transparency);
                    }
                    // The whole recorded line is replaced each time, not extended.
                    PolylineOptions lineOptions = cache.getPolyline();
                    if (this.routePolyline == null) {
                        lineOptions.width(this.density * this.lineWidth).geodesic(true).color(this.routeColor);
                        this.routePolyline = this.googleMap.addPolyline(lineOptions);
                    } else {
                        this.routePolyline.setPoints(lineOptions.getPoints());
                    }
                    if (!this.inWorkout && this.startRouteMarker == null) {
                        MarkerOptions startOptions = cache.createPathMarker(getContext(), 0, R.drawable.ic_wp_route_start);
                        if (startOptions != null) {
                            this.startRouteMarker = this.googleMap.addMarker(startOptions);
                        }
                    }
                    // A newly created end marker already sits at its place, so this pass ends.
                    // Later passes move it.
                    if (this.endRouteMarker == null) {
                        int icon;
                        if (this.inWorkout) {
                            icon = R.drawable.ic_wp_route_running;
                        } else {
                            icon = R.drawable.ic_wp_route_end;
                        }
                        Context context = getContext();
                        MarkerOptions endOptions = cache.createPathMarker(context, -1, icon);
                        if (this.inWorkout && endOptions == null) {
                            Location location = cache.latestLocation;
                            if (location != null) {
                                endOptions = TrackRecorder.createMarkerOptions(context, icon);
                                endOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
                                endOptions.rotation(location.getBearing());
                            }
                        }
                        if (endOptions != null) {
                            this.endRouteMarker = this.googleMap.addMarker(endOptions);
                        }
                        return;
                    }
                    // The marker follows the last recorded point and its bearing. With no points,
                    // it uses the latest location only during a workout; otherwise it is left
                    // where it is.
                    GeoPoint lastPoint = TrackRecorder.getItemWrapped(cache.points, -1);
                    if (lastPoint == null) {
                        if (this.inWorkout) {
                            Location location = cache.latestLocation;
                            if (location != null) {
                                updateMarker(this.endRouteMarker, location.getLatitude(), location.getLongitude(), location.getBearing());
                            }
                            return;
                        }
                        break;
                    }
                    updateMarker(this.endRouteMarker, lastPoint.lat, lastPoint.lng, lastPoint.bearing);
                }
                break;
            case 2:
                followUserLocation(false);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCameraMoveStarted(int reason) {
        // Reason 1 is a user gesture; it stops following until the view becomes visible again or
        // setInWorkout is called.
        if(reason==1){
            this.userGestureActive=true;
            this.cameraFollowing = false;
        }
    }
    @Override
    public final void onCameraMoveCanceled(){
        this.userGestureActive=false;
    }

    @Override
    public final void onBroadcastAction(android.content.Context context, String action, Intent intent) {
        if("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE".equals(action)){
            // Both messages are queued on every update, so the redraw runs before the camera move.
            this.handler.sendEmptyMessage(1);
            this.handler.sendEmptyMessage(2);
        }

    }

    public LocationTrackerView(android.content.Context context) {
        this(context, null);
    }

    public LocationTrackerView(android.content.Context context, android.util.AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The receiver registered here is unregistered in onDetachedFromWindow. setWillNotDraw(false)
     * lets onDraw run in this ViewGroup, which is where the size and the initial zoom are picked
     * up.
     */
    public LocationTrackerView(android.content.Context context, android.util.AttributeSet as, int p2) {
        super(context, as, p2);
        this.density = context.getResources().getDisplayMetrics().density;
        this.locationReceiver = new ActBroadCastReceiver<LocationTrackerView>(this);
        LocalBroadcastManager.getInstance(context).registerReceiver(this.locationReceiver, new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE"));
        getMapAsync(this);
        setWillNotDraw(false);
    }

    private static void updateMarker(Marker marker, double lat, double lng, float bearing) {
        if (marker != null) {
            LatLng old = marker.getPosition();
            if (old == null || old.latitude != lat || old.longitude != lng) {
                marker.setPosition(new LatLng(lat, lng));
            }
            // A bearing of exactly 0.0 leaves the current rotation, so a fix without a bearing,
            // for which Location.getBearing gives 0.0, does not snap the marker north.
            if (bearing != 0.0f) {
                marker.setRotation(bearing);
            }
        }
    }

    /**
     * Same fit as a zoom level: log2 of the smaller of the width and height ratios, which fits the
     * route into 80% of the view in 256-pixel tiles at screen density. It falls back to 17 until
     * the size and route are known. Example: a 1080-wide, 1920-tall view at density 3 with spans
     * of 0.01 gives min(40500, 36000), so about 15.14.
     */
    private float getZoomLevel() {
        if (this.viewHeight == 0 || this.viewWidth == 0 || this.routeData == null) {
            return 17;
        } else {
            return (float) (
                Math.log(
                    Math.min(
                        ((double) this.viewWidth) * 0.8 * 360.0 / ((((double) this.density) * (this.routeData.getWidth() * 256.00)) * 1.0),
                        ((double) this.viewHeight) * 0.8 * 180.0 / ((((double) this.density) * (this.routeData.getHeight() * 256.00)) * 1.0)
                    )
                )
                / Math.log(2.0)
            );
        }
    }
    /**
     * Runs once. postInvalidate makes onDraw call it again until both the map and a non-zero size
     * exist, then the resulting camera is saved for onCameraIdle.
     */
    private void applyInitialZoom() {
        if (!this.zoomInitialized) {
            if (this.googleMap == null || this.viewWidth == 0 || this.viewHeight == 0) {
                postInvalidate();
            } else {
                this.googleMap.moveCamera(CameraUpdateFactory.zoomTo(getZoomLevel()));
                CameraPosition updateCamera = this.googleMap.getCameraPosition();
                this.cameraZoom = updateCamera.zoom;
                this.cameraBearing = updateCamera.bearing;
                this.cameraTilt = updateCamera.tilt;
                this.cameraTarget = updateCamera.target;
                this.handler.sendEmptyMessage(1);
                this.zoomInitialized = true;
            }
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Needed by applyInitialZoom and getZoomLevel, which return early or use defaults while
        // the size is zero.
        this.viewWidth = canvas.getWidth();
        this.viewHeight = canvas.getHeight();
        this.applyInitialZoom();
    }

    @Override
    public final void onMapReady(GoogleMap map){
        this.googleMap = map;
        this.routeData = TrackRecorder.getInstance().path;
        // A recorded path centres the camera on its bounds; without one, the camera follows the
        // user.
        if (this.routeData != null) {
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this.routeData.getCenterLat(), this.routeData.getCenterLng()), getZoomLevel()));
        } else {
            this.enableCameraFollow();
        }
        this.googleMap.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) this);
        this.googleMap.setOnCameraMoveStartedListener((GoogleMap.OnCameraMoveStartedListener) this);
        this.googleMap.setOnCameraMoveCanceledListener((GoogleMap.OnCameraMoveCanceledListener) this);
        UiSettings settings = this.googleMap.getUiSettings();
        settings.setMapToolbarEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        this.googleMap.setMapType(this.mapType);

        // Covers the case where the view was measured before the map became ready.
        this.applyInitialZoom();

    }

    /**
     * Zero-length array used only as a lock object for building the shared tile.
     */
    private static final byte[] tileLock = new byte[0];
    private static Tile cachedTile;

    // Provides one shared black tile for every tile request
    static final class SolidTileSource implements TileProvider {
        @Override
        public final Tile getTile(int x, int y, int zoom) {
            if (LocationTrackerView.cachedTile == null) {
                synchronized (LocationTrackerView.tileLock) {
                    if (LocationTrackerView.cachedTile == null) {
                        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                        new Canvas(bitmap).drawColor(-16777216);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Tile data must be encoded image bytes, so the bitmap is compressed to
                        // PNG rather than passed as raw pixels.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        LocationTrackerView.cachedTile = new Tile(16, 16, stream.toByteArray());
                    }
                }
            }
            return LocationTrackerView.cachedTile;
        }
    }   float density;



    /**
     * Takes effect on the next message 1, which applies it to the existing tile overlay.
     */
    public void setTransparency(float transparency){
        this.transparency =  transparency;
    }

    /**
     * Without a button, onCameraIdle does nothing.
     */
    public void setCenterBtn(View btn){
        this.centerButton = btn;
    }

    public void setInWorkout(boolean b){
        // Changing the mode turns following back on. Markers already created keep their icons.
        this.inWorkout = b;
        this.cameraFollowing = true;
    }
    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        // Drops every queued message, so no handler work runs after detach. The receiver is nulled
        // so a second detach does not unregister twice.
        this.handler.removeCallbacksAndMessages(null);
        if(this.locationReceiver!=null){
            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.locationReceiver);
            this.locationReceiver = null;
        }
    }
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A pending redraw is dropped. One is re-sent only on becoming visible after zoom setup,
        // with following forced back on. Hiding the view clears the gesture flag.
        this.handler.removeMessages(1);
        if (visibility == 0) {
            if (this.zoomInitialized) {
                this.handler.sendEmptyMessage(1);
                this.enableCameraFollow();
                return;
            }
        } else {
            this.userGestureActive = false;
        }
    }
    private void enableCameraFollow(){
        this.cameraFollowing = true;
        followUserLocation(true);
    }

    /**
     * With a location and an initialized zoom, it animates to the user and never zooms out below
     * 17 (zoom 12 becomes 17, and 18 stays 18). Otherwise it retries through message 2 after a
     * second, but only before zoom setup or when forced, and only if none is already pending.
     */
    private void followUserLocation(boolean force) {
        Location location = TrackRecorder.getInstance().latestLocation;
        if (!this.cameraFollowing) {
            return;
        }
        if (location != null && this.zoomInitialized) {
            LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
            float zoom = this.googleMap.getCameraPosition().zoom;
            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom < 17 ? 17 : zoom));
            return;
        }
        if ((!this.zoomInitialized || force) && !this.handler.hasMessages(2)) {
            this.handler.sendEmptyMessageDelayed(2, 1000);
        }
    }
}
