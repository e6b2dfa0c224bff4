package unnamed;

/**
 * The main process's event manager, set once at start-up with its configuration.
 */
public final class RootEventManager {
    public static volatile RootEventManager instance;
    public final EventConfig config;

    public RootEventManager(EventConfig config) {
        this.config = config;
    }
}
