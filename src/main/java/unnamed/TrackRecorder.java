/*
 * Builds a GPS track from location fixes: a list of points, a polyline and bounds, plus running
 * totals and six-slot splits for distance, time and a third value. onLocation filters each fix and
 * buffers inaccurate ones. After three in a row it picks the most accurate buffered fix and blends
 * it with the new fix. It then updates the distance, the smoothed speed and the splits, and adds a
 * point when the segment is active. getInstance returns the shared recorder, and fromState
 * replaces it with one rebuilt from a RouteRecord; toState turns the recorder back into a
 * RouteRecord. dirty marks changes for consumeDirty to report.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class TrackRecorder {
    // ========== Constants ==========
    public static final int SPLIT_COUNT = 6;
    /**
     * Fixes closer in time to lastFix than this are not used to compute speed; see onLocation.
     */
    private static final long MIN_SPEED_DT_MS = 500;

    // ========== Static Instance Management ==========
    private static TrackRecorder instance;
    /**
     * Monitor object that guards creating, replacing and clearing the shared instance.
     */
    private static final byte[] lock = new byte[0];
    private static boolean testMode;

    // ========== Position Points ==========
    public ArrayList<GeoPoint> points = new ArrayList<>();
    /**
     * The difficulty rating (feel): fromState reads it and toState passes it through as is.
     */
    public int pointCount;
    /**
     * Bounds of all points: the first point sets the center and each later point extends it.
     */
    public WrappedBounds path;
    /**
     * Set by addPoint and updateLatest; consumeDirty reads it and clears it.
     */
    private boolean dirty;

    // ========== Location Fix State ==========
    public Location lastFix = null;
    /**
     * A separate copy of the latest fix, so later changes to the caller's Location object do not
     * show up here.
     */
    public Location latestLocation = null;
    /**
     * Copies of fixes less accurate than 40 m, newest at the head. Any fix at 40 m or better
     * clears it.
     */
    public Deque<Location> recentFixes = new ArrayDeque<>();
    /**
     * Counts inaccurate fixes in a row, never more than the cache size. It goes back to 0 when the
     * cache is used or an accurate fix arrives.
     */
    private int dropCount = 0;
    /**
     * Speed in m/s, smoothed in onLocation.
     */
    public float speed;
    public float maxSpeed = 0;
    public float bearing;

    // ========== Recording State ==========
    public boolean recording = true;
    public boolean autoSplit = false;
    public String label;
    public WorkoutRecord config;
    public int splitIndex = 0;
    /**
     * When set, its segment value chooses which distanceSplits slot gets each step's distance.
     */
    public StepTracker splitter;

    // ========== Distance & Time Tracking ==========
    private float totalDistance;
    private float totalTime;
    /**
     * Loaded from RouteRecord.timeSeconds and written back as an int. It is also the fallback
     * value for getAltitudeSplit.
     */
    public float defaultValue;

    // ========== Split Arrays ==========
    public float[] distanceSplits = new float[SPLIT_COUNT];
    public float[] timeSplits = new float[SPLIT_COUNT];
    /**
     * fromState stores RouteRecord.timeSplits in altitudeSplits and calSplits in timeSplits.
     */
    public float[] altitudeSplits = new float[SPLIT_COUNT];

    // ========== Map Rendering ==========
    private PolylineOptions polyline = null;

    // ========== Location Fix Times Comparator ==========
    private Comparator<Location> timeComparator = new Comparator() {
        @Override
        public final int compare(Object obj1, Object obj2) {
            Location loc1 = (Location) obj1;
            Location loc2 = (Location) obj2;
            // Orders fixes by getTime(), earliest first.
            return (int) (loc1.getTime() - loc2.getTime());
        }
    };

    // ========== Static Utility Methods ==========
    private static float splitOrDefault(float[] array, int index, float defaultValue) {
        // An index outside 0..5 returns the total instead of a slot. For example,
        // getDistanceSplit(-1) returns totalDistance.
        return (index < 0 || index > SPLIT_COUNT - 1) ? defaultValue : array[index];
    }

    /**
     * With an index in range, it sets that slot and returns the sum of all six as the new total.
     * Otherwise newValue is a new total, and the difference goes into the slots starting from the
     * first. For example, [3,4,0…] with total 7 and new value 5 gives remaining −2, then 1 at slot
     * 0, so the array becomes [1,4,…]. A new value of 10 instead gives slot 0 = 6.
     */
    public static float updateSplit(float[] array, int index, float currentTotal, float newValue) {
        if (index >= 0 && index <= SPLIT_COUNT - 1) {
            array[index] = newValue;
            float sum = 0;
            for (float val : array) {
                sum += val;
            }
            return sum;
        }
        float remaining = newValue - currentTotal;
        for (int i = 0; i < SPLIT_COUNT; i++) {
            remaining += array[i];
            if (remaining >= 0) {
                array[i] = remaining;
                return newValue;
            }
            array[i] = 0;
        }
        return newValue;
    }

    public static MarkerOptions createMarkerOptions(Context context, int iconResId) {
        MarkerOptions markerOptions = new MarkerOptions();
        // Centers the icon on the position and draws it flat, at z 1.5, so it sits above map items
        // with a lower zIndex.
        markerOptions.anchor(0.5f, 0.5f).zIndex(1.5f).flat(true);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapCache.loadBitmapResource(context, iconResId)));
        return markerOptions;
    }

    /**
     * The index may count back from the end, as in getItemWrapped. Returns null for a missing
     * point or for an item that is neither a GeoPoint nor a LatLng.
     */
    public static <T> MarkerOptions createMarker(Context context, List<T> points, int index, int iconResId) {
        T point = getItemWrapped(points, index);
        if (point != null) {
            MarkerOptions markerOptions = createMarkerOptions(context, iconResId);
            if (point instanceof GeoPoint) {
                GeoPoint geoPoint = (GeoPoint) point;
                markerOptions.position(new LatLng(geoPoint.lat, geoPoint.lng));
            } else {
                if (!(point instanceof LatLng)) {
                    return null;
                }
                markerOptions.position((LatLng) point);
            }
            return markerOptions;
        }
        return null;
    }

    public static TrackRecorder getInstance() {
        if (instance == null) {
            synchronized (lock) {
                // Checks again while holding the lock, so that callers racing on the first call
                // create only one recorder.
                if (instance == null) {
                    instance = new TrackRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the shared instance while holding the lock. Points go through addPoint with no
     * Location, so the bounds are rebuilt while latestLocation and bearing stay unset. polyline
     * starts as null and is built later from points. totalTime takes calories and recording takes
     * hasSplits. Split arrays that are not null are used directly, not copied.
     */
    public static TrackRecorder fromState(RouteRecord state) {
        TrackRecorder recorder;
        synchronized (lock) {
            instance = new TrackRecorder();
            recorder = instance;
            if (state.points != null) {
                Iterator<GeoPoint> it = state.points.iterator();
                while (it.hasNext()) {
                    recorder.addPoint(it.next(), null);
                }
            }
            recorder.totalDistance = state.distance;
            recorder.defaultValue = state.timeSeconds;
            recorder.totalTime = state.calories;
            recorder.label = state.note;
            recorder.pointCount = state.feel;
            recorder.recording = state.hasSplits;
            if (state.distSplits != null) {
                recorder.distanceSplits = state.distSplits;
            }
            if (state.timeSplits != null) {
                recorder.altitudeSplits = state.timeSplits;
            }
            if (state.calSplits != null) {
                recorder.timeSplits = state.calSplits;
            }
        }
        return recorder;
    }

    /**
     * Adds the size to a negative index. For example, with 5 items, -2 gives item 3, while -6
     * gives -1 and so returns null, as does an empty list.
     */
    public static <T> T getItemWrapped(List<T> points, int index) {
        int size = points.size();
        if (size <= 0) {
            return null;
        }
        int safeIndex = index < 0 ? index + size : index;
        if (safeIndex < 0 || safeIndex >= size) {
            return null;
        }
        return points.get(safeIndex);
    }

    /**
     * latestLocation and bearing change only when a Location is given. The polyline is extended
     * only once getPolyline has built it; before that, getPolyline builds it from points.
     */
    private synchronized void addPoint(GeoPoint point, Location location) {
        if (location != null) {
            updateLatest(location);
            if (location.hasBearing()) {
                point.bearing = location.getBearing();
                bearing = point.bearing;
            }
        }
        points.add(point);
        if (polyline != null) {
            polyline.add(new LatLng(point.lat, point.lng));
        }
        if (path == null) {
            path = new WrappedBounds();
            path.setCenter(point.lng, point.lat);
        } else {
            path.extend(point.lng, point.lat);
        }
        dirty = true;
    }

    public static void setTestMode(boolean isTest) {
        testMode = isTest;
    }

    public static void reset() {
        synchronized (lock) {
            instance = null;
        }
    }

    public static boolean isTestMode() {
        return testMode;
    }

    // ========== Instance Methods ==========
    public final float getDistanceSplit(int segmentIndex) {
        return splitOrDefault(distanceSplits, segmentIndex, totalDistance);
    }

    /**
     * Needs lastFix to be set. Fills in the fix's speed when it is missing or not positive, and
     * keeps a positive reported speed. Returns the step distance in meters.
     */
    public final float computeSpeed(Location location, long timeDelta, StringBuilder debugLog) {
        float distance = GeoMath.safeDistance(lastFix, location);
        float calculatedSpeed = GeoMath.speedFromDistance(distance, timeDelta);

        if (!location.hasSpeed()) {
            debugLog.append(", - -> ").append(calculatedSpeed);
            location.setSpeed(calculatedSpeed);
        } else if (location.getSpeed() <= 0.0f) {
            debugLog.append(", 0 -> ").append(calculatedSpeed);
            location.setSpeed(calculatedSpeed);
        } else {
            debugLog.append(", ?-> ").append(calculatedSpeed);
        }

        return distance;
    }

    /**
     * Returns 0 when the fix is rejected, is the first fix, or is under 500 ms from lastFix; -1
     * when an inaccurate fix is buffered; and 1 when the fix is processed as a move.
     */
    public final int onLocation(Location newFix, boolean inActiveSegment, StringBuilder debugLog) {
        synchronized (this) {
            // Rejects fixes at zero coordinates, with implausible altitude or, without altitude, poor accuracy
            int validationFlag;
            if (newFix.getLongitude() == 0.0 || newFix.getLatitude() == 0.0) {
                validationFlag = 0;
            } else if (newFix.hasAltitude()) {
                // An altitude of 8900 m or more rejects the fix. Accuracy is checked here only
                // when there is no altitude.
                validationFlag = newFix.getAltitude() < 8900.0 ? 1 : 0;
            } else {
                validationFlag = newFix.getAccuracy() < 40.0f ? 1 : 0;
            }

            if (validationFlag == 0) {
                debugLog.append(", D");
                return 0;
            }

            // Every fix that passes validation clears autoSplit.
            autoSplit = false;

            // The first valid fix only sets lastFix and latestLocation; it adds no distance and no
            // point.
            if (lastFix == null) {
                debugLog.append(", FR");
                updateLatest(newFix);
                lastFix = newFix;
                return 0;
            }

            int fixProcessingFlag = 0;
            if (newFix.getAccuracy() > 40.0f) {
                // Trims from the oldest end any fix more than 40 s older than lastFix, then caps
                // dropCount at what is left.
                recentFixes.push(new Location(newFix));
                int cacheSize = recentFixes.size();

                debugLog.append(", cache ").append(cacheSize);
                debugLog.append(", drop ").append(dropCount);

                Iterator<Location> iterator = recentFixes.descendingIterator();
                while (iterator.hasNext()) {
                    Location cached = iterator.next();
                    if (lastFix.getTime() - cached.getTime() > 40000) {
                        iterator.remove();
                    } else {
                        break;
                    }
                }

                dropCount++;
                cacheSize = recentFixes.size();
                if (dropCount > cacheSize) {
                    dropCount = cacheSize;
                    debugLog.append(", new cache ").append(cacheSize);
                }

                // The first two inaccurate fixes in a row return -1. The third resets the count
                // and falls through to choose from the cache.
                if (dropCount < 3) {
                    debugLog.append(", skip");
                    fixProcessingFlag = -1;
                } else {
                    dropCount = 0;
                    debugLog.append(", try");
                    fixProcessingFlag = 1;
                }
            } else {
                // An accurate fix clears the buffer and the count.
                recentFixes.clear();
                dropCount = 0;
            }

            if (fixProcessingFlag < 0) {
                return -1;
            }

            boolean skipAccuracyFilter = false;
            if (fixProcessingFlag > 0) {
                // Starts with the newest entry and walks toward older ones until it reaches the
                // entry matching lastFix in time and position, keeping the most accurate.
                // cachedCount is the number of entries it looked at.
                Location bestFix = recentFixes.peek();

                int cachedCount = 0;
                for (Location cached : recentFixes) {
                    if (lastFix.getTime() == cached.getTime()
                            && lastFix.getLatitude() == cached.getLatitude()
                            && lastFix.getLongitude() == cached.getLongitude()) {
                        break;
                    }

                    cachedCount++;
                    if (cached.hasAccuracy() && bestFix.hasAccuracy()
                            && cached.getAccuracy() < bestFix.getAccuracy()) {
                        bestFix = cached;
                    }
                }

                // The chosen fix becomes lastFix. skipAccuracyFilter then stops lastFix from being
                // overwritten later in this call.
                lastFix = bestFix;

                if (lastFix.hasAccuracy() && newFix.hasAccuracy()) {
                    // Blend both positions, weighting each by the other's accuracy
                    float weight = lastFix.getAccuracy() / (newFix.getAccuracy() + lastFix.getAccuracy());
                    // For example, lastFix accuracy 30 m and newFix accuracy 60 m give a weight of
                    // 30/90 ≈ 0.33, so the result lies two-thirds of the way toward the more
                    // accurate lastFix.
                    Location smoothedFix = new Location(newFix);
                    smoothedFix.setLatitude(
                            (weight * smoothedFix.getLatitude()) + ((1.0f - weight) * lastFix.getLatitude()));
                    smoothedFix.setLongitude(
                            (weight * smoothedFix.getLongitude()) + ((1.0f - weight) * lastFix.getLongitude()));
                    newFix = smoothedFix;

                    debugLog.append(String.format(Locale.getDefault(), ", to (%.4f, %.4f)",
                            WorkOutUtils.percentFraction(newFix.getLatitude()),
                            WorkOutUtils.percentFraction(newFix.getLongitude())));
                }

                debugLog.append(", ").append(cachedCount).append(" AL");
                skipAccuracyFilter = true;
            }

            debugLog.append(", ? ").append(inActiveSegment ? 1 : 0);

            long timeDelta = newFix.getTime() - lastFix.getTime();
            debugLog.append(", dt ").append(timeDelta / 1000);

            // A negative delta, where the fix is older than lastFix, still adds distance, a
            // bearing and a point, but no speed is computed. A delta of 0–499 ms is ignored. Both
            // cases return 0.
            if (timeDelta < MIN_SPEED_DT_MS) {
                if (timeDelta < 0) {
                    float distance = lastFix.distanceTo(newFix);
                    totalDistance += distance;

                    if (!newFix.hasBearing()) {
                        newFix.setBearing(lastFix.bearingTo(newFix));
                    }

                    speed = newFix.getSpeed();

                    if (!skipAccuracyFilter) {
                        lastFix = newFix;
                    }
                    recentFixes.clear();

                    if (inActiveSegment) {
                        addPoint(new GeoPoint(newFix.getLatitude(), newFix.getLongitude()), newFix);
                    } else {
                        updateLatest(newFix);
                    }
                }
                return 0;
            } else {
                float distance = computeSpeed(newFix, timeDelta, debugLog);
                // A zero step counts as standing still: only latestLocation is updated, and no
                // point is added.
                if (distance == 0.0f) {
                    inActiveSegment = false;
                }

                if (!newFix.hasBearing()) {
                    newFix.setBearing(lastFix.bearingTo(newFix));
                }

                if (splitter != null) {
                    int segmentIndex = splitter.getSegmentValue(splitter.getState(), true);
                    // A negative segment value means no slot gets the distance; the total still
                    // gets it.
                    if (segmentIndex >= 0) {
                        distanceSplits[segmentIndex] += distance;
                    }
                }

                totalDistance += distance;

                // When both speeds are non-zero, the new reading weighs 0.9. For example, a
                // previous 2.0 and a new 4.0 give 0.2 + 3.6 = 3.8 m/s. If either is zero, the new
                // reading is taken as is.
                if (newFix.getSpeed() != 0.0f && speed != 0.0f) {
                    speed = (speed * 0.1f) + (newFix.getSpeed() * 0.9f);
                    debugLog.append(", BS -> ").append(speed);
                } else {
                    speed = newFix.getSpeed();
                }

                if (!skipAccuracyFilter) {
                    lastFix = newFix;
                }

                if (inActiveSegment) {
                    addPoint(new GeoPoint(newFix.getLatitude(), newFix.getLongitude()), newFix);
                } else {
                    updateLatest(newFix);
                }
                return 1;
            }
        }
    }

    public final MarkerOptions createPathMarker(Context context, int index, int iconResId) {
        return createMarker(context, points, index, iconResId);
    }

    /**
     * Routes through updateSplit, so totalDistance stays equal to the slots or to the new total.
     */
    public final void addDistanceSplit(int index, float value) {
        totalDistance = updateSplit(distanceSplits, index, totalDistance, value);
    }

    /**
     * The first call copies the fix; later calls copy into the same object with set, and each call
     * marks the recorder dirty.
     */
    public final void updateLatest(Location location) {
        if (location != null) {
            if (latestLocation == null) {
                latestLocation = new Location(location);
            } else {
                latestLocation.set(location);
            }
            dirty = true;
        }
    }

    public final float getTimeSplit(int segmentIndex) {
        return splitOrDefault(timeSplits, segmentIndex, totalTime);
    }

    public final void addTimeSplit(int index, float value) {
        totalTime = updateSplit(timeSplits, index, totalTime, value);
    }

    public final float getAltitudeSplit(int segmentIndex) {
        return splitOrDefault(altitudeSplits, segmentIndex, defaultValue);
    }

    /**
     * Synchronized with addPoint so that a change made during the read is not lost when the flag
     * is cleared.
     */
    public final synchronized boolean consumeDirty() {
        boolean wasUpdated = dirty;
        dirty = false;
        return wasUpdated;
    }

    /**
     * Built once from the points; after that, addPoint adds to the same object, so callers holding
     * it see new points.
     */
    public final synchronized PolylineOptions getPolyline() {
        if (polyline == null) {
            polyline = new PolylineOptions();
            Iterator<GeoPoint> it = points.iterator();
            while(it.hasNext()) {
                GeoPoint point = it.next();
                polyline.add(new LatLng(point.lat, point.lng));
            }
        }
        return polyline;
    }

    public final RouteRecord toState() {
        // defaultValue is cut to an int, so 125.9 becomes 125.
        return RouteRecord.create(totalDistance, (int) defaultValue, totalTime,
                distanceSplits, altitudeSplits, timeSplits, label, pointCount, points);
    }
}
