/*
 * Chooses and applies the app's display language and builds locale-dependent text. A language
 * index saved in the preferences from StepUtils.getPrefs selects one of 18 locales in applyLocale,
 * which caches it in a weak reference and writes it into the context's resource configuration.
 * When no valid index is saved, the index is derived from the resources' current locale instead.
 * Positions in SUPPORTED_LANGUAGES, getLanguageNames and the switch in applyLocale line up, so all
 * three must change together. The other helpers pick date patterns by language code and singular
 * or plural string resources by count.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;

import evveto.runningapp.runningtracker.R;

public final class LocaleUtils {
    /**
     * Weakly held last locale; cacheLocale falls back to Locale.getDefault() whenever the referent
     * has been cleared, so callers never get null.
     */
    private static WeakReference<Locale> cachedLocale;

    /**
     * Entry i is the code for saved index i, e.g. index 7 is pt_BR, matching new Locale("pt",
     * "BR") in applyLocale case 7; underscored entries carry language and country.
     */
    public static final String[] SUPPORTED_LANGUAGES = {
        "en", "de", "es", "fr", "it", "ja", "ko", "pt_BR",
        "ru", "zh_CN", "zh_TW", "hi", "in", "uk", "ar",
        "my", "es_MX", "ur"
    };

    /**
     * The plural resource is used only when miles is strictly above 1, so 1, 0.5, 0 and negative
     * values all get the unit_miles string.
     */
    public static String formatMiles(Context context, float miles) {
        return context.getString(miles > 1
            ? R.string.miles
            : R.string.unit_miles
        );
    }

    /**
     * Returns a date format with day, month and year for the language of the given locale.
     */
    public static SimpleDateFormat createDateFormat(Locale locale) {
        // The ifs below are checked in turn; the codes are distinct, so at most one matches, and
        // any unlisted language keeps the default set on the next line. Month names come from the
        // locale passed to SimpleDateFormat, e.g. "sv" gives "d MMM yyyy" with Swedish month
        // abbreviations.
        String lc = locale.getLanguage();
        String format = "MMM d, yyyy";
        if (lc.equals("en"))
            format = "MMM d, yyyy";
        if (lc.equals("fr"))
            format = "d MMM yyyy";
        if (lc.equals("it"))
            format = "d MMM yyyy";
        if (lc.equals("de"))
            format = "d. MMM yyyy";
        if (lc.equals("es"))
            format = "d MMM yyyy";
        if (lc.equals("ko"))
            format = "yyyy년 M월 d일";
        if (lc.equals("ja"))
            format = "yyyy年M月d日";
        if (lc.equals("th"))
            format = "d MMM yyyy";
        if (lc.equals("zh"))
            format = "yyyy年M月d日";
        if (lc.equals("ar"))
            format = "d MMM، yyyy";
        if (lc.equals("ru")) {
            format = "d MMM yyyy 'г.'";
        }
        // Locale.getLanguage() reports Indonesian as "in" and Hebrew as "iw", so those codes are
        // tested rather than "id" and "he".
        if (lc.equals("in"))
            format = "d MMM yyyy";
        if (lc.equals("tr"))
            format = "dd MMM yyyy";
        if (lc.equals("pt")) {
            // Portugal gets a numeric date, other Portuguese locales the long form
            String country = locale.getCountry() + "";
            if (country.equals("PT"))
                format = "d/MM/yyyy";
            else
                format = "d 'de' MMM 'de' yyyy";
        }
        if (lc.equals("el"))
            format = "d MMM yyyy";
        if (lc.equals("sr")) {
            format = "d. MMM yyyy.";
        }
        if (lc.equals("bg")) {
            format = "d.MM.yyyy 'г.'";
        }
        if (lc.equals("uk"))
            format = "d MMM yyyy";
        if (lc.equals("fa"))
            format = "d MMM yyyy";
        if (lc.equals("nl"))
            format = "d MMM yyyy";
        if (lc.equals("pl"))
            format = "d.MM.yyyy";
        if (lc.equals("sk"))
            format = "d. M. yyyy";
        if (lc.equals("da"))
            format = "d. MMM yyyy";
        if (lc.equals("hu")) {
            format = "yyyy. MMM d.";
        }
        if (lc.equals("ro")) {
            format = "d MMM yyyy";
        }
        if (lc.equals("my")) {
            format = "d MMM yyyy";
        }
        if (lc.equals("sq")) {
            format = "d MMM yyyy";
        }
        if (lc.equals("vi")) {
            format = "dd MMM, yyyy";
        }
        if (lc.equals("mk")) {
            format = "d MMM yyyy 'г.'";
        }
        if (lc.equals("hr")) {
            format = "d. MMM yyyy.";
        }
        if (lc.equals("hi")) {
            format = "d MMM yyyy";
        }
        if (lc.equals("iw"))
            format = "d MMM yyyy";
        if (lc.equals("ur"))
            format = "d MMM، yyyy";
        if (lc.equals("sv"))
            format = "d MMM yyyy";
        if (lc.equals("cs"))
            format = "d. M. yyyy";
        if (lc.equals("nb"))
            format = "d. MMM yyyy";
        if (lc.equals("fi"))
            format = "d. MMM yyyy";
        return new SimpleDateFormat(format, locale);
    }

    public static void applyLocale(Context context) {
        Locale locale;
        // The saved index is -1 when nothing was saved; that and any value outside 0..17 reach the
        // default branch and use Locale.getDefault().
        switch (getSavedLanguage(context)) {
            case 0:
                locale = Locale.ENGLISH;
                break;
            case 1:
                // Unlike most cases this carries a country, de_DE.
                locale = Locale.GERMANY;
                break;
            case 2:
                locale = new Locale("es");
                break;
            case 3:
                locale = new Locale("fr");
                break;
            case 4:
                locale = new Locale("it");
                break;
            case 5:
                locale = new Locale("ja");
                break;
            case 6:
                locale = new Locale("ko");
                break;
            case 7:
                locale = new Locale("pt", "BR");
                break;
            case 8:
                locale = new Locale("ru");
                break;
            case 9:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 10:
                locale = Locale.TAIWAN;
                break;
            case 11:
                locale = new Locale("hi");
                break;
            case 12:
                locale = new Locale("in");
                break;
            case 13:
                locale = new Locale("uk");
                break;
            case 14:
                locale = new Locale("ar");
                break;
            case 15:
                locale = new Locale("my");
                break;
            case 16:
                locale = new Locale("es", "MX");
                break;
            case 17:
                locale = new Locale("ur");
                break;
            default:
                locale = Locale.getDefault();
                break;
        }
        // Cached before the configuration is touched, so a later getCurrentLocale(null) returns
        // this locale.
        cacheLocale(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // Before API 17 only the public locale field exists; setLocale is used from then on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            config.locale = locale;
        else {
            config.setLocale(locale);
        }
        // Font scale is reset to 1 on every call, overriding any larger or smaller scale in the
        // configuration.
        config.fontScale = 1.0f;
        // A ClassCastException is printed and swallowed, so the cache keeps the new locale even
        // when the resource update fails.
        try {
            resources.updateConfiguration(config, null);
        } catch (java.lang.ClassCastException cce) {
            cce.printStackTrace();
        }
    }

    /**
     * Stores the index and raises key_language_changed; commit writes synchronously, but nothing
     * here changes the resources, which happens only when applyLocale runs.
     */
    public static void saveLanguage(Context context, int language) {
        StepUtils.getPrefs(context).edit()
            .putInt("language", language)
            .putBoolean("key_language_changed", true)
            .commit();
    }

    /**
     * Same rule as formatMiles: 1 and 0 both give the singular step string.
     */
    public static String formatSteps(Context context, int steps) {
        return context.getString(steps > 1
            ? R.string.steps
            : R.string.step
        );
    }

    /**
     * A count of 1 or 0 gives the singular workout string.
     */
    public static String formatWorkouts(Context context, int count) {
        return context.getString(count > 1
            ? R.string.workouts
            : R.string.workout
        );
    }

    /**
     * From API 24 the configuration holds a locale list, whose first entry is the primary locale.
     */
    public static Locale getLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return context.getResources().getConfiguration().getLocales().get(0);
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Returns the locale of the context's resources, or the cached or default
     * locale when there is no context.
     */
    public static Locale getCurrentLocale(Context context) {
        Locale selected = null;
        // With a null context selected stays null, so cacheLocale returns the cached locale or, if
        // cleared, the default.
        if (context != null)
            selected = getLocale(context);
        return cacheLocale(selected);
    }

    public static int getSavedLanguage(Context context) {
        // -1 marks that no language has ever been saved.
        return StepUtils.getPrefs(context).getInt("language", -1);
    }

    /**
     * Returns a date format with day and month for the language of the given locale.
     */
    public static SimpleDateFormat createShortDateFormat(Locale locale) {
        String lc = locale.getLanguage();
        // Same chain as createDateFormat without the year; unlisted languages fall back to "MMM
        // d".
        String format = "MMM d";
        if (lc.equals("en"))
            format = "MMM d";
        if (lc.equals("fr"))
            format = "d MMM";
        if (lc.equals("it"))
            format = "d MMM";
        if (lc.equals("de"))
            format = "d. MMM";
        if (lc.equals("es"))
            format = "d MMM";
        if (lc.equals("ko"))
            format = "M월 d일";
        if (lc.equals("ja"))
            format = "M月d日";
        if (lc.equals("th"))
            format = "d MMM";
        if (lc.equals("zh"))
            format = "M月d日";
        if (lc.equals("ar"))
            format = "d MMM";
        if (lc.equals("ru"))
            format = "d MMM";
        if (lc.equals("in"))
            format = "d MMM";
        if (lc.equals("tr"))
            format = "d MMM";
        if (lc.equals("pt")) {
            String country = locale.getCountry() + "";
            if (country.equals("PT"))
                format = "d/MM";
            else
                format = "d 'de' MMM";
        }
        if (lc.equals("el"))
            format = "d MMM";
        if (lc.equals("sr")) {
            format = "d. MMM";
        }
        if (lc.equals("bg")) {
            format = "d.MM";
        }
        if (lc.equals("uk"))
            format = "d MMM";
        if (lc.equals("fa"))
            format = "d MMM";
        if (lc.equals("nl"))
            format = "d MMM";
        if (lc.equals("pl"))
            format = "d.MM";
        if (lc.equals("sk"))
            format = "d. M";
        if (lc.equals("da"))
            format = "d. MMM";
        if (lc.equals("hu"))
            format = "MMM d.";
        if (lc.equals("ro"))
            format = "d MMM";
        if (lc.equals("my"))
            format = "d MMM";
        if (lc.equals("sq"))
            format = "d MMM";
        if (lc.equals("vi"))
            format = "d MMM";
        if (lc.equals("mk"))
            format = "d MMM";
        if (lc.equals("hr"))
            format = "d. MMM";
        if (lc.equals("hi"))
            format = "d MMM";
        if (lc.equals("iw"))
            format = "d MMM";
        if (lc.equals("ur"))
            format = "d MMM";
        if (lc.equals("sv"))
            format = "d MMM";
        if (lc.equals("cs"))
            format = "d. M.";
        if (lc.equals("nb"))
            format = "d. MMM";
        if (lc.equals("fi"))
            format = "d. MMM";
        return new SimpleDateFormat(format, locale);
    }

    /**
     * Maps the locale of the context's resources to an index into
     * {@link #SUPPORTED_LANGUAGES}, 0 when it is not supported.
     */
    public static int getLanguageIndex(Context context) {
        Locale locale = getLocale(context);
        // Lowercased so the country tests use "mx", "br", "cn" and "tw". For example es_MX gives
        // 16 and es_ES gives 2, while zh with any other country or none falls through to the final
        // return 0, English.
        String country = locale.getCountry().toLowerCase();
        String lc = locale.getLanguage().toLowerCase();
        if ("en".equals(lc)) {
            return 0;
        } else if ("de".equals(lc)) {
            return 1;
        } else if ("es".equals(lc)) {
            if (country.equals("mx"))
                return 16;
            return 2;
        } else if ("fr".equals(lc)) {
            return 3;
        } else if ("it".equals(lc)) {
            return 4;
        } else if ("ja".equals(lc)) {
            return 5;
        } else if ("ko".equals(lc)) {
            return 6;
        } else if ("pt".equals(lc)) {
            if (country.equals("br"))
                return 7;
            return 7;
        } else if ("ru".equals(lc)) {
            return 8;
        } else if ("zh".equals(lc)) {
            if (country.equals("cn"))
                return 9;
            if (country.equals("tw"))
                return 10;
        } else if ("hi".equals(lc)) {
            return 11;
        } else if ("in".equals(lc)) {
            return 12;
        } else if ("uk".equals(lc)) {
            return 13;
        } else if ("ar".equals(lc)) {
            return 14;
        } else if ("my".equals(lc)) {
            return 15;
        } else if ("ur".equals(lc)) {
            return 17;
        }
        return 0;
    }

    public static String getLanguageCode(Context context) {
        // A saved index in 0..17 wins; otherwise the index is detected from the resources' locale,
        // e.g. a saved 16 gives "es_MX".
        int index = getSavedOrDetectedIndex(context);
        if (index < 0 || index >= SUPPORTED_LANGUAGES.length)
            return SUPPORTED_LANGUAGES[0];
        return SUPPORTED_LANGUAGES[index];
    }

    public static String[] getLanguageNames() {
        // Eighteen entries, one per index of SUPPORTED_LANGUAGES, each name written in its own
        // language so it reads correctly whatever locale is active.
        String[] names = new String[18];
        names[0] = "English";
        names[1] = "Deutsch";
        names[2] = "Español";
        names[3] = "Français";
        names[4] = "Italiano";
        names[5] = "日本語";
        names[6] = "한국어";
        names[7] = "Português (Brasil)";
        names[8] = "Русский";
        names[9] = "简体中文";
        names[10] = "繁體中文";
        names[11] = "हिंदी";
        names[12] = "Indonesia";
        names[13] = "Український";
        names[14] = "العربية";
        names[15] = "မြန်မာ";
        names[16] = "Español (México)";
        names[17] = "اردو";
        return names;
    }

    public static String getLanguageName(Context context) {
        // Uses the same saved-or-detected index as getLanguageCode, so name and code always refer
        // to the same language.
        int index = getSavedOrDetectedIndex(context);
        String[] names = getLanguageNames();
        if (index < 0 || index >= names.length)
            return names[0];
        return names[index];
    }

    private static Locale cacheLocale(Locale locale) {
        Locale cachedLocale_ = cachedLocale != null ? cachedLocale.get() : null;
        // Compared by reference: an equal but distinct Locale object still replaces the cached
        // one, while a null argument leaves the cache untouched, so a cached X is returned for
        // null.
        if (cachedLocale_ != locale) {
            if (locale != null) {
                cachedLocale_ = locale;
                cachedLocale = new WeakReference<Locale>(cachedLocale_);
            }
        }
        // Reached when the reference was cleared or never set and the argument was null; the
        // default locale is then cached and returned.
        if (cachedLocale_ == null) {
            cachedLocale_ = Locale.getDefault();
            cachedLocale = new WeakReference<Locale>(cachedLocale_);
        }
        return cachedLocale_;
    }

    private static int getSavedOrDetectedIndex(Context context) {
        int index = getSavedLanguage(context);
        // Only indexes inside the array are trusted; -1 or a stale larger value falls back to
        // detection.
        if (index < SUPPORTED_LANGUAGES.length && index >= 0) return index;
        return getLanguageIndex(context);
    }
}
