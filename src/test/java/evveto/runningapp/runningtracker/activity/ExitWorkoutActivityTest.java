/*
 * Checks the two buttons of the leave-workout screen. start() opens the screen with an int
 * "key_type" extra. Each test taps one button and reads the result the screen hands back: result
 * code 100 with a boolean "workout_quit_workout" extra, true for quit and false for cancel.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import evveto.runningapp.runningtracker.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitWorkoutActivityTest {

    /**
     * Passes the type as the "key_type" extra and runs the full setup(), so the views exist and
     * respond to clicks.
     */
    private ExitWorkoutActivity start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExitWorkoutActivity.class).putExtra("key_type", type);
        ActivityController<ExitWorkoutActivity> controller = Robolectric.buildActivity(ExitWorkoutActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void quitAnswersHundredWithQuitTrue() {
        // Type 0 is opened for the quit case and type 1 for the cancel case; only the button
        // tapped differs in what is asserted.
        ExitWorkoutActivity activity = start(0);
        activity.findViewById(R.id.tv_quit).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(100, shadow.getResultCode());
        // The default passed to getBooleanExtra is the opposite of the expected value, so a
        // missing extra also fails the assertion.
        assertTrue(shadow.getResultIntent().getBooleanExtra("workout_quit_workout", false));
    }

    @Test
    public void cancelAnswersHundredWithQuitFalse() {
        ExitWorkoutActivity activity = start(1);
        activity.findViewById(R.id.tv_cancel).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(100, shadow.getResultCode());
        // Here the default is true, so only an extra explicitly set to false passes.
        assertFalse(shadow.getResultIntent().getBooleanExtra("workout_quit_workout", true));
    }
}
