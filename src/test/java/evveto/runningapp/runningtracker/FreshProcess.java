/*
 * Clears static state by reflection. For each listed class it nulls every static, non-final field
 * typed as a WeakReference, a List or the class itself. It then resets three more switches by
 * name.
 */
package evveto.runningapp.runningtracker;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Robolectric gives every test a new application but keeps the classes loaded, so the app's
 * once-a-process caches (preferences held by WeakReference, cached workout and day lists, the device-check,
 * trial, walk-plan, video-ad and voice singletons, the debug switch, the file provider's roots, which name the last test's
 * folders) would carry the last test's data. This drops them, as a new process would.
 */
public final class FreshProcess {

    private static final String[] CACHING_CLASSES = {
            "unnamed.StepUtils", "unnamed.WorkOutUtils", "unnamed.WorkoutRepository", "unnamed.DateHelper",
            "evveto.runningapp.runningtracker.service.CounterService", "unnamed.ExcludedDeviceChecker",
            "unnamed.TrialState", "unnamed.WalkPlanPrefs", "unnamed.VideoAdManager2", "unnamed.TtsHelper",
            "unnamed.StepDataStore",
    };

    private FreshProcess() {
    }

    public static void reset() {
        try {
            for (String name : CACHING_CLASSES) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Final fields cannot be set, and the type filter also spares primitives such
                    // as WorkoutRepository.cachedLevel. With cachedWorkouts null, the next
                    // getWorkouts queries anyway.
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                            && (WeakReference.class.isAssignableFrom(field.getType()) || List.class.isAssignableFrom(field.getType())
                            || field.getType().getName().equals(name))) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing class or field fails the test at once instead of leaving stale
            // state.
            throw new AssertionError(e);
        }
        unnamed.DebugConfig.debugEnabled = false;
        org.robolectric.util.ReflectionHelpers.setStaticField(org.robolectric.util.ReflectionHelpers.loadClass(
                FreshProcess.class.getClassLoader(), "unnamed.VoiceSettings"), "ready", false);
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }
}
