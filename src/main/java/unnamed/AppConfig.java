/*
 * One eagerly created instance whose public fields are read and written directly; voice starts
 * enabled, and the voice debug and debug switches start off.
 */
package unnamed;

/**
 * The app's run-time settings: the voice button of a workout shows only while voice is enabled
 * and its debug switch is on.
 */
public final class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();
    public boolean ttsEnabled = true;
    public boolean ttsDebug;
    /** Debug switch: debug toasts and notifications, tips in order. */
    public boolean enabled;

    public static AppConfig getInstance() {
        return INSTANCE;
    }
}
