// Stand-in for the event tracker of the outside analytics SDK the permission guide reports to
// (its custom-event API). Not fetched: events are written to logcat.
package unnamed;

import android.util.Log;

public final class Tracker {
    private static final Tracker instance = new Tracker();

    private Tracker() {
    }

    public static Tracker getInstance() {
        return instance;
    }

    public void track(TrackEvent event) {
        Log.i("Tracker", event.toString());
    }
}
