package unnamed;

import java.lang.reflect.Field;

/**
 * Each Robolectric test gets a new application, but the app's singletons live on in the shared
 * sandbox; this drops the ones the trial, billing and ad tests read, as a new process would.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void start() {
        clear(TrialState.class, "instance");
        clear(WalkPlanPrefs.class, "instance");
        clear(VideoAdManager2.class, "instance");
        DebugConfig.debugEnabled = false;
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
