/*
 * Mutable data holder for one segment: a duration, a step interval, hint and name text, and lists
 * of tips, voice cues and weights.
 */
package unnamed;

import java.util.ArrayList;

public final class RouteSegment
{
	public int durationSec;
	public int stepInterval;
	public String hint;
	public String name;
	public ArrayList<String> tips;
	public ArrayList<String> voiceCues;
	public ArrayList<Integer> weights;
	public int[] cumulativeWeights = null;
	int totalWeight = 0;
}
