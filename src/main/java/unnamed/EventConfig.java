/*
 * Immutable holder of a single int mode, set once at construction.
 */
package unnamed;

/**
 * Settings of the root event manager: the mode it runs in.
 */
public final class EventConfig {
    public final int mode;

    public EventConfig(int mode) {
        this.mode = mode;
    }
}
