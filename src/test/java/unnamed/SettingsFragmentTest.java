/*
 * Opens the settings list from the main screen through ContainerActivity type 2 and checks that
 * its rows change stored settings. Clicking the calories voice cue turns its audio flag off,
 * picking the other unit in the drop-down stores that unit, and picking 2 for the distance
 * interval stores 2 and shows it with the new unit's label.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.Screens;
import evveto.runningapp.runningtracker.activity.ContainerActivity;
import evveto.runningapp.runningtracker.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void aVoiceCueSwitchAndTheUnitChangeTakeEffect() {
        MainActivity main = Screens.main();
        ContainerActivity.start(main, 2, false);
        ContainerActivity activity = Screens.next(main, ContainerActivity.class);
        RecyclerView list = activity.findViewById(R.id.rv_setting_list);
        // Audio feedback index 1 starts on, so the calories click must turn it off.
        assertTrue(WorkOutUtils.isAudioFeedback(activity, 1));
        Screens.clickRow(list, activity.getString(R.string.calories));
        assertFalse(WorkOutUtils.isAudioFeedback(activity, 1));

        Screens.clickRow(list, activity.getString(R.string.unit_type));
        // Unit types are 0 and 1, so 1 minus the current value is always the other one.
        int other = 1 - StepUtils.getUnitType(activity);
        Screens.pickDropDown(other);
        assertEquals(other, StepUtils.getUnitType(activity));
        Screens.clickRow(list, activity.getString(R.string.distance));
        Screens.pickDropDown(2);
        assertEquals(2, WorkOutUtils.getVoiceDistanceInterval(activity));
        TextView value = Screens.row(list, activity.getString(R.string.distance)).findViewById(R.id.tv_value);
        // With unit 1 the row must read "2 " plus the miles label, with unit 0 the km label, which
        // shows the unit change reaches the distance row.
        assertEquals("2 " + activity.getString(other == 1 ? R.string.unit_miles : R.string.unit_km), value.getText().toString());
    }
}
