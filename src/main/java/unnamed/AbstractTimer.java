/*
 * A pausable timer that measures time in milliseconds, with an integer state that subclasses
 * advance up to maxState. Elapsed time is the effective instant minus startTime minus the total
 * paused span. The effective instant is endTime if set, else the pause instant, else the last time
 * passed to updateState. pause stamps resumeTime with SystemClock.elapsedRealtime, and resume adds
 * the paused span to pausedTime and then calls the subclass's updateState. restoreState and
 * resetTo set the fields up again, and copyFrom copies every timing field but clears copy.
 */
package unnamed;

import android.os.SystemClock;

public abstract class AbstractTimer {
    public final int maxState;
    protected int state = 0;
    protected long timeBase = 0;
    protected long resumeTime = 0;
    protected long lastTime = 0;
    protected long pausedTime = 0;
    protected long startTime = 0;
    protected long endTime = 0;
    protected boolean copy = false;

    protected abstract int getFlagMask();

    protected AbstractTimer(int maxState) {
        this.maxState = maxState;
    }

    public final int getState() {
        return state;
    }

    /**
     * State is clamped below maxState, and startTime is set so elapsed equals seconds: seconds 3
     * at now 10000 gives startTime 7000, so elapsed is 3000. resumeTime = now leaves the timer
     * paused until resume is called.
     */
    public final void restoreState(int newState, long seconds, long now) {
        if (newState >= maxState) {
            newState = maxState - 1;
        }
        state = newState;
        startTime = now - seconds * 1000;
        pausedTime = 0;
        resumeTime = now;
    }

    /**
     * Restarts at state 0 from now; clearing endTime makes elapsed follow the pause instant or
     * lastTime again.
     */
    public void resetTo(long now) {
        state = 0;
        startTime = now;
        pausedTime = 0;
        resumeTime = 0;
        endTime = 0;
        resumeTime = 0;
    }

    public final void copyFrom(AbstractTimer other) {
        this.timeBase = other.timeBase;
        this.state = other.state;
        this.startTime = other.startTime;
        this.pausedTime = other.pausedTime;
        this.resumeTime = other.resumeTime;
        this.endTime = other.endTime;
        this.lastTime = other.lastTime;
        this.copy = false;
    }

    /**
     * A fixed endTime wins once set; while paused the pause instant is used, so elapsed stops
     * growing; otherwise lastTime from updateState is used.
     */
    protected final long getEffectiveTime() {
        long t = this.endTime;
        if (t == 0) {
            t = this.resumeTime;
            if (t == 0) {
                t = this.lastTime;
            }
        }
        return t;
    }

    public final void setTimeBase(long base) {
        this.timeBase = base;
    }

    /**
     * Gives 0 once finished. Otherwise, for example, startTime 1000, lastTime 6000 and pausedTime
     * 2000 give 3000.
     */
    public long getElapsedTime() {
        if (state == maxState) {
            return 0;
        }
        return getEffectiveTime() - startTime - pausedTime;
    }

    public int getElapsedSeconds() {
        // The float multiply and int cast truncate toward zero, so 2999 ms gives 2.
        return (int) (getElapsedTime() * 0.001f);
    }

    public final int getStateFlags() {
        // The state number is combined by bitwise OR with the subclass's constant mask.
        return state | getFlagMask();
    }

    // resumeTime holds the moment of the pause; 0 while the timer runs.
    public final int pause() {
        // A second pause keeps the first pause instant, so the whole paused span is counted once
        // on resume.
        if (resumeTime == 0) {
            resumeTime = SystemClock.elapsedRealtime();
        }
        return state;
    }

    public int resume() {
        // Resuming a timer that is not paused changes nothing.
        if (resumeTime > 0) {
            long now = SystemClock.elapsedRealtime();
            // Adds the paused span, so a timer paused at 10000 and resumed at 12500 adds 2500.
            pausedTime += now - resumeTime;
            resumeTime = 0;
            // Lets the subclass re-evaluate its state now that the paused span is left out of
            // elapsed time.
            updateState(now);
        }
        return state;
    }

    public abstract int updateState(long now);

    public final boolean isPaused() {
        return resumeTime != 0;
    }

    public final boolean isFinished() {
        return state == maxState;
    }

    public final boolean hasEndTime() {
        return endTime != 0;
    }

    public boolean isInitialized() {
        // Needs both a positive base from setTimeBase and a nonzero startTime.
        return timeBase > 0 && startTime != 0;
    }

    public final boolean isCopy() {
        return copy;
    }
}
