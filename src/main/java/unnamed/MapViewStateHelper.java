/*
 * Saves and restores a Google Maps MapView's state in a nested Bundle whose key is
 * "MapViewBundleKey" plus a record id, so several maps can keep their state in one saved-state
 * Bundle.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.maps.MapView;

public final class MapViewStateHelper {
    /**
     * When there is no saved state, null goes to onCreate.
     */
    public static void restoreMapView(MapView mapView, Bundle savedInstanceState, int recordId) {
        Bundle mapBundle = savedInstanceState != null
                ? savedInstanceState.getBundle("MapViewBundleKey" + recordId)
                : null;
        mapView.onCreate(mapBundle);
    }

    /**
     * Reuses the nested bundle if one exists, or creates it and puts it into outState first, so
     * the map writes straight into outState.
     */
    public static void saveMapView(MapView mapView, Bundle outState, int recordId) {
        String bundleKey = "MapViewBundleKey" + recordId;
        Bundle mapBundle = outState.getBundle(bundleKey);

        if (mapBundle == null) {
            mapBundle = new Bundle();
            outState.putBundle(bundleKey, mapBundle);
        }

        mapView.onSaveInstanceState(mapBundle);
    }
}
