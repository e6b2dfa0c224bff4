/*
 * Returns value unchanged; key is never read, and no instance can be made.
 */
package unnamed;

/**
 * Where the code hides a string it calls this with two encoded parts. Nothing is decoded here:
 * the first part is handed back as given.
 */
public final class iu0 {
    private iu0() {
    }

    public static String C(String value, String key) {
        return value;
    }
}
