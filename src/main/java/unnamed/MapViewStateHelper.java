package unnamed;

import android.os.Bundle;

public final class MapViewStateHelper {
    /**
     * The key includes recordId so several map views keep separate state. Null is passed when
     * there is no saved state.
     */
    public static void restoreMapView(brt mapView, Bundle savedInstanceState, int recordId) {
        Bundle mapBundle = savedInstanceState != null
                ? savedInstanceState.getBundle("MapViewBundleKey" + recordId)
                : null;
        mapView.a(mapBundle);
    }

    public static void saveMapView(brt mapView, Bundle outState, int recordId) {
        String bundleKey = "MapViewBundleKey" + recordId;
        Bundle mapBundle = outState.getBundle(bundleKey);

        // The nested bundle is created and attached on first save and reused afterward.
        if (mapBundle == null) {
            mapBundle = new Bundle();
            outState.putBundle(bundleKey, mapBundle);
        }

        mapView.b(mapBundle);
    }
}
