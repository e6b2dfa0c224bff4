/*
 * Checks that the "more" debug screen throws SecurityException during create once the app carries
 * a foreign certificate. It reuses the signing setup from DebugAddStepActivityTest.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugMoreActivityTest {

    @Test
    public void stopsAtItsTamperChecks() {
        DebugAddStepActivityTest.signWithOwnCertificate();
        assertThrows(SecurityException.class, () -> Robolectric.buildActivity(DebugMoreActivity.class).create());
    }
}
