/*
 * Exercises IapDebugActivity's two switches and its count field against the shared state they
 * write: TrialState, DebugConfig and the WalkPlanPrefs keys. FreshProcess.reset clears that state
 * before each test. initAppInstallTime then records the install, so the new install starts inside
 * its trial when the page opens.
 */
package evveto.runningapp.runningtracker.iap.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evveto.runningapp.runningtracker.R;
import unnamed.DebugConfig;
import evveto.runningapp.runningtracker.FreshProcess;
import unnamed.TrialState;
import unnamed.WalkPlanPrefs;

@RunWith(RobolectricTestRunner.class)
public class IapDebugActivityTest {

    private Application app;

    @Before
    public void freshUser() {
        FreshProcess.reset();
        app = RuntimeEnvironment.getApplication();
        TrialState.initAppInstallTime(app);
    }

    @Test
    public void itsSwitchesSetTheTrialTheDebugFlagAndTheWorkoutCount() {
        IapDebugActivity page = Robolectric.buildActivity(IapDebugActivity.class).setup().get();
        Switch debug = page.findViewById(R.id.subscribe_debug_switch);
        Switch outOfTime = page.findViewById(R.id.out_time_switch);
        assertFalse("debug is off by default", debug.isChecked());
        assertFalse("a new install is in its trial", outOfTime.isChecked());

        // Turning out-of-time on ends the trial, so premium must be shown. Turning it off again
        // restores the trial.
        outOfTime.performClick();
        assertTrue(TrialState.shouldShowPremium(app));
        outOfTime.performClick();
        assertFalse(TrialState.shouldShowPremium(app));

        // A subscription is set first, so that turning debug off has one to drop.
        TrialState.setSubscribeType(101);
        debug.performClick();
        assertTrue(DebugConfig.debugEnabled);
        // Turning debug off must both clear the stored debug flag and end the subscription.
        debug.performClick();
        assertFalse(WalkPlanPrefs.getInstance(app).getBoolean("pref_key_debug_iap_debug"));
        assertFalse("turning debug off drops the subscription", TrialState.isSubscribed());

        ((EditText) page.findViewById(R.id.set_exercise_count_et)).setText("x");
        page.findViewById(R.id.set_exercise_count_bt).performClick();
        assertEquals("0", ((EditText) page.findViewById(R.id.set_exercise_count_et)).getText().toString());
        assertEquals(0, WalkPlanPrefs.getInstance(app).getInt("pref_key_finish_exercise_count"));
    }
}
