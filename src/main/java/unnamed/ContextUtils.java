/*
 * Formats strings with the device's default locale, so numbers follow the user's settings.
 */
package unnamed;

import java.util.Locale;

public final class ContextUtils {
    private ContextUtils() {
    }

    /** Fills the title pattern (such as "%1$s web page") with its arguments. */
    public static String formatTitle(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }
}
