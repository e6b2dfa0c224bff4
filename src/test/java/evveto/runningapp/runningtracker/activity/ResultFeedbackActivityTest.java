/*
 * Robolectric tests for ResultFeedbackActivity. One test walks the screen from its question title
 * through picking the first list choice and sending a typed comment until it finishes. The other
 * feeds a configuration change whose locale equals the one the screen opened with and checks the
 * screen stays open.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import evveto.runningapp.runningtracker.R;

@RunWith(RobolectricTestRunner.class)
public class ResultFeedbackActivityTest {

    @Test
    public void asksWhereTheUserHeardThenTakesACommentAndCloses() {
        // Nothing in the app starts it; started as a plain screen.
        ResultFeedbackActivity screen = Robolectric.buildActivity(ResultFeedbackActivity.class).setup().get();
        assertEquals(screen.getString(R.string.came_from), ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());

        ListView choices = screen.findViewById(R.id.lv_came_from);
        // Simulates a tap on row 0, using the adapter's view for that row and id 0.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        // Idling runs work the click posted before the title is checked to be GONE.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, screen.findViewById(R.id.title_tv).getVisibility());

        ((TextView) screen.findViewById(R.id.et_feedback)).setText("Nice plan");
        screen.findViewById(R.id.btn_feedback_send).performClick();
        // The send click's posted work must run before the screen reports finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aConfigurationChangeInTheSameLanguageKeepsTheScreenOpen() {
        ActivityController<ResultFeedbackActivity> controller = Robolectric.buildActivity(ResultFeedbackActivity.class).setup();
        ResultFeedbackActivity screen = controller.get();
        // The new configuration carries its own Locale object, equal to the one the screen opened with.
        Configuration config = new Configuration(screen.getResources().getConfiguration());
        config.setLocale((Locale) screen.mLocale.clone());
        // The change is delivered through Robolectric's controller with the screen's current
        // display metrics and a changed-config mask of 0.
        controller.configurationChange(config, screen.getResources().getDisplayMetrics(), 0);
        assertFalse(screen.isFinishing());
    }
}
