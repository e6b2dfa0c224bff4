package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import kotlin.random.Random;

/**
 * Tamper check behind the second check of DebugMoreActivity: the app's signing certificate as PackageManager reports it, compared
 * by the screen with the value it expects; a mismatch aborts.
 */
public final class SignatureGuard {
    public static final Random random = Random.Default;

    private SignatureGuard() {
    }

    /** The signing certificate as hex text; fails when the package has none. */
    @SuppressLint("PackageManagerGetSignatures")
    public static String readFingerprint(Context context) throws PackageManager.NameNotFoundException {
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        return signatures[0].toCharsString();
    }

    /** Ends the process; where that returns (a test host), the caller stops with the exception. */
    public static void fail() {
        android.os.Process.killProcess(android.os.Process.myPid());
        throw new SecurityException("SignatureGuard: check failed");
    }
}
