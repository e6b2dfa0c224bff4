package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Timer over a route of segments. Odd states are the segments themselves and even states lie
 * between them. State maxState means outside the route.
 */
public final class SessionTracker extends AbstractTimer
{
	private long totalDuration = 0;
	public int[] boundaries = null;
	public ArrayList<RouteSegment> segments;
	public int secondsLeft = 0;
	public float fraction = 0.0f;
	public int msToNextSecond = 0;
	public long elapsedInSegment = 0;
	public String currentHint = "";
	public String currentCue = "";
	public SessionTracker(ArrayList<RouteSegment> segments)
	{
		super(segments.size() * 2);
		this.segments = segments;
		this.boundaries = new int[maxState + 1];
		this.boundaries[0] = 0;

		// The loop reads segment i/2, so maxState must not exceed twice the segment count. Only
		// state 0 gets a 15 s lead-in, and later even states have zero length. Durations 30 and 60
		// give boundaries 0, 15000, 45000, 45000, 105000.
		int limit = 0;
		for (int i = 0; i < maxState; i += 2)
		{
			int itemFactor = segments.get(i / 2).durationSec;
			if (i == 0)
			{
				limit += 15000;
			}
			boundaries[i + 1] = limit;
			limit += itemFactor * 1000;
			boundaries[i + 2] = limit;
		}
		totalDuration = limit;
	}

	protected final int getFlagMask()
	{
		return (1 << 15);
	}

	public final long getElapsedTime()
	{
		return getEffectiveTime() - startTime - pausedTime;
	}

	public final boolean isInitialized()
	{
		return timeBase > 0 && startTime != 0;
	}

	public final int updateState(long time)
	{
		lastTime = time;
		long elapsedTime = getEffectiveTime() - startTime - pausedTime;
		long remainedTime = totalDuration - elapsedTime;
		state = maxState;
		// The descending scan lets the lowest matching state win. Elapsed time below 0, or at or
		// after the last boundary, leaves maxState.
		for (int i = maxState - 1; i >= 0; i--)
		{
			long reachTime = boundaries[i];
			if (elapsedTime >= reachTime && elapsedTime < boundaries[i + 1])
			{
				state = i;
			}
		}
		if (segments != null)
		{
			if (segments.size() > state / 2)
			{
				RouteSegment segment = segments.get(state / 2);
				this.currentHint = segment.hint;
				elapsedInSegment = elapsedTime - boundaries[state];
				int value = (int) elapsedInSegment;
				// For example, 2300 ms into the segment gives 700.
				this.msToNextSecond = 1000 - value % 1000;
				if (segment.cumulativeWeights == null)
				{
					if (segment.weights != null && segment.voiceCues != null
							&& segment.weights.size() == segment.voiceCues.size())
					{
						int runningSum = 0;
						int weightsSize = segment.weights.size();
						segment.cumulativeWeights = new int[weightsSize];
						for (int i = 0; i < weightsSize; i++)
						{
							runningSum += segment.weights.get(i);
							segment.cumulativeWeights[i] = runningSum;
						}
						segment.totalWeight = runningSum;
					}
					else
					{
						segment.cumulativeWeights = new int[0];
						segment.totalWeight = 0;
					}
				}
				// low 8 bits: cue index, remaining bits: ms until the next cue
				int segSpecified = 256000;
				// Weights [500,1500] give cumulative [500,2000]. At 2300 ms the position is 300,
				// which picks cue 0 with 200 ms to its end.
				if (segment.totalWeight != 0)
				{
					int weightedIndex = value % segment.totalWeight;
					if (segment.cumulativeWeights.length != 0 )
					{
						for (int i = 0; i < segment.cumulativeWeights.length; i++)
						{
							int accumulated = segment.cumulativeWeights[i];
							if (weightedIndex < accumulated)
							{
								segSpecified = ((accumulated - weightedIndex) << 8) + i;
								break;
							}
						}
					}
				}
				else
				{
					int countOfVoiceCues = segment.voiceCues.size();
					if (countOfVoiceCues != 0 && segment.stepInterval != 0)
					{
						// Cues rotate once per stepInterval. With 4000 ms and 9000 ms elapsed, the
						// index is 2 with 3000 ms to the next step, and the index is then wrapped
						// by the cue count.
						int index = value / segment.stepInterval;
						int nextStepTime = segment.stepInterval * (index + 1) - value;
						index %= countOfVoiceCues;
						segSpecified = (nextStepTime << 8) + index;
					}
				}
				// The default 256000 decodes to cue 0 after 1000 ms, which never lowers
				// msToNextSecond. Only indexes 0..255 survive the packing.
				int cueIndex = segSpecified & 0xff;
				int nextCueTimeMs = segSpecified >> 8;
				if (nextCueTimeMs < this.msToNextSecond)
				{
					this.msToNextSecond = nextCueTimeMs;
				}
				this.currentCue = segment.voiceCues.size() > cueIndex && cueIndex >= 0 ? segment.voiceCues.get(cueIndex)
						: "";
			}
		}
		if (state < maxState)
		{
			if (state % 2 != 0)
			{
				fraction = 0f;
				// Truncated: 44900 ms left shows 44.
				secondsLeft = (boundaries[state + 1] - (int) (elapsedTime)) / 1000;
			}
			else
			{
				// Rounded whole seconds to the boundary. x = 15 gives about 15.9993, and x = 0
				// gives 0.
				int x = (boundaries[state + 1] - (int) (elapsedTime) + 500) / 1000;
				fraction = x + x / 15.001f;
				secondsLeft = 0;
			}
		}
		else
		{
			fraction = 0f;
			secondsLeft = 0;
		}
		if (remainedTime <= 0)
		{
			// Backdates the end to the moment totalDuration was reached. lastTime 200000 with
			// -3000 remaining gives 197000.
			endTime = lastTime + remainedTime;
		}
		return state;
	}

	public final int getElapsedSeconds()
	{
		long elapsed = getElapsedTime();
		return (int) (elapsed * 0.001f);
	}

	public final void resetTo(long time)
	{
		super.resetTo(time);
		updateState(time + 1);
	}

	public final long remainingTime()
	{
		return totalDuration - getElapsedTime();
	}

	/**
	 * Moves elapsed time by shifting pausedTime. Forward goes to the current segment's start from
	 * an even state, or to the next segment's start from an odd one. Backward goes to the previous
	 * segment's start and never into the lead-in.
	 */
	public final void skipSegment(boolean forward)
	{
		if (boundaries == null)
			return;
		updateState(SystemClock.elapsedRealtime());
		long elapsedTime = getElapsedTime();
		boolean isEven = state % 2 == 0;
		int nextSegment;
		if (forward)
		{
			nextSegment = isEven ? 1 : 2;
		}
		else
		{
			nextSegment = -2;
		}
		// index of the boundary to jump to
		int adjustResult = (state / 2) * 2 + nextSegment;

		long offset;
		if (adjustResult < boundaries.length)
		{
			offset = boundaries[adjustResult <= 0 ? 1 : adjustResult] - elapsedTime;
		}
		else
		{
			offset = boundaries[boundaries.length - 1] - elapsedTime;
			if (offset < 0)
			{
				offset = 0;
			}
		}
		long totalElapsed = getElapsedTime();
		long remainingTime = remainingTime();
		// Clamps the offset so elapsed time stays within 0..totalDuration.
		if (totalElapsed + offset < 0)
		{
			offset = -totalElapsed;
		}
		if (remainingTime - offset < 0)
		{
			offset = remainingTime;
		}
		pausedTime -= offset;
		updateState(SystemClock.elapsedRealtime());
	}

	public final String pickTip()
	{
		String temp = "";
		if (segments != null)
		{
			if (segments.size() > state / 2)
			{
				ArrayList<String> tips = segments.get(state / 2).tips;
				if (tips != null)
				{
					int count = tips.size();
					if (count > 0)
					{
						// Returns an empty string when the state has no segment or the segment has
						// no tips.
						temp = tips.get(SeededRandom.getInstance().nextIndex(count));
					}
				}
			}
		}
		return temp;
	}

	public final boolean isInLaterSegment()
	{
		// Also true in the state maxState.
		return state / 2 > 0;
	}

	public final void copyFrom(SessionTracker tracker)
	{
		super.copyFrom(tracker);
		this.fraction = tracker.fraction;
		this.secondsLeft = tracker.secondsLeft;
		this.msToNextSecond = tracker.msToNextSecond;
		this.currentHint = tracker.currentHint;
		this.currentCue = tracker.currentCue;
		this.elapsedInSegment = tracker.elapsedInSegment;
	}

	public final SessionTracker duplicate()
	{
		// The new tracker shares the same segments list, and with it the cached cue weights.
		SessionTracker result = new SessionTracker(this.segments);
		result.copyFrom(this);
		result.copy = true;
		return result;
	}
}
