/*
 * Times a workout made of consecutive segments, each with a length in seconds and a type whose
 * speed gives distance. state indexes the current segment; updateState advances it as time passes
 * and step moves it by hand. Both fold finished time and distance into pendingTime and distance,
 * while pendingExtra and pendingDistance hold the current segment's share. setTimers builds three
 * child timers in a fixed order, and the bits of mode above the lowest 12 pick which one is
 * active. getSnapshot saves the session as four longs, create rebuilds a tracker from them, and
 * copy and getDiff compare two moments of one tracker.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public final class StepTracker
        extends AbstractTimer {
    /**
     * Realtime in ms from which getElapsedSeconds2 counts. resetTo sets it, and isInitialized
     * needs it non-zero.
     */
    private long baseTime;
    /**
     * Plain flag read and written through setLocked; resetTo clears it.
     */
    private boolean locked = false;
    /**
     * After setTimers this holds exactly three timers: index 0 SessionTracker, 1 TimedCounter, 2
     * WalkTimer. Unless the size is three, the timer getters return null and getSnapshot returns
     * its default array.
     */
    public ArrayList<AbstractTimer> timers;
    /**
     * Sum of all segment lengths, in seconds.
     */
    public final int totalLength;
    public final ArrayList<Integer> segmentLengths;
    /**
     * Start second of each segment within the workout. For example, lengths 60, 120 and 60 give
     * starts 0, 60 and 180 and a totalLength of 240.
     */
    private final ArrayList<Integer> segmentStarts;
    /**
     * Segment type, passed to speedForType.
     */
    private final ArrayList<Integer> segmentValues;
    /**
     * When true, time past the last segment keeps adding distance at the speed of type 1, and the
     * finish time is not recorded.
     */
    public boolean loop;
    /**
     * Segment start time at the first segment change; getPauseSeconds counts from it.
     */
    private long firstStepTime;
    /**
     * Distance credited for finished segment time; getTotalValue reports ten times it.
     */
    private float distance;
    private float pendingDistance;
    /**
     * Milliseconds of segment time already folded into distance.
     */
    private float pendingTime;
    /**
     * Milliseconds spent in the current segment, as set by updateState.
     */
    private float pendingExtra;
    /**
     * State flags. The default of 32768 selects timers index 0.
     */
    public int mode;

    public StepTracker(WorkoutRecord workout) {
        super(workout.items.size());
        int sum = 0;
        baseTime = 0L;
        firstStepTime = 0L;
        distance = 0.0F;
        pendingDistance = 0.0F;
        pendingTime = 0.0F;
        pendingExtra = 0.0F;
        mode = 32768;
        timers = new ArrayList<>();
        loop = false;
        List<WorkoutRecord.WorkoutItem> items = workout.items;
        segmentLengths = new ArrayList<>(maxState);
        segmentStarts = new ArrayList<>(maxState);
        segmentValues = new ArrayList<>(maxState);

        for (WorkoutRecord.WorkoutItem item : items) {
            int length = item.seconds;
            segmentLengths.add(length);
            segmentStarts.add(sum);
            segmentValues.add(item.type);
            sum += length;
        }

        totalLength = sum;
    }

    /**
     * The segment lists are copied, but the timer list starts empty, so the timer getters on a
     * copy return null. copyFrom clears copy, so the flag is set afterwards.
     */
    private StepTracker(final StepTracker other) {
        super(other.maxState);
        baseTime = 0L;
        firstStepTime = 0L;
        distance = 0.0F;
        pendingDistance = 0.0F;
        pendingTime = 0.0F;
        pendingExtra = 0.0F;
        mode = 32768;
        timers = new ArrayList<>();
        loop = false;
        totalLength = other.totalLength;
        segmentLengths = new ArrayList(other.segmentLengths);
        segmentStarts = new ArrayList(other.segmentStarts);
        segmentValues = new ArrayList(other.segmentValues);
        copyFrom(other);
        copy = true;
    }

    /**
     * Inverse of getSnapshot: the four numeric arguments are its four values. savedDeciKm / 10
     * restores distance; for example, 35 gives 3.5, which getTotalValue turns back into 35.
     */
    public static StepTracker create(long sessionStartEpoch, long savedStateFlags, long savedTotalSeconds, long savedDeciKm, WorkoutRecord workout, SessionTracker sessionTracker) {
        StepTracker tracker = new StepTracker(workout);
        tracker.timeBase = sessionStartEpoch;
        long startRealtime = SystemClock.elapsedRealtime();
        tracker.mode = (int) savedStateFlags;
        tracker.distance = (float) savedDeciKm * 1.0F / 10.0F;
        tracker.setTimers(sessionTracker);

        // the upper bits select the active timer, the lower 12 bits are its own flags
        int innerFlags = tracker.mode & 4095;
        int modeBits = tracker.mode & -4096;
        AbstractTimer resolved;
        // Example: a mode of 16385 gives modeBits 16384, so timers index 1 restores with inner
        // flags 1.
        switch (modeBits) {
            case 8192:
                resolved = tracker.timers.get(2);
                break;
            case 16384:
                resolved = tracker.timers.get(1);
                break;
            case 32768:
                resolved = tracker.timers.get(0);
                break;
            default:
                // With no child timer selected, the tracker itself restores. baseTime is placed
                // the workout's duration in the past, and pendingTime gets the saved seconds in
                // ms.
                tracker.baseTime = (long) ((float) startRealtime - workout.getDuration() * 1000.0F);
                tracker.pendingTime = 1000L * savedTotalSeconds;
                resolved = tracker;
        }

        resolved.restoreState(innerFlags, savedTotalSeconds, startRealtime);
        return tracker;
    }

    /**
     * Same selection as create, but through the getters with 0, so no timer is reset.
     */
    public final AbstractTimer getActiveTimer() {
        AbstractTimer timer;
        switch (mode & -4096) {
            case 8192:
                timer = this.getRestTimer(0L);
                break;
            case 16384:
                timer = this.getRunTimer(0L);
                break;
            case 32768:
                timer = this.getWalkTimer(0L);
                break;
            default:
                timer = this;
        }

        return timer;
    }

    /**
     * Records the finish time in endTime, only the first time the last segment ends.
     */
    private void recordStartTime() {
        if (endTime == 0L) {
            endTime = SystemClock.elapsedRealtime();
        }
    }

    public final int getSegmentDuration(int index) {
        return index >= 0 && index < maxState ? segmentLengths.get(index) : 0;
    }

    /**
     * Out-of-range indexes give -1. The exception is maxState on a looping tracker when
     * completedSentinel is set, which gives type 1.
     */
    public final int getSegmentValue(int segmentIndex, boolean completedSentinel) {
        if (segmentIndex >= 0 && segmentIndex < maxState) {
            return segmentValues.get(segmentIndex);
        } else if (completedSentinel && loop && segmentIndex == maxState) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Before changing segment, the time spent in the current one is credited to distance at its
     * speed and to pendingTime. startTime is then set to lastTime minus the paused time, so the
     * new segment's elapsed time is zero whenever getEffectiveTime equals lastTime. At either
     * bound nothing changes and the current state is returned.
     */
    public final int step(boolean forward) {
        long paused;
        lastTime = SystemClock.elapsedRealtime();
        long currentOffset = getEffectiveTime();
        long elapsed = currentOffset - this.startTime - this.pausedTime;
        paused = this.pausedTime;

        if (forward) {
            if (this.state < this.maxState) {
                this.distance += WorkoutRecord.WorkoutItem.speedForType(this.getSegmentValue(this.state, false)) * (float) elapsed;
                pendingDistance = 0.0F;
                pendingTime += (float) elapsed;
                pendingExtra = 0.0F;
                ++this.state;
                this.startTime = this.lastTime - paused;
                if (this.state == this.maxState && !this.loop) {
                    recordStartTime();
                }

                // Only the first segment change sets firstStepTime.
                if (firstStepTime == 0L) {
                    firstStepTime = this.startTime;
                }
            }
        } else if (this.state > 0) {
            this.distance += WorkoutRecord.WorkoutItem.speedForType(this.getSegmentValue(this.state, false)) * (float) elapsed;
            pendingDistance = 0.0F;
            pendingTime += (float) elapsed;
            pendingExtra = 0.0F;
            --this.state;
            this.startTime = this.lastTime - paused;
        }

        return this.state;
    }

    /**
     * After the base reset, restarts baseTime from the given time, unlocks the tracker and copies
     * the reset state flags into mode.
     */
    @Override
    public final void resetTo(long elapsedMillis) {
        super.resetTo(elapsedMillis);
        this.locked = false;
        this.baseTime = elapsedMillis;
        this.mode = getStateFlags();
    }

    /**
     * Order matters: timeBase must be set before syncTimers hands it to the children. getWalkTimer
     * then resets timers index 0 and selects it when startTime is positive.
     */
    public final void start(long startTime, long timeBase) {
        this.timeBase = timeBase;
        this.resetTo(startTime);
        this.syncTimers();
        this.getWalkTimer(startTime);
    }

    /**
     * Each child gets the current timeBase, and the order of the adds fixes the indexes that mode
     * selects.
     */
    public final void setTimers(SessionTracker sessionTracker) {
        timers.clear();
        sessionTracker.setTimeBase(timeBase);
        timers.add(sessionTracker);

        TimedCounter timedCounter = new TimedCounter();
        timedCounter.setTimeBase(timeBase);
        timers.add(timedCounter);

        WalkTimer walkTimer = new WalkTimer();
        walkTimer.setTimeBase(timeBase);
        timers.add(walkTimer);
    }

    /**
     * Child timers and segment lists are not copied.
     */
    public final void copyFrom(StepTracker source) {
        super.copyFrom(source);
        this.baseTime = source.baseTime;
        this.distance = source.distance;
        this.pendingDistance = source.pendingDistance;
        this.pendingTime = source.pendingTime;
        this.pendingExtra = source.pendingExtra;
        this.copy = false;
    }

    @Override
    protected final int getFlagMask() {
        return 0;
    }

    public final boolean setLocked(Boolean value) {
        if (value == null) {
            return this.locked;
        } else {
            this.locked = value;
            return value;
        }
    }

    /**
     * Uses the same bounds as step, so true means step(forward) will change state.
     */
    public final boolean canStep(boolean forward) {
        if ((forward && state < maxState) || (!forward && state > 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * If both are in the same segment with the same finished totals, this returns two values: the
     * change in current-segment seconds and in current-segment distance × 10. Otherwise it returns
     * four: this segment's seconds, finished seconds gained minus the other's partial, this
     * segment's distance × 10, and finished distance gained minus the other's partial, × 10.
     * Example: other in state 1 with pendingTime 60000 and pendingExtra 20000, this in state 2
     * with pendingTime 180000 and pendingExtra 5000, gives 5 s and (120000 - 20000) / 1000 = 100
     * s.
     */
    public final float[] getDiff(StepTracker other) {
        float[] diff;
        if (this.state == other.state && this.pendingTime == other.pendingTime && this.distance == other.distance) {
            diff = new float[]
                    {
                            (this.pendingExtra - other.pendingExtra) / 1000.0F,
                            (this.pendingDistance - other.pendingDistance) * 10.0F
                    };
        } else {
            diff = new float[]
                    {
                            this.pendingExtra / 1000.0F,
                            ((this.pendingTime - other.pendingTime) - other.pendingExtra) / 1000.0F,
                            this.pendingDistance * 10.0F,
                            (this.distance - other.distance - other.pendingDistance) * 10.0F
                    };
        }

        return diff;
    }

    /**
     * Moves state forward to the segment that contains the elapsed time. The skipped time goes to
     * pendingTime and to distance at the speed of the segment it started in.
     */
    @Override
    public final int updateState(long now) {
        this.lastTime = now;
        long currentOffset = this.getEffectiveTime();
        long paused = this.pausedTime;
        long elapsed = currentOffset - this.startTime - paused;

        // Example: with lengths 60, 120 and 60 s, state 0 and 200000 ms elapsed, the loop skips
        // 60000 and 120000 ms and stops at index 2 with 20000 ms carried over.
        int idx = this.state;
        long accumulated = 0L;

        // skip every segment that has already run out completely
        while (idx < this.maxState) {
            int length = this.segmentLengths.get(idx) * 1000;
            if (elapsed < accumulated + length) {
                break;
            }

            ++idx;
            accumulated += length;
        }

        float pendingDist;
        float carryover;
        if (idx < this.maxState) {
            carryover = (float) (elapsed - accumulated);
            pendingDist = WorkoutRecord.WorkoutItem.speedForType(this.getSegmentValue(idx, false)) * carryover;
        } else if (!this.loop) {
            pendingDist = 0.0F;
            carryover = pendingDist;
        } else {
            carryover = (float) (elapsed - accumulated);
            pendingDist = WorkoutRecord.WorkoutItem.speedForType(this.getSegmentValue(idx, true)) * carryover;
        }

        this.pendingDistance = pendingDist;
        this.pendingExtra = carryover;
        if (this.state != idx && this.state < this.maxState) {
            this.distance += WorkoutRecord.WorkoutItem.speedForType(this.getSegmentValue(this.state, false)) * (float) accumulated;
            this.pendingTime += (float) accumulated;
        }

        // Moving startTime by the skipped time keeps later elapsed times measured from the start
        // of the new segment.
        this.startTime += accumulated;
        this.state = idx;
        if (firstStepTime == 0L && idx != 0) {
            firstStepTime = this.startTime;
        }

        if (this.state == this.maxState && !this.loop) {
            recordStartTime();
        }

        return this.state;
    }

    /**
     * Returns timers index 0, or null unless three timers exist. A positive argument resets it and
     * copies its flags into mode, which makes it the active timer.
     */
    public final SessionTracker getWalkTimer(long sessionStartEpoch) {
        SessionTracker walkTimer;
        if (this.timers.size() == 3) {
            walkTimer = (SessionTracker) this.timers.get(0);
            if (sessionStartEpoch > 0L) {
                walkTimer.resetTo(sessionStartEpoch);
                this.mode = walkTimer.getStateFlags();
            }
        } else {
            walkTimer = null;
        }

        return walkTimer;
    }

    /**
     * Same as getWalkTimer, for index 1.
     */
    public final TimedCounter getRunTimer(long timerIndex) {
        TimedCounter runTimer;
        if (this.timers.size() == 3) {
            runTimer = (TimedCounter) this.timers.get(1);
            if (timerIndex > 0L) {
                runTimer.resetTo(timerIndex);
                this.mode = runTimer.getStateFlags();
            }
        } else {
            runTimer = null;
        }

        return runTimer;
    }

    /**
     * Same as getWalkTimer, for index 2.
     */
    public final WalkTimer getRestTimer(long timerIndex) {
        WalkTimer restTimer;
        if (this.timers.size() == 3) {
            restTimer = (WalkTimer) this.timers.get(2);
            if (timerIndex > 0L) {
                restTimer.resetTo(timerIndex);
                this.mode = restTimer.getStateFlags();
            }
        } else {
            restTimer = null;
        }

        return restTimer;
    }

    /**
     * Refreshes mode after resuming so it matches the base flags.
     */
    @Override
    public final int resume() {
        int pauseResult = super.resume();
        this.mode = getStateFlags();
        return pauseResult;
    }

    /**
     * All three times must be set, so a tracker that has only been constructed is not initialized.
     */
    @Override
    public final boolean isInitialized() {
        return this.baseTime != 0L && this.timeBase > 0L && this.startTime != 0L;
    }

    public final StepTracker copy() {
        return new StepTracker(this);
    }

    public final long getStartMillis() {
        return this.timeBase;
    }

    /**
     * Layout: timeBase, the active timer's flags, its elapsed seconds, and distance × 10 (0 before
     * initialization). Without three timers the array stays 0, -1, -1, -1, which
     * loadWorkoutSession rejects as no session.
     */
    public final long[] getSnapshot() {
        long[] result = new long[]
                {
                        0L, -1L, -1L, -1L
                };
        if (this.timers != null && this.timers.size() == 3) {
            result[0] = this.timeBase;
            AbstractTimer timer;
            switch (this.mode & -4096) {
                case 8192:
                    timer = this.timers.get(2);
                    break;
                case 16384:
                    timer = this.timers.get(1);
                    break;
                case 32768:
                    timer = this.timers.get(0);
                    break;
                default:
                    timer = this;
            }

            result[1] = timer.getStateFlags();
            result[2] = timer.getElapsedSeconds();
            if (this.isInitialized()) {
                result[3] = this.getTotalValue();
            } else {
                result[3] = 0L;
            }
        }

        return result;
    }

    public final int getPauseSeconds() {
        // Seconds since the first segment change minus paused time; 0 before any change.
        return firstStepTime != 0L ? (int) (this.getEffectiveTime() - firstStepTime - this.pausedTime) / 1000 : 0;
    }

    /**
     * Truncates; for example, 3.57 becomes 35.
     */
    public final long getTotalValue() {
        return (long) ((float) (this.distance + this.pendingDistance) * 10.0F);
    }

    public final int getRemainingSeconds() {
        // Remaining time of the current segment. For example, a 120 s segment that is 45000 ms in
        // leaves 75000 ms, so 75 is returned; after the last segment the result is 0.
        long current = this.state == this.maxState ? 0L : this.segmentLengths.get(this.state) * 1000 - this.getElapsedTime();
        return (int) ((float) current * 0.001F);
    }

    public final int getRemainingSteps() {
        int elapsedSeconds = this.getElapsedSeconds();
        // Seconds left in the whole workout: the total minus the current segment's start minus its
        // elapsed seconds. For example, 30 s into the second of segments 60, 120 and 60 gives 240
        // - 60 - 30 = 150.
        return this.state == this.maxState ? 0 : this.totalLength - elapsedSeconds - this.segmentStarts.get(this.state);
    }

    public final int getElapsedSeconds2() {
        // Counts from baseTime rather than from the segment start.
        return (int) (getEffectiveTime() - baseTime - pausedTime) / 1000;
    }

    public final void syncTimers() {
        // Does nothing until setTimers has built the three timers.
        if (this.timers.size() == 3) {
            for (AbstractTimer timer : this.timers) {
                timer.setTimeBase(this.timeBase);
            }
        }
    }
}
