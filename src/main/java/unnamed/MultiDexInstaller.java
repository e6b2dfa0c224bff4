/*
 * vmMultidexCapable is computed once, at class load, from the java.vm.version property; install
 * only logs.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Secondary dex installation for VMs without native multidex. ART (every supported Android
 * version) loads all dex files itself, so vmMultidexCapable is true there and install is not
 * reached.
 */
public final class MultiDexInstaller {
    public static final boolean vmMultidexCapable = isVmMultidexCapable(System.getProperty("java.vm.version"));

    /**
     * VM versions 2.1 and later load secondary dex files themselves.
     */
    static boolean isVmMultidexCapable(String version) {
        if (version == null) {
            return false;
        }
        // Splitting on runs of non-digits leaves the numbers: "2.1.0" gives 2, 1, 0 and passes,
        // while "1.6.0" fails. A version starting with a letter gives an empty first part, which
        // parseInt rejects, so the result is false.
        String[] parts = version.split("[^0-9]+");
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            return major > 2 || (major == 2 && minor >= 1);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void install(Context context, File sourceApk, File dataDir) {
        // The app is built as one dex file: there are no secondary dex files to extract.
        Log.i("MultiDex", "No secondary dex files in " + sourceApk + " for " + dataDir);
    }
}
