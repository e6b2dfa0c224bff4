/*
 * getSignature picks the API by SDK level. From 28 it reads the current signers from signingInfo;
 * before that it reads the deprecated signatures array. Either way it returns the first signer as
 * the platform's hex string. fail is for the caller to invoke when that string does not match.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import kotlin.random.Random;

/**
 * Tamper check of the web page and the debug screens: reads the app's real signing certificate
 * from the PackageManager, for the caller to compare with what it expects. {@link #fail()} aborts
 * the caller.
 */
public final class IntegrityChecker {
    public static final Random random = Random.Default;

    private IntegrityChecker() {
    }

    /** The first signing certificate of this app, as hex characters. */
    @SuppressWarnings("deprecation")
    public static String getSignature(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        Signature[] signatures;
        // GET_SIGNATURES is deprecated from API 28, and signingInfo only exists from there, hence
        // the split.
        if (Build.VERSION.SDK_INT >= 28) {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            signatures = info.signingInfo.getApkContentsSigners();
        } else {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
        }
        // Only the first signer is returned; with several signers, the rest are ignored.
        return signatures[0].toCharsString();
    }

    /** The check failed: ends the process; where that returns (a test host), the caller stops with the exception. */
    public static void fail() {
        android.os.Process.killProcess(android.os.Process.myPid());
        throw new SecurityException("signature check failed");
    }
}
