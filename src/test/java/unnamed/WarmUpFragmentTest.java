/*
 * Starts a warm-up from the plan day's fab_settings button through TrainingInfoFragmentTest's
 * helpers and WorkoutActivityTest.startRun. WorkoutActivityTest.idle then advances time in seconds
 * while the tests check which fragment the workout screen shows: WarmUpFragment, then about a
 * minute's rest, CountdownFragment, and WorkoutFragment2 for the run. In the skip prompt, continue
 * keeps the warm-up clock running and confirm leaves the warm-up. A language with no exercise
 * assets goes straight to the run, and the language and locale are reset in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import evveto.runningapp.runningtracker.FreshProcess;
import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.ContainerActivity;
import evveto.runningapp.runningtracker.activity.WorkoutActivity;
import evveto.runningapp.runningtracker.activity.WorkoutActivityTest;

@RunWith(RobolectricTestRunner.class)
public class WarmUpFragmentTest {

    /** The plan day's warm-up button, and the run it starts. */
    private static WorkoutActivity startWarmUp() {
        TrainingInfoFragmentTest.firstRunWithGps();
        ContainerActivity day = TrainingInfoFragmentTest.openPlanDay().get();
        // The click must start the workout with key_from_warm_up true; the default of false makes
        // a missing extra fail.
        day.findViewById(R.id.fab_settings).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(day).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("key_from_warm_up", false));
        return WorkoutActivityTest.startRun(intent);
    }

    @Test
    public void continueInTheSkipPromptKeepsWarmingUp() {
        WorkoutActivity a = startWarmUp();
        // After 17 seconds of warm-up, the close icon opens the skip prompt.
        WorkoutActivityTest.idle(17);
        a.findViewById(R.id.iv_finish_close).performClick();
        SkipWarmUpDialog dialog = (SkipWarmUpDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_continue_button).performClick();
        WorkoutActivityTest.idle(1);
        assertFalse(dialog.isShowing());
        assertTrue(WorkoutActivityTest.shows(a, WarmUpFragment.class));
        // The time text is read, 2 seconds are idled and it is read again; a changed value shows
        // the timer kept running after continue.
        String time = ((TextView) a.findViewById(R.id.tv_common_time)).getText().toString();
        WorkoutActivityTest.idle(2);
        assertFalse(time.equals(((TextView) a.findViewById(R.id.tv_common_time)).getText().toString()));
    }

    @Test
    public void theWarmUpShowsItsExercisesAndSkippingLeadsThroughTheCountdownToTheRun() {
        WorkoutActivity a = startWarmUp();
        WorkoutActivityTest.idle(1);
        assertTrue(WorkoutActivityTest.shows(a, WarmUpFragment.class));
        // The first of the three exercises of the warm-up assets, by its English name.
        assertEquals("Arm circles", ((TextView) a.findViewById(R.id.tv_common_title)).getText().toString());
        // The progress reads "1/3": the first of three exercises.
        assertEquals("Warm up 1/3", ((TextView) a.findViewById(R.id.tv_common_progress)).getText().toString());

        a.findViewById(R.id.iv_finish_close).performClick();
        SkipWarmUpDialog dialog = (SkipWarmUpDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_confirm_button).performClick();
        WorkoutActivityTest.idle(1);
        assertFalse(WorkoutActivityTest.shows(a, WarmUpFragment.class));
        // A minute's rest after the warm-up, then the countdown, then the run.
        int seconds = 0;
        // Counts whole seconds until the countdown shows, capped at 70 so a countdown that never
        // appears fails instead of looping; the rest must last from 58 to 69 seconds.
        while (seconds < 70 && !WorkoutActivityTest.shows(a, CountdownFragment.class)) {
            WorkoutActivityTest.idle(1);
            seconds++;
        }
        assertTrue(seconds >= 58 && seconds < 70);
        // Ten more seconds must end the countdown and show the run fragment.
        WorkoutActivityTest.idle(10);
        assertTrue(WorkoutActivityTest.shows(a, WorkoutFragment2.class));
        assertFalse(WorkoutActivityTest.shows(a, CountdownFragment.class));
    }

    @Test
    public void aWarmUpStartedInALanguageWithoutExerciseAssetsOpensTheRun() {
        // Only English exercise assets ship; German (index 1 of the language list) has none, so
        // there is nothing to warm up with and the run itself opens.
        FreshProcess.reset(); // so that German goes into this test's preferences
        // Language index 1 is saved after the reset, so the warm-up started next reads it.
        LocaleUtils.saveLanguage(RuntimeEnvironment.getApplication(), 1);
        try {
            WorkoutActivity a = startWarmUp();
            WorkoutActivityTest.idle(1);
            assertTrue(WorkoutActivityTest.shows(a, WorkoutFragment2.class));
        } finally {
            // The resources' locale and the cached preferences would keep German for later tests.
            LocaleUtils.saveLanguage(RuntimeEnvironment.getApplication(), -1);
            LocaleUtils.applyLocale(RuntimeEnvironment.getApplication());
            FreshProcess.reset();
        }
    }
}
