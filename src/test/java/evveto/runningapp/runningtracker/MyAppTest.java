/*
 * Checks the start-up work of the application class Robolectric builds from the manifest. It
 * expects the uncaught-exception handler, a non-empty anr_uuid in the device-protected preferences
 * named Global, the RootEventManager instance, a user state status of 1 and a SyncTask log.
 */
package evveto.runningapp.runningtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.AnrHandler;
import unnamed.RootEventManager;
import unnamed.UserStateStore;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void startsThroughTheManifestAndDoesItsStartUpWork() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AnrHandler);
        assertFalse(app.createDeviceProtectedStorageContext().getSharedPreferences("Global", Context.MODE_PRIVATE)
                .getString("anr_uuid", "").isEmpty());
        assertNotNull(RootEventManager.instance);
        assertEquals(1, UserStateStore.getInstance().getState().status);
        // The sync may log later, so the test polls for up to 50 passes of 100 ms, about 5 s.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("SyncTask").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse("the preferences sync ran", ShadowLog.getLogsForTag("SyncTask").isEmpty());
    }
}
