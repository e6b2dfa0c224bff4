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

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @Test
    public void finishedRunCheersAndTheChosenDifficultyIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        ShareActivityTest.storeRun(app, 1, 2, ShareActivityTest.START);
        Activity run = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.launch(run, 1, 1, 2, ShareActivityTest.START, true, false);
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class,
                Shadows.shadowOf(run).getNextStartedActivity()).setup();
        Intent result = Shadows.shadowOf(share.get()).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());

        share.pause();
        ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, result).setup();
        ResultActivity activity = controller.get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue("confetti", ((KonfettiView) activity.findViewById(R.id.kv_robbin)).isActive());
        Shadows.shadowOf(activity.getSoundPool()).notifyResourceLoaded(R.raw.cheer, true);
        assertTrue("cheer", Shadows.shadowOf(activity.getSoundPool()).wasResourcePlayed(R.raw.cheer));

        activity.findViewById(R.id.iv_perfect).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        share.resume();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, WorkoutRepository.findWorkout(app, ShareActivityTest.START).summary.feel);
        share.pause().stop().destroy();
    }
}
