/*
 * A 4-second timer with state 0 while running and 1 when finished. updateState records the current
 * time, and once elapsed reaches 4000 ms it finishes and sets endTime to the instant that
 * happened.
 */
package unnamed;

public final class WalkTimer extends AbstractTimer {
    public WalkTimer() {
        super(1);
    }

    @Override
    public final int updateState(long now) {
        lastTime = now;
        long elapsed = getElapsedTime();
        if (state == 0 && elapsed >= 4000) {
            state = 1;
            // startTime 1000 with 500 ms paused sets endTime 5500, the moment 4000 ms of running
            // time had passed.
            endTime = startTime + pausedTime + 4000;
        } else if (state != 1) {
            state = 0;
        }
        return state;
    }

    @Override
    protected final int getFlagMask() {
        return 8192;
    }

    public final void alignToSecond() {
        if (isPaused()) {
            // Adds 1000 minus the millisecond remainder of elapsed to the paused span (700 for
            // 2300), then resumes.
            int fraction = (int) (1000 - getElapsedTime() % 1000);
            pausedTime += fraction;
            resume();
        }
    }

    public final long getRemainingTime() {
        if (state != maxState) {
            // Counts down from 4000 ms and gives 0 once finished.
            return 4000 - getElapsedTime();
        }
        return 0;
    }

    public final WalkTimer duplicate() {
        WalkTimer t = new WalkTimer();
        t.copyFrom(this);
        // copyFrom clears copy, so the flag is set afterwards to mark the duplicate.
        t.copy = true;
        return t;
    }
}
