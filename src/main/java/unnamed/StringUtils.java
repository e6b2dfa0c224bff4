package unnamed;

/**
 * String helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * A StringBuilder holding start, to append to.
     */
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
