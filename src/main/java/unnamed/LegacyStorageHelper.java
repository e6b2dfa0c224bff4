/*
 * A mutable holder with a static instance slot, null until assigned, and an enabled flag that
 * defaults to false.
 */
package unnamed;

/**
 * Start-up work for the shared storage of Android versions before 11 (StorageInitTask).
 */
public final class LegacyStorageHelper {
    public static final String TAG = "LegacyStorage";
    public static LegacyStorageHelper instance;
    public boolean enabled;
}
