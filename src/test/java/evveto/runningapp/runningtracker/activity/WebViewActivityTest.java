/*
 * Checks that WebViewActivity refuses to start. An intent carrying a url extra is built for it,
 * and creating the activity under Robolectric must throw SecurityException.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Passes only if create() throws SecurityException. assertThrows fails the test both when
     * creation completes normally and when it throws any other exception type.
     */
    private void assertRefused() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WebViewActivity.class);
        intent.putExtra("url", "https://policy.example/privacypolicy.html");
        assertThrows(SecurityException.class, () -> Robolectric.buildActivity(WebViewActivity.class, intent).create());
    }

    @Test
    public void thePageStopsAtItsIntegrityCheck() {
        assertRefused();
    }
}
