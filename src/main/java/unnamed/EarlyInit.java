/*
 * Holds one mutable static int, starting at 1, that any code can read or change.
 */
package unnamed;

/**
 * Read once at start-up so that this class is initialised before the rest of the app's set-up.
 */
public final class EarlyInit {
    public static int flag = 1;
}
