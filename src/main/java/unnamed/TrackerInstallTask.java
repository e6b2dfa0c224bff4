package unnamed;

import android.content.Context;

import evveto.runningapp.runningtracker.provider.MyFileProvider;

/**
 * Runs once to set up the shared tracker. It reads the load mode from RemoteConfig only while the
 * loader still holds −2, then caches it on the loader for later runs. Mode 0 builds the tracker
 * with GuideLog and FallbackPlugin, and mode 1 with GuideLog alone; any other mode does nothing.
 * On success the tracker becomes TrackerCore's instance and GuideLog gets AnrHandler's id. A null
 * tracker or any Throwable leaves things unchanged.
 */
public final class TrackerInstallTask implements Runnable {
    final PluginLoader loader;
    final Context context;

    public TrackerInstallTask(PluginLoader loader, Context context) {
        this.loader = loader;
        this.context = context;
    }

    @Override
    public final void run() {
        TrackerCore tracker;
        try {
            if (this.loader.loadMode == -2) {
                this.loader.loadMode = RemoteConfig.getLoadMode(this.context);
            }
            int mode = this.loader.loadMode;
            // Uses the application context so the tracker does not hold the caller's context.
            Context appContext = MyFileProvider.toDeviceProtectedContext(this.context.getApplicationContext());
            switch (mode) {
                case 0:
                    tracker = PluginLoader.createTracker(appContext, new GuideLog(), new FallbackPlugin());
                    if (tracker != null) {
                        TrackerCore.setInstance(tracker);
                        GuideLog.setUserId(AnrHandler.getUuid(appContext));
                        break;
                    }
                    break;
                case 1:
                    tracker = PluginLoader.createTracker(appContext, new GuideLog());
                    if (tracker != null) {
                        TrackerCore.setInstance(tracker);
                        GuideLog.setUserId(AnrHandler.getUuid(appContext));
                        break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }
}
