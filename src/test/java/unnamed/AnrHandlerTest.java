/*
 * Checks that the app's default uncaught-exception handler writes a thrown exception to
 * crash/crash.log under the device-protected cache directory. The file must contain the handler's
 * marker and the exception's class and message line.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AnrHandlerTest {

    @Test
    public void anUncaughtExceptionIsWrittenToCacheCrash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // The handler is called directly on the current thread instead of by letting a thread
            // die, so the test goes on to read the file.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("counter broke"));
        } catch (RuntimeException handedOn) {
            // the handler before it (the platform's, which ends the process) is not there on the host
        }
        // The path is built from the device-protected storage context, the location the test
        // expects the handler to write to.
        File log = new File(app.createDeviceProtectedStorageContext().getCacheDir(), "crash/crash.log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("Exception:uncatched"));
        assertTrue(text.contains("java.lang.IllegalStateException: counter broke"));
    }
}
