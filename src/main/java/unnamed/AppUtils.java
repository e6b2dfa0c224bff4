package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

public final class AppUtils {

    /**
     * The platform's SDK level, read once at start-up (BaseApp); -1 until then.
     */
    public static int sdkInt = -1;

    /**
     * Taken from class literals, so renaming either activity class keeps these strings in step.
     */
    public static final String policyActivityName = PolicyActivity2.class.getName();
    public static final String consentActivityName = ConsentActivity.class.getName();

    /**
     * Returns true only when the package manager returns info for the name. Any exception or error
     * from the lookup counts as not installed and is logged.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 8192);
        } catch (Exception | Error exception) {
            // a failed lookup is treated as not installed
        }
        if (packageInfo == null) {
            Log.e("AppUtils", "No:" + packageName);
            return false;
        } else {
            return true;
        }
    }

    /** Named only by DebugMoreActivity past its tamper checks, which stop the screen: no further than it compiles. */
    public static void fixStartForeground(Context context) {
    }
}
