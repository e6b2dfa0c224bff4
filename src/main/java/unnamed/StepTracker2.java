/*
 * Collects per-step statistics in static state shared by all callers. addSample opens or reuses
 * the current record and sets its sample, the accumulate methods fold that sample into one of five
 * running means, and endStep closes the record into history. History is merged down when it grows
 * past 50, and pollStep merges everything into one record and hands it over. A dirty flag marks
 * gaps, resets and value changes; pollStep clears it.
 */
package unnamed;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Locale;

public final class StepTracker2 {
    static boolean dirty;
    static LinkedList<StepRecord> history = new LinkedList<>();
    static StepRecord current = new StepRecord();
    static float previousValue;
    static float value;

    public static void addSample(float x) {

        long now = SystemClock.elapsedRealtime();

        // A record lives at most 3000 ms from its start. After that, or when none exists yet, a
        // new one is stamped with the current elapsed time, and a gap of over 3000 ms after the
        // last finished record marks the data dirty.
        if (current == null || current.timestamp == 0L || now > current.timestamp + 3000L) {
            current = new StepRecord();
            current.timestamp = now;
            StepRecord tail = history.peekLast();
            if (tail != null && current.timestamp - tail.timestamp > 3000L) {
                dirty = true;
            }
        }
        // Only the latest sample is kept; an accumulate method must be called after this for the
        // sample to count.
        current.sample = x;
    }

    public static void endStep(int duration) {
        accumulateDiffC();
        current.duration = duration;
        current.step = 1;
        history.addLast(current);
        // Past 50 records, the oldest are merged so that 10 remain. With 51 records,
        // trimHistory(10) merges 42 into one and keeps 9 behind it.
        if (history.size() > 50) {
            trimHistory(10);
            StepRecord first = history.peek();
            // A merged head whose total duration exceeds 3,600,000 also marks the data dirty.
            if (first != null && first.duration > 1800000 * 2) {
                dirty = true;
            }
        }
        // The fresh record has no timestamp, so the next addSample stamps it.
        current = new StepRecord();
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static void accumulateDiff() {
        // Running mean: with a mean of 2 over 3 samples and a new sample of 6, the result is
        // (2*3+6)/4 = 3.
        current.avgDiff = (current.avgDiff * current.countA + current.sample) / (current.countA + 1);
        current.countA++;
    }

    public static void setValue(float x) {
        if (value != x) {
            // Any change marks the data dirty and remembers the old value, which pollStep later
            // writes into the returned record's limit.
            dirty = true;
            previousValue = value;
            value = x;
        }
    }

    private static void trimHistory(int n) {
        StepRecord result = null;
        // The loop runs size - n + 1 times, polling the oldest records and merging them into the
        // first, so n records remain. With fewer than n records nothing is taken.
        int i = history.size() - n;
        while (i-- >= 0) {
            StepRecord item = history.poll();
            if (result == null) {
                result = item;
            } else {
                if (item == null) {
                    break;
                }
                result.merge(item);
            }
        }
        if (result != null) {
            history.addFirst(result);
        }
    }

    public static void accumulateRate() {
        current.avgDiffB = (current.avgDiffB * current.countB + current.sample) / (current.countB + 1);
        current.countB++;
    }

    public static void reset() {
        dirty = true;
        current = new StepRecord();
    }

    public static void addWait() {
        current.wait++;
    }

    public static void addDrop() {
        accumulateDiffC();
        current.drop++;
    }

    public static void accumulateLimitA() {
        current.avgDiffC = (current.avgDiffC * current.countC + current.sample) / (current.countC + 1);
        current.countC++;
    }

    public static void accumulateLimitB() {
        current.avgDiffD = (current.avgDiffD * current.countD + current.sample) / (current.countD + 1);
        current.countD++;
    }

    public static StepRecord pollStep() {
        // Merging down to one record gives the caller every finished step at once, with summed
        // totals and weighted means.
        trimHistory(1);
        // Null when history is empty.
        StepRecord record = history.poll();
        if (record != null) {
            record.limit = previousValue;
        }
        previousValue = value;
        dirty = false;
        return record;
    }

    private static void accumulateDiffC() {
        current.avgDiffE = (current.avgDiffE * current.countE + current.sample) / (current.countE + 1);
        current.countE++;
    }

    public static final class StepRecord {
        public int countD;
        public int countC;
        public int countE;
        public int countB;
        public int countA;
        public int drop = 0;
        public int wait = 0;
        public int duration = 0;
        float limit = 0;
        public long timestamp = 0L;
        public int step = 0;
        public float sample = 0;

        public float avgDiff = 0;
        public float avgDiffB = 0;
        public float avgDiffC = 0;
        public float avgDiffD = 0;
        public float avgDiffE = 0;


        /**
         * Counts and durations add, and each mean is weighted by its count. A mean is skipped when
         * b has no samples for it, and the timestamp is taken from b.
         */
        public final void merge(StepRecord b) {
            this.duration += b.duration;
            this.step += b.step;
            if (b.countA != 0) {
                this.avgDiff = (this.avgDiff * this.countA + b.avgDiff * b.countA) / (this.countA + b.countA);
                this.countA += b.countA;
            }
            if (b.countB != 0) {
                this.avgDiffB = (this.avgDiffB * this.countB + b.avgDiffB * b.countB) / (this.countB + b.countB);
                this.countB += b.countB;
            }
            this.drop += b.drop;
            if (b.countC != 0) {
                this.avgDiffC = (this.avgDiffC * this.countC + b.avgDiffC * b.countC) / (this.countC + b.countC);
                this.countC += b.countC;
            }
            if (b.countD != 0) {
                this.avgDiffD = (this.avgDiffD * this.countD + b.avgDiffD * b.countD) / (this.countD + b.countD);
                this.countD += b.countD;
            }
            if (b.countE != 0) {
                this.avgDiffE = (this.avgDiffE * this.countE + b.avgDiffE * b.countE) / (this.countE + b.countE);
                this.countE += b.countE;
            }
            this.wait += b.wait;
            this.timestamp = b.timestamp;
        }

        @Override
        public final String toString() {
            // Duration is shown divided by 1000; the averages and counts are listed with the E
            // figures first.
            return String.format(Locale.getDefault(), "Step %d in %d, limit %.1f, Avg Diff(%.1f,%.1f,%.1f,%.1f,%.1f), Count(%d,%d,%d,%d,%d), drop %d, wait %d", this.step, this.duration / 1000, this.limit, this.avgDiffE, this.avgDiff, this.avgDiffB, this.avgDiffC, this.avgDiffD, this.countE, this.countA, this.countB, this.countC, this.countD, this.wait, this.drop);
        }
    }
}
