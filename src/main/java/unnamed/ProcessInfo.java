package unnamed;

/**
 * The name of this process when it is not the app's main process; null in the main process.
 */
public final class ProcessInfo {
    public static String subProcessName;
}
