/*
 * Keeps a rolling 10-second window of step samples and turns it into a speed through
 * CalorieCalculator. computeSpeed folds the new input into the newest sample or appends a new one.
 * It then drops stale samples and sums the timed ones, updating the shared static speed only when
 * there is enough data; otherwise it returns the previous value.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

public final class SpeedUtils {
    static LinkedList<SpeedSample> samples;
    static {
        samples = new LinkedList<>();
        speed = 0;
    }
    public static double speed;

    public static double computeSpeed(Context c, int step, int time) {

        int t = (int) (System.currentTimeMillis() / 1000);

        SpeedSample last = samples.peekLast();
        // Timestamps are in whole seconds. A gap of more than 10 seconds since the newest sample
        // clears all history and the speed before the new input is added.
        if (last != null && last.timestamp + 10 < t) {
            reset();
            last = null;
        }

        if (step != 0) {
            // Untimed steps pile into one trailing zero-cost sample. Timed input merges into such
            // a zero-cost sample when it arrives next, and within the same second it merges into
            // the newest timed sample.
            if (time == 0) {
                if (last == null || last.cost != 0) {
                    samples.add(new SpeedSample(step, 0, t));
                } else {
                    last.steps += step;
                    last.timestamp = t;
                }
            } else if (last == null || last.cost != 0 && last.timestamp != t) {
                samples.add(new SpeedSample(step, time, t));
            } else {
                last.steps += step;
                last.cost += time;
                last.times++;
                last.timestamp = t;
            }
        }

        int i = 0;
        int step_total = 0;
        int time_total = 0;
        int countTimes = 0;
        boolean meetEnd = false;
        Iterator<SpeedSample> it = samples.iterator();
        while (it.hasNext()) {
            i++;
            SpeedSample item = it.next();
            if (item.timestamp + 10 < t) {
                it.remove();
                continue;
            }

            if (meetEnd && i != 1) {
                Log.d("SpeedUtils", "meet End at count " + i);
            }

            // Only samples with a cost count toward the totals; zero-cost samples are kept but
            // ignored.
            if (item.cost != 0) {
                step_total += item.steps;
                time_total += item.cost;
                countTimes += item.times;
                continue;
            }
            meetEnd = true;
        }
        Log.d("SpeedUtils", "step " + step_total + ", cost " + time_total + " countTimes " + countTimes + " size " + i);
        // Example: five timed samples of 2 steps and 600 ms each give countTimes 5, 10 steps and
        // 3000 ms. The calculator gets (10, 3), since cost is divided by 1000 with integer
        // division, and the result is accepted. Under 3000 ms a result is kept only if it is below
        // 10.
        if (countTimes >= 5) {
            double speed2 = CalorieCalculator.getInstance(c).calculate(step_total, time_total / 1000).speed;
            if (time_total >= 3000 || speed2 < 10) {
                SpeedUtils.speed = speed2;
            }
        }
        return speed;
    }

    public static void reset() {
        samples.clear();
        speed = 0;
    }

    static final class SpeedSample {
        int cost;
        int steps;
        int times;
        int timestamp;

        public SpeedSample(int step, int time, int timestamp) {
            steps = step;
            cost = time;
            this.timestamp = timestamp;
            times = 1;
        }
    }
}
