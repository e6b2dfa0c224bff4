/*
 * Drives the level choice end to end under Robolectric. From the main screen's me tab it opens the
 * training plan picker, picks the third plan row and confirms. It then checks both the stored
 * workout level and the level text the me tab shows afterwards.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.Screens;
import unnamed.WorkOutUtils;

@RunWith(RobolectricTestRunner.class)
public class SelectTrainingPlanActivityTest {

    @Test
    public void aNewLevelIsSavedAndTheMeTabShowsIt() {
        MainActivity main = Screens.main();
        RecyclerView me = Screens.meTab(main);
        Screens.clickRow(me, main.getString(R.string.level));
        SelectTrainingPlanActivity activity = Screens.next(main, SelectTrainingPlanActivity.class);
        RecyclerView plans = Screens.layout((RecyclerView) activity.findViewById(R.id.recyclerView));
        // Child index 2 is the third laid-out row, which the test expects to store level 3 and
        // read back as the advanced label.
        plans.getChildAt(2).performClick();
        activity.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, WorkOutUtils.getWorkoutLevel(main));
        assertTrue(activity.isFinishing());
        TextView level = Screens.row(me, main.getString(R.string.level)).findViewById(R.id.tv_value);
        assertEquals(main.getString(R.string.advanced), level.getText().toString());
    }
}
