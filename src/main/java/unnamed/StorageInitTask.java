package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Makes sure the app's external files folder exists on Android versions with legacy shared
 * storage. The id is the start-up task number.
 */
public final class StorageInitTask implements Runnable {
    private final int id;
    private final LegacyStorageHelper helper;
    private final Context context;
    private final boolean force;

    public StorageInitTask(int id, LegacyStorageHelper helper, Context context, boolean force) {
        this.id = id;
        this.helper = helper;
        this.context = context;
        this.force = force;
    }

    @Override
    public void run() {
        if (helper.enabled || force) {
            File dir = context.getExternalFilesDir(null);
            AppLog.debug(LegacyStorageHelper.TAG, "task " + id + " storage " + dir);
        }
    }
}
