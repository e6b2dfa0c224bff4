/*
 * Follows a finished run from the share screen to the result screen. The first test checks the
 * celebration (confetti and cheer sound) and that the chosen feeling is written to the stored
 * workout once the share screen resumes. The second test runs with no ad fill and checks that
 * closing the result starts no interstitial screen. The failed load also resets the last load time
 * to 0, and the post-workout ad stays due on the main screen. The @Before gives each test a fresh
 * process state.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import nl.dionsegijn.konfetti.KonfettiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import evveto.runningapp.runningtracker.R;
import unnamed.WorkoutRepository;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import evveto.runningapp.runningtracker.FreshProcess;
import evveto.runningapp.runningtracker.Screens;
import unnamed.DateHelper;
import unnamed.PostWorkoutAdManager;
import unnamed.StepUtils;
import unnamed.WorkOutUtils;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @Test
    public void finishedRunCheersAndTheChosenDifficultyIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        ShareActivityTest.storeRun(app, 1, 2, ShareActivityTest.START);
        // A plain host activity launches the share screen, and the share screen's setup at once
        // starts ResultActivity.
        Activity run = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.launch(run, 1, 1, 2, ShareActivityTest.START, true, false);
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class,
                Shadows.shadowOf(run).getNextStartedActivity()).setup();
        Intent result = Shadows.shadowOf(share.get()).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());

        // The share screen is paused before the result screen is built, following the order a real
        // stack goes through.
        share.pause();
        ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, result).setup();
        ResultActivity activity = controller.get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue("confetti", ((KonfettiView) activity.findViewById(R.id.kv_robbin)).isActive());
        // The cheer plays only after its sound reports loaded, so the load is signalled by hand
        // before checking it was played.
        Shadows.shadowOf(activity.getSoundPool()).notifyResourceLoaded(R.raw.cheer, true);
        assertTrue("cheer", Shadows.shadowOf(activity.getSoundPool()).wasResourcePlayed(R.raw.cheer));

        // The iv_perfect choice finishes the result screen after its 600 ms delay. The share
        // screen's resume then stores feel 2 on the workout.
        activity.findViewById(R.id.iv_perfect).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        share.resume();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, WorkoutRepository.findWorkout(app, ShareActivityTest.START).summary.feel);
        share.pause().stop().destroy();
    }

    /**
     * A fixed start time in milliseconds, so the saved workout, its done mark and the share launch
     * all refer to the same run.
     */
    private static final long T0 = 1_700_000_000_000L;

    @Before
    public void freshProcess() {
        FreshProcess.reset();
    }

    @Test
    public void withNoAdFillThePostWorkoutInterstitialIsSkipped() {
        Application app = RuntimeEnvironment.getApplication();
        // A finished plan day, as the workout service marks it, then its share screen with the result on top.
        int level = WorkOutUtils.getWorkoutLevel(app);
        // Saves the workout under the current plan level, day 1, and marks that day done, as a
        // finished plan day would be.
        WorkoutRepository.save(app, level, 1, 1, T0, "{\"dist\":320,\"time\":150,\"kCal\":20}");
        DateHelper.saveWorkoutDone(app, level, 1, 1, T0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.launch(host, level, 1, 1, T0, true, false);
        ShareActivity share = Screens.next(host, ShareActivity.class);
        ResultActivity result = Screens.next(share, ResultActivity.class);

        result.findViewById(R.id.iv_finish_close).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(result.isFinishing());
        assertNull("no interstitial screen", shadowOf(result).getNextStartedActivity());
        PostWorkoutAdManager manager = PostWorkoutAdManager.getInstance(app);
        // An interstitial request was made (adHolder exists), but the load found no ad, so it is
        // not loaded.
        assertNotNull("an interstitial was requested", manager.adHolder);
        assertFalse(manager.adHolder.isLoaded());
        assertEquals("the failed load lets the next one start at once", 0L, StepUtils.getLastLoadTime(app));

        // Back on the main screen the ad due after the workout is not ready: nothing shows, and it stays due.
        Screens.main();
        assertFalse(manager.adHolder.isLoaded());
        // consumeAdToShow returning true shows the post-workout ad was still pending after the
        // main screen started.
        assertTrue(DateHelper.consumeAdToShow(app, false));
    }
}
