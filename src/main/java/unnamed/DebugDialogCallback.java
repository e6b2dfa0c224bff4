/*
 * Callback type passed to DebugOptionsDialog's constructor; it holds no fields.
 */
package unnamed;

/**
 * Only DebugMoreActivity names it, past its tamper checks, which stop the screen: written no further than it compiles.
 */
public final class DebugDialogCallback {
    public DebugDialogCallback(int id) {
    }
}
