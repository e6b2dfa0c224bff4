/*
 * Distance and speed helpers for GPS fixes. One finds the haversine distance on a sphere, one
 * turns a distance and a time into a speed, and one compares the platform's Location.distanceTo
 * result with the haversine figure.
 */
package unnamed;

import android.location.Location;

public final class GeoMath {
    private static double toRadians(double degrees) {
        return (degrees * 3.141592653589793D) / 180.0D;
    }

    /**
     * h is the haversine of the central angle. 2·atan2(√h, √(1−h)) gives the angle in radians,
     * which is scaled by a radius of 6,367,000 m to get meters.
     */
    public static float haversineMeters(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = toRadians(lat1);
        double lam1 = toRadians(lon1);
        double phi2 = toRadians(lat2);
        double halfDeltaLam = (lam1 - toRadians(lon2)) * 0.5d;
        double sinHalfDeltaLam = Math.sin(halfDeltaLam);
        double halfDeltaPhi = (phi1 - phi2) * 0.5d;
        double sinHalfDeltaPhi = Math.sin(halfDeltaPhi);
        double h = (sinHalfDeltaPhi * sinHalfDeltaPhi)
                + (Math.cos(phi1) * Math.cos(phi2) * sinHalfDeltaLam * sinHalfDeltaLam);
        return (float) (Math.atan2(Math.sqrt(h), Math.sqrt(1.0d - h)) * 2.0d * 6367000.0d);
    }

    /**
     * Meters per millisecond times 1000 gives m/s. For example, 50 m over 10,000 ms gives 5 m/s.
     * An elapsed time of zero or less returns 0.
     */
    public static float speedFromDistance(float distanceMeters, long elapsedMillis) {
        return elapsedMillis > 0 ? (distanceMeters * 1000.0f) / elapsedMillis : 0.0f;
    }

    public static float safeDistance(Location a, Location b) {
        float viaPlatform = a.distanceTo(b);
        float viaHaversine = haversineMeters(a.getLatitude(), a.getLongitude(),
                b.getLatitude(), b.getLongitude());
        // Uses the haversine value when the two results differ by more than 1 m, and the platform
        // value otherwise.
        return (float) Math.abs(viaPlatform - viaHaversine) > 1.0f ? viaHaversine : viaPlatform;
    }
}
