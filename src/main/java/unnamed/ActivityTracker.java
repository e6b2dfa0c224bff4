/*
 * Forwards the app's activity lifecycle events to listener objects. The constructor takes the
 * Application from any Context and creates a CallbackRegistrar only on API 14 (Ice Cream Sandwich)
 * or later, because the lifecycle callback API is missing before that. register() hands the
 * listener to the registrar. The registrar wraps the listener in a framework callback that relays
 * five of the seven events, registers that callback with the Application, and records it in a set.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public final class ActivityTracker {
    /**
     * Left null below API 14, which makes register() return false.
     */
    public CallbackRegistrar registrar;
    private final Application application;

    public ActivityTracker(Context context) {
        // Holding the Application rather than the given context lets the callbacks cover every
        // activity, not just one.
        application = ((Application) context.getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registrar = new CallbackRegistrar(application);
        }
    }

    /**
     * Every method is an empty default, so a subclass overrides only the events it needs; there
     * are no hooks for save-state or destroy.
     */
    public abstract static class ActivityListener {
        public void activityCreated(Activity activity) {

        }

        public void activityStarted(Activity activity) {

        }

        public void activityResumed(Activity activity) {

        }

        public void activityPaused(Activity activity) {

        }

        public void activityStopped(Activity activity) {

        }
    }

    /**
     * Returns false when the registrar is null (pre-API 14) or it has no Application; otherwise
     * returns true.
     */
    public final boolean register(ActivityListener listener) {
        return registrar != null && registrar.registerListener(listener);
    }

    public static final class CallbackRegistrar {
        /**
         * Each registerListener call adds a new anonymous callback, so registering the same
         * listener twice stores two entries and delivers every event twice.
         */
        public final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet<>();
        public final Application application;

        CallbackRegistrar(Application application) {
            this.application = application;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        final boolean registerListener(final ActivityListener listener) {
            if (application != null) {
                final Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        listener.activityCreated(activity);
                    }

                    @Override
                    public final void onActivityStarted(Activity activity) {
                        listener.activityStarted(activity);
                    }

                    @Override
                    public final void onActivityResumed(Activity activity) {
                        listener.activityResumed(activity);
                    }

                    @Override
                    public final void onActivityPaused(Activity activity) {
                        listener.activityPaused(activity);
                    }

                    @Override
                    public final void onActivityStopped(Activity activity) {
                        listener.activityStopped(activity);
                    }

                    // Save-state and destroy events are not forwarded, since ActivityListener has
                    // no method for them.
                    @Override
                    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public final void onActivityDestroyed(Activity activity) {
                    }
                };
                // The callback is registered with the framework before it is recorded, so the set
                // only holds callbacks the Application has accepted.
                application.registerActivityLifecycleCallbacks(callback);
                callbacks.add(callback);
                return true;
            }
            return false;
        }
    }
}
