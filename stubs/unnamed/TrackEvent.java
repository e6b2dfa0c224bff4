// Stand-in for the custom event of the outside analytics SDK (see Tracker): a name and its
// attributes.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TrackEvent {
    private final String name;
    private final Map<String, String> params = new LinkedHashMap<>();

    public TrackEvent(String name) {
        this.name = name;
    }

    public TrackEvent addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name + " " + params;
    }
}
