/*
 * One eagerly created instance; volatile lets a write of ready on one thread be seen by others.
 */
package unnamed;

/**
 * Process-wide feature state; ready turns true once the main process has started.
 */
public final class AppFeatures {
    private static final AppFeatures INSTANCE = new AppFeatures();
    public volatile boolean ready;

    public static AppFeatures getInstance() {
        return INSTANCE;
    }
}
