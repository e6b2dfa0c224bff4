package unnamed;

import android.os.SystemClock;

/**
 * A counter that reaches its top state after 60 seconds of elapsed time, or by being advanced to
 * it.
 */
public final class TimedCounter extends AbstractTimer {

	public TimedCounter() {
		super(1);
	}
	
	@Override
	public final int updateState(long time) {
		
		lastTime = time;
		// 只有从未达到过最后状态，才允许重置
		long interval = getElapsedTime();
		// Reaching the top state fixes endTime 60 s after the start plus paused time; below that
		// threshold a counter not yet at the top is reset to 0.
		if(state < maxState && interval >= 60 * 1000) {
			state = maxState;
			endTime = startTime + pausedTime + 60 * 1000;
		}else if(state != maxState){
			state = 0;
		}
		return state;
	}

	@Override
	protected final int getFlagMask() {
		return 16384;
	}

	public final TimedCounter copy() {
		
		TimedCounter counter = new TimedCounter();
		counter.copyFrom(this);
		counter.copy = true;
		return counter;
	}

	public final int advance() {
		lastTime = SystemClock.elapsedRealtime();
		if (state < maxState) {
			state ++;
			// 调整计时
			startTime = lastTime - pausedTime;
			if (state == maxState){
				endTime = startTime + pausedTime + 60 * 1000;
			}
		}
		return state;
	}
}
