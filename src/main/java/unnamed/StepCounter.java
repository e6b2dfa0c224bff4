/*
 * Holds a step detector's tuning values and working state as public fields for other code to read
 * and write. consumeStepDelta turns successive event timestamps into elapsed milliseconds to
 * credit. setSensorType and setSensitivity adjust how detection runs, and the latter forwards the
 * new value to StepTracker2. RecordLog keeps StepSample entries and renders them as a compact text
 * log relative to its startTime.
 */
package unnamed;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

public final class StepCounter {
    public long windowMillis = 3000;
    public long minStepMillis = 100;
    public long maxStepMillis = 300;
    public int stepThreshold = 3;
    public long pauseMillis = 500;
    public int sampleCount = 7;
    public int peakCount = 5;
    private int width = 480;
    /**
     * Derived from width 480, so half-width 240 gives about {−12.24, −4.0}. centerX below is 240
     * from the same width.
     */
    public float[] thresholds = new float[]{-((this.width * 0.5f) * 0.05098581f), -((this.width * 0.5f) * 0.016666668f)};
    public boolean stepping = false;
    public float centerX = ((float) this.width) * 0.5f;
    public float sensitivity = 2.96f;
    public long startTime = System.currentTimeMillis();
    public long lastTime = System.currentTimeMillis();
    private long lastEventTime = -1;
    public int index = 0;
    public float[] accelHistory = new float[6];
    public float[] gravityHistory = new float[6];
    public float[][] history = new float[][]{new float[6], new float[6]};
    public float[] smoothed = new float[6];
    private long accumulatedInterval = 0;
    public long lastTimestamp = -1;
    private int missedCount = 0;
    public int stepCount = -1;
    public RecordLog recordLog = null;
    public boolean useSoftwareSensor = true;

    public static final class StepTally {
        public int count;
        public int total;
        public int lastType = -1;
    }

    public static final class StepSample {
        public float value;
        public int sensorType;
        public long timestamp;

        public StepSample(float xVal, int sensorVal, long timestamp) {
            this.value = xVal;
            this.sensorType = sensorVal;
            this.timestamp = (int) timestamp;
        }
    }

    public static final class RecordLog {
        public long startTime = -1;
        public LinkedList<StepSample> entries = new LinkedList();

        /**
         * Each sample becomes "(value,type,offset)", with the value to one decimal and the offset
         * measured from startTime. Samples are joined by commas, and the trailing comma is cut
         * off. Locale.ENGLISH keeps the decimal point a dot. A sample with value 9.81, type 1 and
         * timestamp 1500, with startTime 1000, gives "(9.8,1,500)". An empty list gives an empty
         * string. An exception is logged, and the text built so far is returned.
         */
        public final String toLogString(Context context) {
            StringBuilder builder = new StringBuilder(512);
            try {
                Iterator it = this.entries.iterator();
                while (it.hasNext()) {
                    StepSample entry = (StepSample) it.next();
                    builder.append(String.format(Locale.ENGLISH, "(%.1f,%d,%d)", new Object[]{Float.valueOf(entry.value), Integer.valueOf(entry.sensorType), Long.valueOf(entry.timestamp - this.startTime)}));
                    builder.append(",");
                }
                if (builder.length() > 0) {
                    builder.setLength(builder.length() - 1);
                }
            } catch (Exception exception) {
                SampledEventLogger.logException(context, "GravityRecord", exception);
            }
            return builder.toString();
        }
    }

    /**
     * Only gaps of 100 to 1500 ms count. Any other gap, including the first call while
     * lastTimestamp is −1, only raises missedCount. A valid gap also credits each missed gap at
     * its own length. With two misses and a gap of 400, the result is 400 + 800 = 1200. The
     * accumulator is cleared on every positive return, so a rejected gap returns 0.
     */
    public final synchronized int consumeStepDelta(long timestamp) {
        long delta = timestamp - this.lastTimestamp;
        if (delta > 0 && delta <= 1500 && delta >= 100) {
            this.accumulatedInterval += delta;
            // credit intervals skipped since the last valid one with the current interval
            if (this.missedCount > 0) {
                this.accumulatedInterval = delta * this.missedCount + this.accumulatedInterval;
                this.missedCount = 0;
            }
        } else {
            this.missedCount++;
        }
        this.lastTimestamp = timestamp;
        int result = (int) this.accumulatedInterval;
        if (this.accumulatedInterval > 0) {
            this.accumulatedInterval = 0;
        }
        return result;
    }

    /**
     * Keeps StepTracker2's value in step with this field.
     */
    public final void setSensitivity(float v) {
        this.sensitivity = v;
        StepTracker2.setValue(this.sensitivity);
    }

    /**
     * Types 18 and 19 clear useSoftwareSensor. Every other type leaves it true.
     */
    public final void setSensorType(int type) {
        this.useSoftwareSensor = true;
        switch (type) {
            case 18:
            case 19:
                this.useSoftwareSensor = false;
                return;
            default:
                return;
        }
    }
}
