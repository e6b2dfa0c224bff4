/*
 * Checks that the add-step debug screen refuses to open when the app's signing certificate is not
 * the expected one. signWithOwnCertificate replaces the signer in the package manager's package
 * info, and the other debug-screen test reuses it. Because of that, it must run before the
 * activity is built.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DebugAddStepActivityTest {

    @Test
    public void stopsAtItsIntegrityCheck() {
        signWithOwnCertificate();
        // Only create() is run, and it has to throw SecurityException, so the check runs no later
        // than onCreate.
        assertThrows(SecurityException.class, () -> Robolectric.buildActivity(DebugAddStepActivity.class).create());
    }

    /** The app signed with a certificate of its own, not the one the debug screens expect. */
    static void signWithOwnCertificate() {
        // Builds a 1024-byte certificate from a fixed formula of each index, so every run installs
        // the same signature.
        Application app = RuntimeEnvironment.getApplication();
        byte[] certificate = new byte[1024];
        for (int i = 0; i < certificate.length; i++) {
            certificate[i] = (byte) (i * 31);
        }
        // SigningInfo has no public constructor here, so it is built by reflection, and its
        // signatures are set through the Robolectric shadow.
        SigningInfo signingInfo = ReflectionHelpers.callConstructor(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(signingInfo)).setSignatures(new Signature[]{new Signature(certificate)});
        // Writes into the mutable PackageInfo the shadow package manager returns for this package,
        // so any later signature lookup by the app sees only this one certificate.
        PackageInfo info = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signingInfo = signingInfo;
    }
}
