package unnamed;

/**
 * Where the code hides a string it calls this with two encoded parts. Nothing is decoded here:
 * the first part is handed back as given.
 */
public final class Strings {
    private Strings() {
    }

    public static String pick(String value, String key) {
        return value;
    }
}
