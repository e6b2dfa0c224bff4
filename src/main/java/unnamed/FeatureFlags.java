/*
 * Static fields shared by the whole process, with no synchronisation. The boxed Booleans use null
 * for "not read yet", so callers must check for null before unboxing.
 */
package unnamed;

/**
 * Process-wide switches. The A/B values (noFreeFirst, trialDays2, getContent) are null until
 * RemoteConfig reads them from storage; the debug menu may set them for the session.
 */
public final class FeatureFlags {
    /**
     * The debug menu sets this to the opposite of RemoteConfig's value, or to a freshly read
     * value.
     */
    public static Boolean noFreeFirst;
    public static Boolean trialDays2;
    public static Boolean getContent;
    public static boolean getContentDefault;
    /** True while the A/B values above are set by hand and must not be read again. */
    public static boolean presetAbTests;
    /** Tags ad requests with the cached ad names. */
    public static boolean adTagsEnabled;
    /** Turned on by the version taps on the Me tab. */
    public static boolean debugEnabled;
    /** Debug: voice tips in order instead of at random. */
    public static boolean enabled;
}
