package unnamed;

import android.util.Log;

/**
 * Loads what the main process needs before its first screen: the app ships no native start-up
 * library, so this only notes that start-up loading has run.
 */
public final class StartupLoader {
    public static volatile boolean loaded;

    public static void load() {
        loaded = true;
        Log.d("StartupLoader", "start-up loaded");
    }
}
