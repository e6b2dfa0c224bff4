/*
 * Per-hour activity totals (steps, active milliseconds, calories, distance, speed) that load from
 * JSON or a versioned 32-byte buffer and write back to both. updateMetrics adds step and cost
 * deltas and recomputes calories, distance and speed through CalorieCalculator. It keeps the new
 * calories only when the computed speed passes a plausibility check, and it can return a
 * diagnostic message. lastCostZero marks that steps grew without active time, which holds off
 * later recomputation in updateMetrics and refreshMetrics. hour -1 means unset and makes toJson
 * emit an empty object.
 */
package unnamed;

import android.content.Context;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HourRecord implements Serializable, Cloneable {
    /**
     * Speed of the last accepted calorie update, compared with new results to reject outliers;
     * starts at 5.0.
     */
    private double lastSpeed = 5.0;
    public int hour = -1;
    public int steps = 0;
    public long costMs = 0;
    public double calories = 0.0;
    public double distance = 0.0;
    /**
     * Duration in hours from the last calculation; older JSON without cost_ms uses it to derive
     * costMs.
     */
    double time = 0.0;
    public double speed = 0.0;
    protected boolean lastCostZero = false;

    public HourRecord(int hour) {
        this.hour = hour;
    }

    public HourRecord(JSONObject json) {
        if (json != null && !json.equals("")) {
            this.hour = json.optInt("hour", -1);
            this.steps = json.optInt("steps", 0);
            this.calories = json.optDouble("calories", 0.0);
            this.distance = json.optDouble("distance", 0.0);
            // A missing cost_ms yields -1, which sends the record down the time-based path below.
            this.costMs = json.optInt("cost_ms", -1);
            this.lastCostZero = json.optBoolean("lastCostZero", false);
            if (this.costMs < 0) {
                this.time = json.optDouble("time", 0.0);
                // Converts hours to milliseconds: time 0.5 gives 1800000.
                this.costMs = (long) (this.time * 3600000.0);
            }
            // Clamps any negative result, including one from a negative stored time, to zero.
            if (this.costMs < 0) {
                this.costMs = 0;
            }
            this.speed = json.optDouble("speed", 0.0);
        }
    }

    /**
     * Reads the version-1 layout that toBytes writes, eight 4-byte fields. Returns null for any
     * other version, or when the buffer runs short and the read throws.
     */
    protected static HourRecord fromBuffer(ByteBuffer buffer) {
        try {
            int version = buffer.getInt();
            if (version == 1) {
                int h = buffer.getInt();
                int steps = buffer.getInt();
                float calories = buffer.getFloat();
                float distance = buffer.getFloat();
                int cost = buffer.getInt();
                float speed = buffer.getFloat();
                int lastZero = buffer.getInt();
                HourRecord record = new HourRecord(h);
                record.steps = steps;
                record.calories = calories;
                record.distance = distance;
                record.costMs = cost;
                record.speed = speed;
                boolean z = true;
                // Only exactly 1 is read as true, matching what toBytes writes.
                if (lastZero != 1) {
                    z = false;
                }
                record.lastCostZero = z;
                return record;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With active time, both deltas are added and the metrics recomputed. With only steps, steps
     * grow and lastCostZero is set without recomputing. With neither, the metrics are recomputed
     * only if the last update had active time. Returns an empty string unless a speed message is
     * built.
     */
    public String updateMetrics(Context context, int stepDiff, int costDiff) {
        CalorieCalculator.CalorieResult result = null;
        String message = "";
        if (costDiff != 0) {
            this.steps += stepDiff;
            this.costMs += costDiff;
            CalorieCalculator instance = CalorieCalculator.getInstance(context);
            // The calculator receives whole seconds, so 1999 ms counts as 1.
            result = instance.calculate(this.steps, (int) (this.costMs / 1000));
            this.lastCostZero = false;
        } else if (stepDiff != 0) {
            this.steps += stepDiff;
            this.lastCostZero = true;
        } else if (!this.lastCostZero) {
            CalorieCalculator instance2 = CalorieCalculator.getInstance(context);
            result = instance2.calculate(this.steps, (int) (this.costMs / 1000));
        }
        if (result != null) {
            // Keep the new calories only if the speed stays close to the last accepted one,
            // or if calories grew at a plausible speed
            if ((!(this.calories > 1.0) || !(Math.abs(this.lastSpeed - ((double) result.speed)) < 5.0)) && !(result.calories > this.calories && result.speed < 10.0f)) {
                // Rejected case: calories 20, lastSpeed 5 and a new speed 12 with more calories
                // fail both tests. A message is built only when steps changed and the step total
                // is nonzero.
                if (stepDiff != 0 && this.steps != 0) {
                    Locale defaultLocale = Locale.getDefault();
                    Object[] args = new Object[5];
                    args[0] = Float.valueOf(result.speed);
                    args[1] = Integer.valueOf(stepDiff);
                    args[2] = Integer.valueOf(costDiff);
                    args[3] = Integer.valueOf(this.steps);
                    args[4] = Long.valueOf(this.costMs);
                    message = String.format(defaultLocale, "drop speed %.2f when (%d, %d), total (%d,%d)", args);
                }
            } else {
                this.calories = result.calories;
                this.lastSpeed = result.speed;
                // Accepted results with a speed outside 1 to 15 still return a message.
                if (result.speed < 1.0f || result.speed > 15.0f) {
                    Locale defaultLocale = Locale.getDefault();
                    Object[] args = new Object[5];
                    args[0] = Float.valueOf(result.speed);
                    args[1] = Integer.valueOf(stepDiff);
                    args[2] = Integer.valueOf(costDiff);
                    args[3] = Integer.valueOf(this.steps);
                    args[4] = Long.valueOf(this.costMs);
                    message = String.format(defaultLocale, "speed %.2f when (%d, %d), total (%d,%d)", args);
                }
            }
            // Distance, time and speed come from the result even when the calories were rejected.
            this.distance = result.distance;
            this.time = result.durationHours;
            this.speed = result.speed;
        }
        return message;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Unset records (hour -1) serialize as an empty object.
        if (this.hour != -1) {
            try {
                json.put("hour", this.hour);
                json.put("steps", this.steps);
                json.put("calories", this.calories);
                json.put("distance", this.distance);
                json.put("cost_ms", this.costMs);
                json.put("speed", this.speed);
                json.put("lastCostZero", this.lastCostZero);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public final void refreshMetrics(Context context) {
        // Skips recomputing after a steps-only update, unless calories are still 0.
        if (!this.lastCostZero || this.calories == 0.0) {
            CalorieCalculator instance = CalorieCalculator.getInstance(context);
            CalorieCalculator.CalorieResult result = instance.calculate(this.steps, (int) (this.costMs / 1000));
            this.calories = result.calories;
            this.distance = result.distance;
            this.time = result.durationHours;
            this.speed = result.speed;
        }
    }

    public final void resetAndUpdate(Context context, int stepDiff, int costDiff) {
        // Zeroing the totals first makes the deltas the new totals.
        this.steps = 0;
        this.costMs = 0;
        updateMetrics(context, stepDiff, costDiff);
    }

    public byte[] toBytes() {
        try {
            // Eight 4-byte fields fill exactly 32 bytes; doubles are narrowed to float, and a
            // costMs above the int range wraps.
            ByteBuffer buffer = ByteBuffer.allocate(32);
            buffer.putInt(1);
            buffer.putInt(this.hour);
            buffer.putInt(this.steps);
            buffer.putFloat((float) this.calories);
            buffer.putFloat((float) this.distance);
            buffer.putInt((int) this.costMs);
            buffer.putFloat((float) this.speed);
            buffer.putInt(this.lastCostZero ? 1 : 0);
            return buffer.array();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A shallow field copy via Object.clone; every field is a primitive, so nothing is shared.
     */
    public HourRecord copy() {
        HourRecord result = null;
        try {
            result = (HourRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
