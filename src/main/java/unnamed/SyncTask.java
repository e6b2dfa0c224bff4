package unnamed;

import android.content.Context;

/**
 * Runs a preferences sync off the main thread at start-up. The id is the start-up task number.
 */
public final class SyncTask implements Runnable {
    private final int id;
    private final PrefsSyncManager manager;
    private final Context context;

    public SyncTask(int id, PrefsSyncManager manager, Context context) {
        this.id = id;
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        int moved = manager.sync(context);
        AppLog.debug("SyncTask", "task " + id + " moved " + moved + " preference files");
    }
}
