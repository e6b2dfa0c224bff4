/*
 * Checks that the fourth finished workout opens PremiumCasePersuadeActivity with type 0, and that
 * its yearly button grants no subscription when no store is present. As in the other premium
 * tests, FreshProcess.reset clears shared state before each test, and a bare set-up Activity is
 * the caller whose launched intents are read back.
 */
package evveto.runningapp.runningtracker.iap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.FreshProcess;
import unnamed.TrialState;

@RunWith(RobolectricTestRunner.class)
public class PremiumCasePersuadeActivityTest {

    private Application app;
    private Activity result;

    @Before
    public void freshUser() {
        FreshProcess.reset();
        app = RuntimeEnvironment.getApplication();
        TrialState.getInstance(app);
        result = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theFourthFinishedWorkoutOpensItAndTheYearlyPurchaseEndsUnpaid() {
        // Starting from a count of 3, one more finished workout makes 4. At that count,
        // showPremiumPromptIfDue must start this page with type extra 0.
        TrialState.setFinishExerciseCount(app, 3);
        TrialState.onExerciseFinished(app);
        TrialState.showPremiumPromptIfDue(result);
        Intent sent = shadowOf(result).getNextStartedActivity();
        assertEquals(PremiumCasePersuadeActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(0, sent.getIntExtra("type", -1));

        PremiumCasePersuadeActivity page = Robolectric.buildActivity(PremiumCasePersuadeActivity.class, sent).setup().get();
        // Lets the page finish its posted setup work before the bottom yearly button is clicked.
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.premium_subscribe_year_view_bottom).performClick();
        ShadowLooper.idleMainLooper();

        // The yearly click must show the no-Google-Play message, keep the page open and leave the
        // user unsubscribed.
        MaterialDialog shown = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_google_play_tip), shown.getContentView().getText().toString());
        assertFalse(page.isFinishing());
        assertFalse(TrialState.isSubscribed());

        // The standard choice is the way out: clicking it finishes the page.
        page.findViewById(R.id.premium_standard_choose_tv).performClick();
        assertTrue("the standard choice closes it", page.isFinishing());
    }
}
