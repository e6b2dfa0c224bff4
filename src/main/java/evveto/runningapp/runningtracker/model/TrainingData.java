/*
 * Holds one timed workout segment on top of HourRecord, tracking active time in real_cost using
 * SystemClock.elapsedRealtime ticks: setRunning(true) arms lastStamp, then updateMetrics, setEnd
 * and setRunning(false) add the time elapsed since lastStamp to real_cost. A paused segment has
 * lastStamp -1, so no later call adds time until it is resumed. The segment is saved either as a
 * fixed 64-byte buffer or as a JSON object, each headed by 515, and is rebuilt by fromBuffer or
 * fromJson, which both finish with normalizeRealCost.
 */
package evveto.runningapp.runningtracker.model;

import android.content.Context;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HourRecord;
import unnamed.StringDecoder;

public class TrainingData extends HourRecord {
    private boolean paused;

    private long lastStamp;
    /**
     * Set by setStamp or reset and carried through both saved forms; nothing in this class reads
     * its value otherwise.
     */
    private long stamp;

    public long date;
    public long start;
    public long end;
    /**
     * Active milliseconds so far; it grows only while lastStamp is positive.
     */
    public long real_cost;

    public boolean selected;

    /**
     * Starts the segment already running: lastStamp is set to the current elapsedRealtime, so the
     * first later update counts time from here.
     */
    public TrainingData(long start) {
        super(startOffset(start));
        this.paused = false;
        this.lastStamp = 0;
        this.start = start;
        this.lastStamp = SystemClock.elapsedRealtime();
        stamp = 0;
    }

    /**
     * Used when loading saved data; lastStamp stays 0, so no active time accrues until
     * setRunning(true) is called.
     */
    public TrainingData() {
        super(100);
    }

    // milliseconds since midnight of the start time, at least 100
    private static int startOffset(long time) {
        // Example: 01:02:03.004 gives ((60 + 2) * 60 + 3) * 1000 + 4 = 3723004, while 00:00:00.050
        // gives 50, which is raised to 100.
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(time);
        int i = instance.get(Calendar.HOUR_OF_DAY) * 60;
        return ((((i + instance.get(Calendar.MINUTE)) * 60) + instance.get(Calendar.SECOND)) * 1000) + instance.get(Calendar.MILLISECOND) < 100 ? 100 : ((((i + instance.get(Calendar.MINUTE)) * 60) + instance.get(Calendar.SECOND)) * 1000) + instance.get(Calendar.MILLISECOND);
    }

    public final void setEnd(long end) {
        this.end = end;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // lastStamp is not advanced here, so this adds the span since the last tick without
        // starting a new one.
        if (this.lastStamp > 0) {
            this.real_cost += elapsedRealtime - this.lastStamp;
        }
    }

    public final void setStamp(long stamp) {
        this.stamp = stamp;
    }

    @Override
    public final String updateMetrics(Context context, int i, int i2) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (this.lastStamp > 0) {
            this.real_cost += elapsedRealtime - this.lastStamp;
        }
        // Moving lastStamp forward means the next call counts only the new interval, so no time is
        // added twice.
        this.lastStamp = elapsedRealtime;
        return super.updateMetrics(context, i, i2);
    }

    public final void setRunning(boolean running) {
        boolean nowPaused = true;
        if (running) {
            nowPaused = false;
        }
        this.paused = nowPaused;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Pausing adds the span still open, then sets lastStamp to -1, which the lastStamp > 0
        // checks elsewhere treat as stopped.
        if (this.paused) {
            if (this.lastStamp > 0) {
                this.real_cost += elapsedRealtime - this.lastStamp;
            }
            this.lastStamp = -1;
        } else {
            this.lastStamp = elapsedRealtime;
        }
    }

    public final TrainingData copyAsTrainingData() {
        return (TrainingData) super.copy();
    }

    @Override
    public final HourRecord copy() {
        return (TrainingData) super.copy();
    }

    @Override
    public final Object clone() {
        return (TrainingData) super.copy();
    }

    @Override
    public final byte[] toBytes() {
        try {
            // The twelve fields below take exactly 64 bytes (4+4+8+8+4+4+4+4+4+4+8+8), so the
            // buffer is filled with no spare room.
            ByteBuffer buffer = ByteBuffer.allocate(64);
            // 515 is 0x200 plus 3; fromBuffer masks off the 0x200 bit and gets 3, so it reads both
            // stamp and real_cost.
            buffer.putInt(515);
            buffer.putInt(this.hour);
            buffer.putLong(this.start);
            buffer.putLong(this.end);
            buffer.putInt(this.steps);
            buffer.putFloat((float) this.calories);
            buffer.putFloat((float) this.distance);
            // costMs and the double fields are narrowed here to int and float, so fromBuffer gets
            // back the narrowed values.
            buffer.putInt((int) this.costMs);
            buffer.putFloat((float) this.speed);
            buffer.putInt(this.lastCostZero ? 1 : 0);
            buffer.putLong(this.stamp);
            buffer.putLong(this.real_cost);
            return buffer.array();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static TrainingData fromBuffer(ByteBuffer byteBuffer) {
        try {
            // the header carries the format version next to the 0x200 flag
            int version = byteBuffer.getInt() & -513;
            // Versions 1 and 2 lack the later longs; stamp and realCost then stay 0, and
            // normalizeRealCost rebuilds real_cost.
            if (version >= 1) {
                int hourIdx = byteBuffer.getInt();
                long start = byteBuffer.getLong();
                long end = byteBuffer.getLong();
                int steps = byteBuffer.getInt();
                float calories = byteBuffer.getFloat();
                float distance = byteBuffer.getFloat();
                int costMs = byteBuffer.getInt();
                float speed = byteBuffer.getFloat();
                int lastCostZero = byteBuffer.getInt();
                long stamp = 0;
                long realCost = 0;
                if (version >= 2) {
                    stamp = byteBuffer.getLong();
                    if (version >= 3) {
                        realCost = byteBuffer.getLong();
                    }
                }
                TrainingData trainingData = new TrainingData();
                trainingData.hour = hourIdx;
                trainingData.steps = steps;
                trainingData.start = start;
                trainingData.end = end;
                trainingData.calories = (double) calories;
                trainingData.distance = (double) distance;
                trainingData.costMs = (long) costMs;
                trainingData.speed = (double) speed;
                trainingData.lastCostZero = lastCostZero == 1;
                trainingData.stamp = stamp;
                trainingData.real_cost = realCost;
                trainingData.normalizeRealCost();
                return trainingData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        // An hour strictly between -100 and 100 yields an empty object, which fromJson rejects
        // because it has no header.
        if (this.hour < 100 && this.hour > -100) {
            return json;
        }
        try {
            // Keys come from StringDecoder and must match those that fromJson reads.
            json.put(StringDecoder.decode("", ""), 515);
            json.put(StringDecoder.decode("", ""), this.hour);
            json.put(StringDecoder.decode("", ""), this.start);
            json.put(StringDecoder.decode("", ""), this.end);
            json.put(StringDecoder.decode("", ""), this.steps);
            json.put(StringDecoder.decode("", ""), this.calories);
            json.put(StringDecoder.decode("", ""), this.distance);
            json.put(StringDecoder.decode("", ""), this.costMs);
            json.put(StringDecoder.decode("", ""), this.speed);
            json.put(StringDecoder.decode("", ""), this.lastCostZero);
            json.put(StringDecoder.decode("", ""), this.stamp);
            json.put(StringDecoder.decode("", ""), this.real_cost);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return json;
        }
    }

    public final void normalizeRealCost() {
        // Example: start 1000, end 61000, real_cost 0 and costMs 70000 first give 60000 from the
        // span, then 70000, because real_cost is never kept below costMs.
        if (this.real_cost == 0 && this.end > this.start) {
            this.real_cost = this.end - this.start;
        }
        if (this.real_cost < this.costMs) {
            this.real_cost = this.costMs;
        }
    }

    public static TrainingData fromJson(JSONObject json) {
        try {
            int i = json.getInt(StringDecoder.decode("", ""));
            // Requires the 0x200 flag and a masked version of at least 1; 515 passes with version
            // 3. A missing header key throws, so null is returned.
            if ((i & 512) == 0 || (i & -513) < 1) {
                return null;
            }
            TrainingData trainingData = new TrainingData();
            // Fields that are absent get defaults, with -1 for hour and costMs.
            trainingData.hour = json.optInt(StringDecoder.decode("", ""), -1);
            trainingData.steps = json.optInt(StringDecoder.decode("", ""), 0);
            trainingData.start = json.optLong(StringDecoder.decode("", ""), 0);
            trainingData.end = json.optLong(StringDecoder.decode("", ""), 0);
            trainingData.calories = json.optDouble(StringDecoder.decode("", ""), 0.0d);
            trainingData.distance = json.optDouble(StringDecoder.decode("", ""), 0.0d);
            trainingData.costMs = json.optInt(StringDecoder.decode("", ""), -1);
            trainingData.lastCostZero = json.optBoolean(StringDecoder.decode("", ""), false);
            trainingData.speed = json.optDouble(StringDecoder.decode("", ""), 0.0d);
            trainingData.stamp = json.optLong(StringDecoder.decode("", ""), 0);
            trainingData.real_cost = json.optLong(StringDecoder.decode("", ""), 0);
            trainingData.normalizeRealCost();
            return trainingData;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * start, end, hour and real_cost are kept; only the counters are zeroed.
     */
    public final void reset(long stamp) {
        this.steps = 0;
        this.calories = 0.0d;
        this.distance = 0.0d;
        this.costMs = 0;
        this.speed = 0.0d;
        this.stamp = stamp;
    }

    public final long getBaseTime() {
        // Gives the elapsedRealtime base that real_cost is measured from. Example: lastStamp 10000
        // and real_cost 3000 give 7000; when paused (lastStamp -1) the current time is used
        // instead.
        return (this.lastStamp > 0 ? this.lastStamp : SystemClock.elapsedRealtime()) - this.real_cost;
    }

    public final long getStamp() {
        return this.stamp;
    }

    public final boolean isRunning() {
        return !this.paused;
    }
}
