package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.util.Random;

/**
 * Tamper check: reads the app's real signing certificate from the PackageManager, for the caller
 * to compare with what it expects. {@link #fail()} aborts the caller.
 */
public final class SecondIntegrityChecker {
    public static final Random random = new Random();

    private SecondIntegrityChecker() {
    }

    /** The first signing certificate of this app, as hex characters. */
    @SuppressWarnings("deprecation")
    public static String getSignature(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        Signature[] signatures;
        if (Build.VERSION.SDK_INT >= 28) {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            signatures = info.signingInfo.getApkContentsSigners();
        } else {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
        }
        return signatures[0].toCharsString();
    }

    /** The check failed: stops the caller by throwing. */
    public static void fail() {
        throw new SecurityException("SecondIntegrityChecker: signature check failed");
    }
}
