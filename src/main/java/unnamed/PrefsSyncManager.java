package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Keeps the app's preferences in device-protected storage, where the step counter can read them
 * before the user unlocks the device: files still in credential-protected storage are moved over.
 */
public final class PrefsSyncManager {
    private static final PrefsSyncManager INSTANCE = new PrefsSyncManager();

    public static PrefsSyncManager getInstance() {
        return INSTANCE;
    }

    public synchronized int sync(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || context.isDeviceProtectedStorage()) {
            return 0;
        }
        File dir = new File(context.getDataDir(), "shared_prefs");
        String[] names = dir.list();
        int moved = 0;
        if (names != null) {
            Context deviceContext = context.createDeviceProtectedStorageContext();
            for (String name : names) {
                if (name.endsWith(".xml") && deviceContext.moveSharedPreferencesFrom(context, name.substring(0, name.length() - 4))) {
                    moved++;
                }
            }
        }
        return moved;
    }
}
