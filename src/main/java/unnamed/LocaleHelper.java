/*
 * appLocale is process-wide static state, so one setLocale call changes the fallback for every
 * later lookup.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The voice's locale: the stored voice language ("en" or "en-US") when one is chosen, else the
 * locale the app set, else the context's own locale.
 */
final class LocaleHelper {
    private static Locale appLocale;

    public static void setLocale(Context context, Locale locale) {
        appLocale = locale;
    }

    public static Locale getLocale(Context context, String language) {
        if (!TextUtils.isEmpty(language)) {
            // Only the first two parts are used, so "en-US-x" gives language en and country US.
            String[] parts = language.split("-");
            return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }
        if (appLocale != null) {
            return appLocale;
        }
        return context.getResources().getConfiguration().locale;
    }
}
