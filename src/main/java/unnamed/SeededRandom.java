package unnamed;

import java.util.Random;

/**
 * Random number generator with a fixed seed, so it yields the same sequence on every run.
 */
public final class SeededRandom {

    public Random random;

    public SeededRandom() {
        // The fixed seed gives the same sequence on every run of the process.
        long DEFAULT_SEED = 100L;
        random = new Random(DEFAULT_SEED);
    }

    private static SeededRandom instance;

    /**
     * Synchronized so concurrent first calls still share one instance.
     */
    public static synchronized SeededRandom getInstance() {
        if (instance == null) {
            instance = new SeededRandom();
        }
        return instance;
    }

    public final int nextIndex(int max) {
        if (max == 0) {
            return 0;
        } else {
            // Each call consumes two values, discarding the first. A max of 0 returns 0 without
            // consuming any.
            random.nextInt();
            return Math.abs(random.nextInt()) % max;
        }
    }

}
