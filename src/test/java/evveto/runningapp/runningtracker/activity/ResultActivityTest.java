package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import evveto.runningapp.runningtracker.FreshProcess;
import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.Screens;
import unnamed.DateHelper;
import unnamed.PostWorkoutAdManager;
import unnamed.StepUtils;
import unnamed.WorkOutUtils;
import unnamed.WorkoutRepository;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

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
        assertNotNull("an interstitial was requested", manager.adHolder);
        assertFalse(manager.adHolder.isLoaded());
        assertEquals("the failed load lets the next one start at once", 0L, StepUtils.getLastLoadTime(app));

        // Back on the main screen the ad due after the workout is not ready: nothing shows, and it stays due.
        Screens.main();
        assertFalse(manager.adHolder.isLoaded());
        assertTrue(DateHelper.consumeAdToShow(app, false));
    }
}
