/*
 * Holds a shared, reassignable suffix string for FileProvider naming.
 */
package unnamed;

/**
 * FileProvider共享存放
 */

public final class FileProviderConstants {

    public static String fileProviderSuffix = ".fileprovider";
}
