package unnamed;

import android.location.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * status 1 means fixes come from the fused (Google) provider and 2 from the platform GPS provider. The copy-on-write list lets readers iterate while
 * another thread adds locations.
 */
public final class LocationHistory {
    private static LocationHistory instance;
    public long lastTime = 0L;
    public long lastUpdate = 0L;
    public int status = 1;
    public List<Location> locations = new CopyOnWriteArrayList<>();

    public static LocationHistory getInstance() {
        if (instance == null) {
            instance = new LocationHistory();
        }

        return instance;
    }

    public final boolean isGoogleSource() {
        return status == 1;
    }

    public final boolean isGpsSource() {
        return status == 2;
    }
}
