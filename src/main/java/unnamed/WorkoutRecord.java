/*
 * A day's workout entry keyed by year, week and day of week. It holds typed interval items with
 * per-type second totals and an optional RouteRecord summary that supplies distance, calories and
 * duration. fromJson builds the items and totals from an "items" array. obtain reuses one weakly
 * cached instance, resetting its date and clearing its items but keeping its totals and summary.
 * copy duplicates the item list and summary, and toJsonString writes the summary fields under
 * short keys. Records sort by week * 7 + day, and TIME_COMPARATOR sorts by start time in seconds.
 */
package unnamed;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutRecord implements Cloneable, Comparable {
    /**
     * Held weakly so the reused instance can be collected once no caller holds it.
     */
    private static WeakReference<WorkoutRecord> cachedInstance = null;
    public static final Comparator<? super WorkoutRecord> TIME_COMPARATOR = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
            WorkoutRecord rec1 = (WorkoutRecord) o1;
            WorkoutRecord rec2 = (WorkoutRecord) o2;
            // The difference is cut to whole seconds, so start times less than 1000 ms apart
            // compare as equal.
            return (int) ((rec1.startTime - rec2.startTime) / 1000);
        }
    };
    /**
     * Sum of the third, fourth and fifth type totals.
     */
    public int activeTotal;
    public int dayOfWeek;
    public int firstTypeTotal;
    public int fourthTypeTotal;
    /**
     * Sum of all six type totals.
     */
    public int grandTotal;
    ArrayList<WorkoutItem> items;
    public int secondTypeTotal;
    public boolean saved;
    public int sixthTypeTotal;
    public long startTime;
    public int thirdTypeTotal;
    public int fifthTypeTotal;
    public RouteRecord summary;
    public int week;
    public int year;
    private static final String TAG = WorkoutRecord.class.getSimpleName();

    private WorkoutRecord(int year, int week, int day) {
        super();
        this.year = year;
        this.week = week;
        this.dayOfWeek = day;
        this.items = new ArrayList<>();
    }

    public static WorkoutRecord create(int year, int week, int day) {
        return new WorkoutRecord(year, week, day);
    }

    public static WorkoutRecord fromJson(JSONObject placeJson, int year, int week, int day) throws JSONException {
        JSONArray placeArray = placeJson.optJSONArray("items");
        if (placeArray == null) {
            return null;
        }
        WorkoutRecord record = create(year, week, day);
        int placeCount = placeArray.length();
        for (int i = 0; i < placeCount; i++) {
            JSONObject place = placeArray.getJSONObject(i);
            int type = place.getInt("type");
            int tip = place.getInt("tip");
            int seconds = place.getInt("seconds");
            WorkOutUtils.isEnabled();
            // Only types 1 through 5 are kept; any other type is dropped.
            if (type > 0 && type < 6) {
                record.items.add(new WorkoutItem(type, tip, seconds));
            }
        }
        int[] totals = new int[6];
        for (WorkoutItem item : record.items) {
            // Each type indexes its own slot, so totals[0] always stays 0 here and totals[5]
            // collects type 5.
            totals[item.type] += item.seconds;
        }
        record.firstTypeTotal = totals[0];
        record.secondTypeTotal = totals[1];
        record.thirdTypeTotal = totals[2];
        record.fourthTypeTotal = totals[3];
        record.fifthTypeTotal = totals[4];
        record.sixthTypeTotal = totals[5];
        // Items of type 1 for 30 s, type 2 for 60 s and type 5 for 20 s give activeTotal 60 and
        // grandTotal 110.
        record.activeTotal = record.thirdTypeTotal + record.fourthTypeTotal + record.fifthTypeTotal;
        record.grandTotal = record.firstTypeTotal + record.secondTypeTotal + record.activeTotal + record.sixthTypeTotal;
        return record;
    }

    public static WorkoutRecord obtain(int year, int week, int day) {
        WorkoutRecord record;
        // On a cache hit the earlier result is the same object and changes with it; its totals,
        // startTime and summary are not reset.
        if (cachedInstance == null || (record = cachedInstance.get()) == null) {
            record = create(year, week, day);
            cachedInstance = new WeakReference<>(record);
        }
        record.year = year;
        record.week = week;
        record.dayOfWeek = day;
        record.items.clear();
        return record;
    }

    public final float getDistance() {
        if (summary != null) {
            return summary.distance;
        }
        return 0;
    }

    public final void parseSummary(String text, boolean asSubtitle) throws JSONException {
        this.summary = RouteRecord.parse(text, asSubtitle);
    }

    public final float getCalories() {
        if (summary != null) {
            return summary.calories;
        }
        return 0;
    }

    public final float getDuration() {
        if (summary != null) {
            return summary.timeSeconds;
        }
        return 0;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public int compareTo(Object obj) {
        WorkoutRecord other = (WorkoutRecord) obj;
        // Week 2 day 3 against week 1 day 6 gives 17 - 13 = 4, so it sorts later; the year is
        // ignored.
        return this.week * 7 + this.dayOfWeek - other.week * 7 - other.dayOfWeek;
    }

    public final WorkoutRecord copy() {
        WorkoutRecord result = null;
        try {
            result = (WorkoutRecord) super.clone();
            // A new list holding the same final items, so adding to one list leaves the other
            // unchanged.
            result.items = new ArrayList<>(this.items);
            if (this.summary != null) {
                result.summary = this.summary.copy();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }

    public final String toJsonString() {
        if (this.summary != null) {
            try {
                RouteRecord summary = this.summary;
                JSONObject json = new JSONObject();
                json.put("dist", summary.distance);
                json.put("time", summary.timeSeconds);
                json.put("kCal", summary.calories);
                json.put("note", summary.note);
                json.put("feel", summary.feel);
                // The route is written as an encoded polyline only when points exist.
                if (summary.points != null) {
                    json.put("route_txt", PolylineUtils.encodePolyline(summary.points));
                }
                json.put("ver", 3);
                summary.writeSplits(json, "kCalA");
                summary.writeSplits(json, "timeA");
                summary.writeSplits(json, "distA");
                return json.toString();
            } catch (JSONException ex) {
                Log.e(TAG, "getWorkOutInfoString json error");
                ex.printStackTrace();
            }
        }
        // With no summary, or after a JSON error, the result is the string of an empty object.
        return "{}";
    }

    /**
     * An immutable interval entry holding a type, a tip value and a length in seconds.
     */
    public static final class WorkoutItem {
        public final int seconds;
        public final int tip;
        public final int type;

        public WorkoutItem(int type, int tip, int seconds) {
            this.type = type;
            this.tip = tip;
            this.seconds = seconds;
        }

        /**
         * Type 0 gives 0, types 2, 3 and 4 give fixed values, and every other type, including 1
         * and 5, gives 6.5.
         */
        public static float speedForType(int type) {
            float speed;
            switch (type) {
                case 0: {
                    WorkOutUtils.isEnabled();
                    speed = 0.0F;
                    break;
                }
                case 2: {
                    speed = 8.5f;
                    break;
                }
                case 3: {
                    speed = 9.0f;
                    break;
                }
                case 4: {
                    speed = 11.0f;
                    break;
                }
                default: {
                    speed = 6.5f;
                    break;
                }
            }
            return speed;
        }
    }
}
