package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import evveto.runningapp.runningtracker.FreshProcess;
import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.Screens;
import unnamed.WorkOutUtils;
import unnamed.WorkoutRepository;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private static final long T0 = 1_700_000_000_000L;

    @Before
    public void freshProcess() {
        FreshProcess.reset();
    }

    @Test
    public void theGiftsNativeAdFallsBackWhenNoAdFills() {
        Application app = RuntimeEnvironment.getApplication();
        // As the history list opens a past workout.
        int level = WorkOutUtils.getWorkoutLevel(app);
        WorkoutRepository.save(app, level, 1, 1, T0, "{\"dist\":320,\"time\":150,\"kCal\":20}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.launch(host, level, 1, 1, T0, null, false);
        ShareActivity share = Screens.next(host, ShareActivity.class);
        ShadowLooper.idleMainLooper();

        share.findViewById(R.id.iv_gift).performClick();
        assertNotNull(share.giftDialog);
        // No source fills (the card source's placeholder slot id never answers), so the loader's 30 s wait ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull("no native ad came: the gift's ad is released", share.giftDialog);
        assertEquals(0, ((FrameLayout) share.findViewById(R.id.fl_funny)).getChildCount());

        share.onBackPressed();
        assertTrue("with no ad left open, back leaves the screen", share.isFinishing());
        assertFalse(share.isDestroyed());
    }
}
