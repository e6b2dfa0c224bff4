/*
 * Starts a run with a music player installed but none chosen. Pressing play then opens
 * MusicSelectDialog, and clicking its first row stores that player's package as the choice.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.Screens;
import evveto.runningapp.runningtracker.activity.WorkoutActivity;
import evveto.runningapp.runningtracker.activity.WorkoutActivityTest;

/** The run's music area with no player chosen yet (a class of its own: the run it leaves open would take the next test's player binding). */
@RunWith(RobolectricTestRunner.class)
public class MusicSelectDialogTest {

    @Test
    public void withNoPlayerChosenPlayOpensTheChooserWhoseRowPicksThePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        // The player is registered for a category-only query, the only way it is listed while no
        // player is chosen.
        MusicPlayerFragmentTest.installPlayer(app, null);
        WorkoutActivity a = WorkoutActivityTest.startRunFromPlanDay();
        WorkoutActivityTest.idle(15);
        // No player chosen yet: the play button opens the chooser, whose row picks the player.
        a.findViewById(R.id.iv_music_play_pause).performClick();
        WorkoutActivityTest.idle(1);
        // The cast fails if the latest dialog is not the chooser.
        MusicSelectDialog chooser = (MusicSelectDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = Screens.find(chooser.getWindow().getDecorView(), RecyclerView.class);
        // The only installed player fills the first row, so clicking it should choose that
        // package.
        list.getChildAt(0).performClick();
        assertEquals("com.example.player", WorkOutUtils.getMusicPlayer(app));
    }
}
