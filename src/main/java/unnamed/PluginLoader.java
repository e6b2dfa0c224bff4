/*
 * Builds a TrackerCore through reflection on its non-public nine-argument constructor, supplying a
 * module map, a fresh ConfigProvider, a main-looper Handler, a logger, the default log level and a
 * ContextInfo. Modules are flattened into the map by their runtime class, and the members of any
 * ModuleGroup are added recursively. Any Throwable during lookup or construction is printed and
 * gives null. loadMode starts at −2, which TrackerInstallTask treats as not yet read.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class PluginLoader {
    public static PluginLoader instance;
    int loadMode = -2;
    private int lastStatus = -1;
    private int pendingStatus = -1;

    static TrackerCore createTracker(Context context, TrackerModule... trackerModules) {
        try {
            Constructor<TrackerCore> constructor =
                TrackerCore.class.getDeclaredConstructor(new Class[]{Context.class, Map.class, ConfigProvider.class, Handler.class, ComponentRegistry.class, boolean.class, LogLevel.class, ContextInfo.class, Activity.class});
            constructor.setAccessible(true);

            Collection<TrackerModule> modules = Arrays.asList(trackerModules);
            Map<Class<? extends TrackerModule>, TrackerModule> moduleMap =
                    new HashMap<Class<? extends TrackerModule>, TrackerModule>(modules.size());
            registerModules(moduleMap, modules);  // Register individual modules.

            // ContextInfo gets every flattened module. The Activity argument is set only when the
            // given context is itself an Activity, otherwise null.
            return constructor.newInstance(context, moduleMap, ConfigProvider.create(), new Handler(Looper.getMainLooper()), new AndroidLogger((byte) 0), false, LogLevel.DEFAULT, new ContextInfo(context, context.getPackageName(), null,
                    moduleMap.values()), context instanceof Activity ? (Activity) context : null);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
            return null;
        }
    }

    /**
     * Keys are runtime classes, so a later module of the same class replaces an earlier one.
     * Groups are added before their members, so a member of the group's own class replaces the
     * group.
     */
    private static void registerModules(Map<Class<? extends TrackerModule>, TrackerModule> out,
                                        Collection<? extends TrackerModule> modules) {
        for (TrackerModule module : modules) {
            out.put(module.getClass(), module);
            if (module instanceof ModuleGroup) {
                registerModules(out, ((ModuleGroup) module).getModules());  // Register sub-modules.
            }
        }
    }
}
