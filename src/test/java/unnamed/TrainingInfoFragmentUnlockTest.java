/*
 * Unlocks a plan day by rewarded video once the trial is over; the @Before stores an install time
 * eight days old and turns on treadmill mode. In the first test the premium screen's video choice
 * finishes it with result 102, and a waiting dialog shows on the day screen. When the dialog times
 * out it closes, WorkoutActivity starts and the day finishes. In the second test a second start
 * click shows a PremiumDialog in place, and closing its waiting dialog leaves the day open with
 * nothing started.
 */
package unnamed;

import evveto.runningapp.runningtracker.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.activity.ContainerActivity;
import evveto.runningapp.runningtracker.activity.WorkoutActivity;
import evveto.runningapp.runningtracker.iap.ui.Premium7DayActivity;

/** The rewarded-video unlock of a plan day after the trial: no ad comes, the workout starts anyway. */
@RunWith(RobolectricTestRunner.class)
public class TrainingInfoFragmentUnlockTest {

    private Context app;

    @Before
    public void trialOver() {
        FreshProcess.reset();
        app = RuntimeEnvironment.getApplication();
        // 8 × 24 × 3600 × 1000 = 691,200,000 ms before now is used as the install time, so the
        // gate treats the trial as over.
        TrialState.setAppInstallTime(app, System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        WorkOutUtils.setTreadmill(app, true);
    }

    private ContainerActivity openPlanDay() {
        Intent intent = new Intent(app, ContainerActivity.class);
        intent.putExtra("key_type", 1);
        intent.putExtra("key_extra", 0);
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    @Test
    public void theWatchVideoChoiceStartsTheWorkoutWhenTheAdTimesOut() {
        ContainerActivity day = openPlanDay();
        VideoAdManager2.getInstance().loadAd(day);
        day.findViewById(R.id.fab_start).performClick();
        Intent premium = shadowOf(day).getNextStartedActivity();
        assertEquals(Premium7DayActivity.class.getName(), premium.getComponent().getClassName());

        Premium7DayActivity page = Robolectric.buildActivity(Premium7DayActivity.class, premium).setup().get();
        page.findViewById(R.id.watch_video_view).performClick();
        assertTrue(page.isFinishing());
        // Result 102 is what the video choice returns; receiveResult hands it to the day screen as
        // if the premium screen had just returned.
        assertEquals(102, shadowOf(page).getResultCode());
        shadowOf(day).receiveResult(premium, 102, null);

        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof UnlockAdLoadingDialog && waiting.isShowing());
        // While the dialog waits, no workout has been started.
        assertEquals(null, shadowOf(day).getNextStartedActivity());

        // Advancing the main looper 4 seconds passes the wait: the dialog must close,
        // WorkoutActivity must start and the day screen must finish.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertFalse(waiting.isShowing());
        Intent workout = shadowOf(day).getNextStartedActivity();
        assertEquals(WorkoutActivity.class.getName(), workout.getComponent().getClassName());
        assertTrue(day.isFinishing());
    }

    @Test
    public void closingTheWaitDialogKeepsTheDayLocked() {
        ContainerActivity day = openPlanDay();
        day.findViewById(R.id.fab_start).performClick();
        // The first click opens the premium screen; its intent is taken off the queue so the later
        // null check sees only what comes after. The second click then shows the in-place
        // PremiumDialog.
        shadowOf(day).getNextStartedActivity();
        day.findViewById(R.id.fab_start).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof PremiumDialog);
        offer.findViewById(R.id.premium_dialog_watch_bt).performClick();

        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof UnlockAdLoadingDialog);
        waiting.findViewById(R.id.close_view).performClick();
        // Idling 5 seconds after closing, longer than the wait above, shows that no workout starts
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(day).getNextStartedActivity());
        assertFalse(day.isFinishing());
    }
}
