/*
 * Shows a recorded route as a fixed-size map thumbnail that ignores gestures, with a line drawn
 * over it. Attaching, a change in measured size, the map becoming ready and a new route record
 * each queue one compute message. The handler acts only once the map, a measured size and the
 * record are all present: it fits the camera to the route bounds and pins four corners to screen
 * points. A RouteComputeThread then builds a screen Path from the points and writes it back into
 * the record, and a second message hands it to the RouteView overlay. A placeholder image covers
 * the map until the map has loaded.
 */
package evveto.runningapp.runningtracker.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.ref.WeakReference;

import evveto.runningapp.runningtracker.R;

import unnamed.BitmapCache;
import unnamed.GeoPoint;
import unnamed.GeoProjection;
import unnamed.RouteRecord;
import unnamed.RouteView;
import unnamed.WeakHandler;

public class RouteTrackerView extends MapView implements GoogleMap.OnMapLoadedCallback, OnMapReadyCallback,
		WeakHandler.MessageCallback
{
	/**
	 * Passed to setMapType once the map is ready.
	 */
	private static final int MAP_MODE = 1;
	private static final int ROUTE_COLOR = Color.parseColor("#D6FD45");
	private static final int BACKGROUND_COLOR = Color.parseColor("#6601070F");
	private static final int MSG_COMPUTE = 0x01;
	private static final int MSG_UPDATE_ROUTE = 0x02;
	/**
	 * Given in dp; addRouteViews multiplies it by density, so at density 3 the line is 6 px wide.
	 */
	float strokeWidth = 2f;
	RouteView routeView;
	ImageView routeImage;
	GoogleMap map = null;
	CameraPosition lastCameraPosition = null;
	float density;
	int viewWidth = 0, viewHeight = 0;
	WeakReference<RouteRecord> routeDataRef;
	int mapMode = MAP_MODE;
	int routeColor = ROUTE_COLOR;
	int backgroundColor = BACKGROUND_COLOR;
	boolean routeHidden;
	LatLngBounds routeBounds = null;
	float lastScale = -1f;
	int realSize;
	int showSize;
	/**
	 * Volatile because the worker thread reads it to decide whether it may publish, while the UI
	 * thread writes it.
	 */
	volatile RouteComputeThread computeThread;
	WeakHandler<RouteTrackerView> handler = new WeakHandler<>(this);

	public RouteTrackerView(Context context)
	{
		this(context, null);
	}

	public RouteTrackerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RouteTrackerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		density = context.getResources().getDisplayMetrics().density;
		routeImage = new ImageView(context);
		routeImage.setImageResource(R.drawable.route_default);
		routeView = new RouteView(context);
		routeView.startBitmap = BitmapCache.loadBitmapResource(context, R.drawable.ic_wp_route_start_small);
		routeView.endBitmap = BitmapCache.loadBitmapResource(context, R.drawable.ic_wp_route_end_small);

		Resources resources = context.getResources();
		realSize = resources.getDimensionPixelSize(R.dimen.map_real_size);
		showSize = resources.getDimensionPixelSize(R.dimen.map_show_size);

		// The map arrives later through onMapReady, so no map call can run from the constructor.
		getMapAsync(this);
	}

	/**
	 * Attach, measure, map ready and new route can all fire close together, so they collapse into
	 * one queued compute instead of starting several threads.
	 */
	private void sendMessageOnce(int messageType)
	{
		if (!handler.hasMessages(messageType)) {
			handler.sendEmptyMessage(messageType);
		}
	}

	@Override
	public final void onMessage(Message msg)
	{
		switch (msg.what) {
			case MSG_COMPUTE:
				// Each trigger sends MSG_COMPUTE, so whichever arrives last finds every condition
				// met; routeBounds is set together with routeDataRef in setMapRouteInfo.
				if (map != null && viewWidth != 0 && viewHeight != 0 && routeDataRef != null
						&& routeDataRef.get() != null) {

					RouteRecord routeStoreData = routeDataRef.get();

					// For example, a showSize of 100 px fits the route bounds into an 80 px square
					// at the centre.
					int padding = (int) ((float) showSize * .8f);
					// The overload with explicit width and height does not need the map to be laid
					// out yet.
					map.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, padding, padding, 0));

					CameraPosition cameraPosition = map.getCameraPosition();
					// Reuse the already projected path when neither the camera nor the view size changed
					if (cameraPosition == lastCameraPosition && viewWidth == routeStoreData.segmentCount
							&& viewHeight == routeStoreData.stepCount && routeStoreData.path != null) {
						updateRouteView();
						return;
					}
					lastCameraPosition = cameraPosition;

					Projection proj = map.getProjection();
					LatLng southwest = routeBounds.southwest;
					LatLng northeast = routeBounds.northeast;
					// Builds the two missing corners so all four corners of the bounds have a
					// screen position.
					LatLng southeast = new LatLng(southwest.latitude, northeast.longitude);
					LatLng northwest = new LatLng(northeast.latitude, southwest.longitude);
					Point southwestPoint = proj.toScreenLocation(southwest);
					Point southeastPoint = proj.toScreenLocation(southeast);
					Point northeastPoint = proj.toScreenLocation(northeast);
					Point northwestPoint = proj.toScreenLocation(northwest);

					// Geo corners and their screen points are passed in matching order: southwest,
					// northwest, northeast, southeast.
					GeoProjection geoProjection = new GeoProjection(
							new GeoPoint(southwest),
							new GeoPoint(northwest),
							new GeoPoint(northeast),
							new GeoPoint(southeast),
							southwestPoint,
							northwestPoint,
							northeastPoint,
							southeastPoint
					);

					// The field is set before start, so a thread from an earlier compute sees it
					// no longer matches and drops its result.
					computeThread = new RouteComputeThread(this, routeStoreData, geoProjection, viewWidth, viewHeight);
					computeThread.start();
				}
				break;
			case MSG_UPDATE_ROUTE:
				updateRouteView();
				break;
		}
	}

	private void updateRouteView()
	{
		if (routeDataRef != null) {
			RouteRecord routeStoreData = routeDataRef.get();
			if (routeStoreData != null) {
				routeView.setRoute(routeStoreData.path, routeStoreData.coordsX, routeStoreData.coordsY);
			}
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		sendMessageOnce(MSG_COMPUTE);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Drops queued compute and update messages; onAttachedToWindow queues a new compute if the
		// view is attached again.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Returning true for every event keeps all touches away from the map and the overlay children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Each event delivered here fires a click; returning false leaves it unhandled, so the
		// parent can still act on it.
		performClick();
		return false;
	}

	@Override
	public boolean performClick()
	{
		super.performClick();
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Both sides are forced to realSize, keeping only the mode the parent asked for.
		super.onMeasure(MeasureSpec.makeMeasureSpec(realSize, MeasureSpec.getMode(widthMeasureSpec)),
				MeasureSpec.makeMeasureSpec(realSize, MeasureSpec.getMode(heightMeasureSpec)));

		int viewW = getMeasuredWidth();
		int viewH = getMeasuredHeight();
		if (viewWidth != viewW || viewHeight != viewH) {
			viewWidth = viewW;
			viewHeight = viewH;
			sendMessageOnce(MSG_COMPUTE);
		}
	}

	@Override
	public final void onMapLoaded()
	{
		// Set before hiding so addRouteViews does not add the placeholder back later.
		routeHidden = true;
		if (routeImage.getVisibility() != INVISIBLE) {
			routeImage.setVisibility(INVISIBLE);
		}
	}

	public void setMapRouteInfo(RouteRecord info)
	{
		// Held weakly, so the view does not keep the record alive; once it is collected, compute
		// and update do nothing.
		routeDataRef = new WeakReference<>(info);

		addRouteViews();
		routeBounds = new LatLngBounds(new LatLng(info.bounds.north, info.bounds.west), new LatLng(info.bounds.south,
				info.bounds.east));
		sendMessageOnce(MSG_COMPUTE);
	}

	public void addRouteViews()
	{
		if (routeImage.getParent() != this && !routeHidden) {
			// For example, realSize 300 and showSize 200 give 50 px on every side, so the image
			// fills the central 200 px square.
			int d = (realSize - showSize) / 2;
			routeImage.setPadding(d, d, d, d);
			addView(routeImage, realSize, realSize);
		}
		if (routeView.getParent() != this) {
			routeView.setBackgroundColor(backgroundColor);
			routeView.setLineStyle(routeColor, strokeWidth * density);
			addView(routeView, realSize, realSize);
		}
	}

	@Override
	public final void onMapReady(GoogleMap map)
	{
		this.map = map;
		this.map.setOnMapLoadedCallback(this);
		UiSettings ui = this.map.getUiSettings();
		// With gestures and the toolbar off the map stays a static picture.
		ui.setAllGesturesEnabled(false);
		ui.setMapToolbarEnabled(false);
		this.map.setMapType(mapMode);
		sendMessageOnce(MSG_COMPUTE);
	}

	/**
	 * Projects the route points to screen coordinates off the UI thread.
	 */
	static final class RouteComputeThread extends Thread
	{
		final WeakReference<RouteTrackerView> viewRef;
		final WeakReference<RouteRecord> routeRef;
		final GeoProjection projection;
		final int width;
		final int height;

		public RouteComputeThread(RouteTrackerView v, RouteRecord pu, GeoProjection gp, int w, int h)
		{
			viewRef = new WeakReference<>(v);
			routeRef = new WeakReference<>(pu);
			projection = gp;
			width = w;
			height = h;
		}

		@Override
		public final void run()
		{
			RouteRecord routeRecord = routeRef.get();
			// With no point list nothing is published and the previous route stays shown.
			if (routeRecord == null || routeRecord.points == null) return;

			int count = routeRecord.points.size();
			Path path = new Path();

			float[] firstPoint = null;
			float[] lastPoint = null;

			// An empty list leaves an empty path with both end points null; a single point is both
			// the first and the last point.
			if (count > 0) {
				firstPoint = projection.project(routeRecord.points.get(0));
				path.moveTo(firstPoint[0], firstPoint[1]);
				lastPoint = count == 1 ? firstPoint : null;
			}
			for (int i = 1; i < count; i++) {
				float[] screenPoint = projection.project(routeRecord.points.get(i));
				path.lineTo(screenPoint[0], screenPoint[1]);
				if (i == count - 1) {
					lastPoint = screenPoint;
				}
			}

			// Projection runs before this check, so a view collected meanwhile simply discards the
			// work.
			RouteTrackerView view = viewRef.get();
			if (view == null) return;
			// Only the most recently started thread may publish its result
			if (view.computeThread != Thread.currentThread()) {
				return;
			}

			// Width and height go into segmentCount and stepCount, which the reuse check in
			// onMessage compares with the current view size.
			routeRecord.path = path;
			routeRecord.segmentCount = width;
			routeRecord.stepCount = height;
			// The first and last projected points go to RouteView.setRoute through coordsX and
			// coordsY.
			routeRecord.coordsX = firstPoint;
			routeRecord.coordsY = lastPoint;

			// Queues the overlay update for the handler instead of touching the view from this
			// thread.
			view.sendMessageOnce(MSG_UPDATE_ROUTE);
			view.computeThread = null;
		}
	}
}
