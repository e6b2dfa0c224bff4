package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Encodes and decodes {@link GeoPoint} lists in the encoded polyline format
 * and simplifies them with the Douglas-Peucker algorithm.
 */
public final class PolylineUtils {

    /**
     * Simplifies the path with the Douglas-Peucker algorithm. The farthest point
     * of each segment is searched on the projected path, its distance to the
     * segment is then measured in meters. The list is modified while running
     * and restored afterwards.
     *
     * @param gp        path to simplify
     * @param deviation tolerance in meters; zero or less returns the path as is
     * @param bound     receives the bounds of the simplified path
     * @return the simplified path
     */
    public static List<GeoPoint> simplifyPath(List<GeoPoint> gp,
                                              double deviation,
                                              WrappedBounds bound) {
        // An empty list or a deviation of zero or less returns the same list instance and leaves
        // bound untouched.
        int glxc = gp.size();
        if (glxc <= 0) return gp;
        // Zero deviation means take every polyline as is:
        if (deviation <= 0) return gp;
        // With equal ends, the line through them would have all-zero coefficients, and no inner
        // point could be found as farthest. Moving the end by 1e-11 degrees gives a defined line.
        boolean isPolyClosed = isClosedRing(gp);
        GeoPoint lastGPoint = null;
        if (isPolyClosed) {
            // Move the last point slightly so that it differs from the first one
            lastGPoint = gp.get(gp.size() - 1);
            // The list must be modifiable. The original end point goes back after the search.
            gp.remove(gp.size() - 1);
            gp.add(new GeoPoint(lastGPoint.lat + 0.00000000001,
                                lastGPoint.lng + 0.00000000001));
        }
        WrappedBounds betterBounds = new WrappedBounds();
        GeoPoint firstPoint = gp.get(0);
        betterBounds.setCenter(firstPoint.lng, firstPoint.lat);
        for (int i = 1; i < glxc; i++) {
            GeoPoint p = gp.get(i);
            betterBounds.extend(p.lng, p.lat);
        }
        betterBounds.clamp();
        // Widths of the northern and southern edges and height of the bounds, in meters
        float widthAtTop = (float) PolylineUtils.greatCircleDistance(new GeoPoint(betterBounds.north, betterBounds.west),
            new GeoPoint(betterBounds.north, betterBounds.east));
        float widthAtBottom = (float) PolylineUtils.greatCircleDistance(new GeoPoint(betterBounds.south, betterBounds.west),
            new GeoPoint(betterBounds.south, betterBounds.east));
        float height = (float) PolylineUtils.greatCircleDistance(new GeoPoint(betterBounds.north, betterBounds.getCenterLng()),
            new GeoPoint(betterBounds.south, betterBounds.getCenterLng()));
        // Bounds are mapped to a trapezoid measured in meters, so plane offsets roughly follow
        // ground distances.
        GeoProjection projection = new GeoProjection(betterBounds,
                                                     widthAtTop,
                                                     widthAtBottom,
                                                     height);
        // Projected x,y pairs
        float[] xy = new float[glxc * 2];
        for (int i = 0; i < glxc; i++) {
            float[] cp = projection.project(gp.get(i));
            xy[i * 2] = cp[0];
            xy[i * 2 + 1] = cp[1];
        }
        // Segments still to check, as pairs of point indices
        Stack<int[]> pairs = new Stack<int[]>();
        // Non-zero for every point that is kept
        double[] mags = new double[glxc];
        // The ends are always kept. Any non-zero value marks a kept point. For a single point both
        // lines set the same slot.
        mags[0] = 1f;
        mags[glxc - 1] = 1f;
        int[] pair;
        double[] pl = new double[2];
        double[] pq = new double[2];
        double[] norm = new double[3];
        // With two or fewer points there is nothing between the ends to drop.
        if (glxc > 2) {
            pairs.push(new int[]{0, glxc - 1});
            int indexAtFurthestAway = 0;
            while (pairs.size() > 0) {
                pair = pairs.pop();
                indexAtFurthestAway = pair[0];
                pl[0] = xy[pair[0] * 2];
                pl[1] = xy[pair[0] * 2 + 1];
                pq[0] = xy[pair[1] * 2];
                pq[1] = xy[pair[1] * 2 + 1];
                PolylineUtils.computePlane(pl, pq, norm);
                double maxDistanceToPlane = 0;
                // Find the projected point farthest from the segment's line
                for (int i = pair[0] + 1; i < pair[1]; i++) {
                    pq[0] = xy[i * 2];
                    pq[1] = xy[i * 2 + 1];
                    double dotProduct = PolylineUtils.planeDotProduct(pq, norm);
                    // The sign only tells which side of the line the point lies on.
                    if (dotProduct < 0D) dotProduct = -dotProduct;
                    if (dotProduct > maxDistanceToPlane) {
                        indexAtFurthestAway = i;
                        maxDistanceToPlane = dotProduct;
                    }
                }
                // The threshold is tested against the spherical distance in meters, not the plane
                // value.
                maxDistanceToPlane = PolylineUtils.perpendicularDistance(gp.get(indexAtFurthestAway),
                    gp.get(pair[0]), gp.get(pair[1]));
                if (maxDistanceToPlane > deviation) {
                    // Always greater than deviation, which is positive, so the point counts as
                    // kept.
                    mags[indexAtFurthestAway] = maxDistanceToPlane;
                    pairs.push(new int[]{pair[0], indexAtFurthestAway});
                    pairs.push(new int[]{indexAtFurthestAway, pair[1]});
                }
            }
        }
        if (isPolyClosed) {
            // Put the original last point back
            gp.remove(gp.size() - 1);
            gp.add(lastGPoint);
        }
        // Kept points stay in their original order. bound starts at the first kept point and grows
        // from there.
        ArrayList<GeoPoint> reps = new ArrayList<GeoPoint>();
        int x = 0;
        for (GeoPoint gPoint : gp) {
            if (mags[x] != 0) {
                reps.add(gPoint);
                if (reps.size() == 1) {
                    bound.setBounds(gPoint.lng, gPoint.lat, gPoint.lng, gPoint.lat);
                } else {
                    bound.extend(gPoint.lng, gPoint.lat);
                }
            }
            x++;
        }
        bound.clamp();
        return reps;
    }

    /**
     * Encodes a list of points into an encoded polyline with five decimals.
     *
     * @param points points to be encoded
     * @return polyline string encoded
     */
    public static String encodePolyline(List<GeoPoint> points) {
        // Coordinates are rounded to 1e-5 degrees and written as differences from the previous
        // point, the first one from 0. Example: lat 38.5 becomes 3850000. An empty list gives "".
        StringBuffer results = new StringBuffer();
        long lastLat = 0L;
        long lastLon = 0L;
        for (GeoPoint point : points) {
            long lat = Math.round(point.lat * 100000);
            long lon = Math.round(point.lng * 100000);
            appendEncodedValue(lat - lastLat, results);
            appendEncodedValue(lon - lastLon, results);
            lastLat = lat;
            lastLon = lon;
        }
        return results.toString();
    }

    /**
     * Appends a signed value in 5-bit chunks to the encoded polyline.
     */
    private static void appendEncodedValue(long v, StringBuffer result) {
        // Moves the sign into the lowest bit. Example: 1 becomes 2, -1 becomes 1.
        if (v < 0) v = ~(v << 1);
        else v <<= 1;

        // Writes 5-bit chunks, lowest first. Every chunk but the last carries the 0x20 bit, and 63
        // is added to each. Example: 17 becomes 34, written as 'a' (2+32+63) and then '@' (1+63).
        while (v >= 0x20) {
            result.append(
                Character.toChars((int) ((0x20 | (v & 0x1f)) + 63)));
            v >>= 5;
        }

        result.append(
            Character.toChars((int) (v + 63)));
    }

    /**
     * Decodes an encoded polyline and hands every point to the sink.
     *
     * @return always true
     */
    private static boolean decodeInto(String encoded, PointSink<?> pointSink) {
        // Each point is a latitude and a longitude difference. Input that ends inside a value
        // makes charAt() throw.
        int len = encoded.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int b;
            int shift = 0;
            // Starting at 1 and subtracting 64 per char instead of 63 and 0x20 gives the same sum.
            // The extra 31 of each continuation chunk and the final -1 cancel the starting 1.
            // Example: "a@" gives 1 + 33 + 0 = 34.
            int result = 1;
            do {
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            // Reverses the sign folding: 34 becomes 17, an odd 1 becomes -1.
            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            shift = 0;
            result = 1;
            do {
                b = encoded.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            // Totals stay in units of 1e-5 degrees and are scaled back only here.
            pointSink.onPoint(lat * 1e-5, lng * 1e-5);
        }
        return true;
    }

    /**
     * Appends to the list without clearing it. The result is always true.
     */
    public static boolean decodePolyline(String encoded, List<GeoPoint> smallTarget) {
        return decodeInto(encoded, new PointSink<List<GeoPoint>>(smallTarget) {
            @Override
            public final void onPoint(double lat, double lng) {
                target.add(new GeoPoint(lat, lng));
            }
        });
    }

    /**
     * @param first  first coordinate
     * @param second second coordinate
     * @return the central angle between the points in radians
     */
    private static double angularDistance(GeoPoint first, GeoPoint second) {
        double shlaRad = Math.toRadians(first.lat);
        double shloRad = Math.toRadians(first.lng);
        double shsaRad = Math.toRadians(second.lat);
        double shsoRad = Math.toRadians(second.lng);
        return angularDistanceTerm(shlaRad, shloRad, shsaRad, shsoRad);
    }

    /**
     * @param gp1 first point
     * @param gp2 second point
     * @return the great circle distance in meters
     */
    private static double greatCircleDistance(GeoPoint gp1, GeoPoint gp2) {
        // Mean Earth radius in meters
        return angularDistance(gp1, gp2) * 6.371009E6;
    }

    /**
     * Haversine of the central angle between two points, all values in radians.
     *
     * @param ca   latitude of the first point
     * @param cb   latitude of the second point
     * @param dlon longitude difference
     */
    private static double haversineSum(double ca, double cb, double dlon) {
        // Haversine of the central angle from the latitude difference and the longitude
        // difference.
        return halfSineSquared(ca - cb) + halfSineSquared(dlon) * Math.cos(ca) * Math.cos(cb);
    }

    /**
     * Evaluates the line equation stored in {@code plane} at the point. The
     * absolute value grows with the distance of the point from the line.
     *
     * @param point 2 dimensional point
     * @param plane line coefficients
     * @return the value of the line equation
     */
    private static double planeDotProduct(double[] point, double[] plane) {
        return plane[2] + point[0] * plane[0] + point[1] * plane[1];
    }

    /**
     * @param lat1 latitude 1
     * @param lng1 longitude 1
     * @param lat2 latitude 2
     * @param lng2 longitude 2
     *
     * @return central angle between the two points, all values in radians
     */
    private static double angularDistanceTerm(double lat1, double lng1, double lat2, double lng2) {

        return centralAngle(haversineSum(lat1, lat2, lng1 - lng2));
    }

    /**
     * @param haversine haversine of the central angle
     * @return the central angle in radians
     */
    private static double centralAngle(double haversine) {
        // Maps a haversine of 0 to 1 onto 0 to π. A haversine of 1 gives π, two antipodal points.
        return Math.asin(Math.sqrt(haversine)) * 2;
    }

    /**
     * @param a angle in radians
     *
     * @return Sin(a*0.5) squared
     */
    private static double halfSineSquared(double a) {
        double sin = Math.sin(a * 0.5);
        return sin * sin;
    }

    /**
     * Computes the coefficients of the line through two points.
     *
     * @param start first point of the line
     * @param end   second point of the line
     * @param res   receives the line coefficients
     */
    private static void computePlane(double[] start, double[] end, double[] res) {
        // Coefficients a, b, c of the line a*x + b*y + c = 0. They are not normalized, so the
        // value scales with the segment length, which still ranks points within one segment. Equal
        // points give all zeros.
        res[2] = start[0] * end[1] - start[1] * end[0];
        res[0] = -end[1] + start[1];
        res[1] = end[0] - start[0];
    }

    /**
     * @param point point whose distance is measured
     * @param start start of the segment
     * @param end   end of the segment
     *
     * @return distance in meters of the point from the segment
     */
    private static double perpendicularDistance(GeoPoint point, GeoPoint start, GeoPoint end) {
        // A zero-length segment measures straight to the point.
        if (start.equals(end)) {
            return greatCircleDistance(end, point);
        }
        double pointLat = Math.toRadians(point.lat);
        double pointLng = Math.toRadians(point.lng);
        double startLat = Math.toRadians(start.lat);
        double startLng = Math.toRadians(start.lng);
        double endLat = Math.toRadians(end.lat);
        double endLng = Math.toRadians(end.lng);
        double dLat = endLat - startLat;
        double dLng = endLng - startLng;
        // Position of the point projected onto the segment, 0 at start and 1 at end
        double a = ((pointLat - startLat) * dLat + (pointLng - startLng) * dLng) / (dLat * dLat + dLng * dLng);
        double dist;
        if (Double.isNaN(a)) {
            dist = greatCircleDistance(end, point);
        }
        else if (a <= 0) {
            dist = greatCircleDistance(point, start);
        }
        else if (a >= 1) {
            dist = greatCircleDistance(point, end);
        }
        else {
            // Both points are taken relative to start, the second at fraction a along the segment.
            GeoPoint projectedPoint = new GeoPoint(point.lat - start.lat, point.lng - start.lng);
            GeoPoint projectedEnd = new GeoPoint((end.lat - start.lat) * a, a * (end.lng - start.lng));

            dist = greatCircleDistance(projectedPoint, projectedEnd);
        }

        return dist;
    }

    /**
     * Receives the points of a decoded polyline.
     */
    public abstract static class PointSink<T> {
        /**
         * Receives the points handed to onPoint().
         */
        final T target;

        public PointSink(T target) {
            this.target = target;
        }

        public abstract void onPoint(double lat, double lng);
    }

    /**
     * Compares the first and last points. The list must not be empty.
     */
    private static boolean isClosedRing(List<GeoPoint> gp) {
        return gp.get(0).equals(gp.get(gp.size() - 1));
    }
}
