/*
 * Shows that a plan day whose trial has ended leads to the 7-day premium page. It also checks that
 * the page's subscribe button grants nothing without a store, and that closing it returns result
 * code 0. The setup clears shared state, dates the install eight days back and turns on treadmill
 * mode before each test.
 */
package evveto.runningapp.runningtracker.iap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import evveto.runningapp.runningtracker.activity.ContainerActivity;
import evveto.runningapp.runningtracker.FreshProcess;
import unnamed.TrialState;
import unnamed.WalkPlanPrefs;
import unnamed.WorkOutUtils;

@RunWith(RobolectricTestRunner.class)
public class Premium7DayActivityTest {

    private Context app;

    @Before
    public void trialOver() {
        FreshProcess.reset();
        app = RuntimeEnvironment.getApplication();
        // 8 × 24 × 3600 × 1000 = 691,200,000 ms before now, which puts the install outside its
        // trial.
        TrialState.setAppInstallTime(app, System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        WorkOutUtils.setTreadmill(app, true);
    }

    @Test
    public void theBlockedPlanDayOpensItAndTheYearlyPurchaseEndsUnpaid() {
        // key_type 1 with key_extra 0 opens ContainerActivity on a plan day. Pressing fab_start
        // there must launch Premium7DayActivity instead of a workout.
        Intent intent = new Intent(app, ContainerActivity.class).putExtra("key_type", 1).putExtra("key_extra", 0);
        ContainerActivity day = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        day.findViewById(R.id.fab_start).performClick();
        Intent sent = shadowOf(day).getNextStartedActivity();
        assertEquals(Premium7DayActivity.class.getName(), sent.getComponent().getClassName());

        Premium7DayActivity page = Robolectric.buildActivity(Premium7DayActivity.class, sent).setup().get();
        ShadowLooper.idleMainLooper();
        // Subscribing must show the no-Google-Play dialog and keep the page open.
        page.findViewById(R.id.premium_subscribe_view).performClick();
        ShadowLooper.idleMainLooper();

        MaterialDialog shown = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_google_play_tip), shown.getContentView().getText().toString());
        assertFalse(page.isFinishing());
        assertFalse(TrialState.isSubscribed());
        // The stored subscribe type also stays 0, so no subscription carries into a later start.
        assertEquals(0, WalkPlanPrefs.getInstance(app).getInt("pref_key_subscribe_type"));
    }

    @Test
    public void closingGivesNoVideoResult() {
        // Built with no intent. Close must finish the page with result code 0, which is
        // Activity.RESULT_CANCELED.
        Premium7DayActivity page = Robolectric.buildActivity(Premium7DayActivity.class).setup().get();
        page.findViewById(R.id.close_view).performClick();
        assertTrue(page.isFinishing());
        assertEquals(0, shadowOf(page).getResultCode());
    }
}
