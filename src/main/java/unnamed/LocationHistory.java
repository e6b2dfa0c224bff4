package unnamed;

import android.location.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * status 1 means active and 2 means paused. The copy-on-write list lets readers iterate while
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

    public final boolean isActive() {
        return status == 1;
    }

    public final boolean isPaused() {
        return status == 2;
    }
}
