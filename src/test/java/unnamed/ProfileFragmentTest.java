/*
 * Drives the profile tab of the main screen through the Screens helpers: each test builds
 * MainActivity, takes the tab's list, clicks rows by their visible title and checks what follows,
 * whether a started intent with its extras, a dialog, a toast or a stored setting. open ties a row
 * click to the next started activity and asserts its target class, so callers can go on to check
 * extras. The reset test stores one run first so the header has a count to clear. The debug test
 * writes the static FeatureFlags.debugEnabled, which every test in the process shares, and sets it
 * to false both before and after.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.Screens;
import evveto.runningapp.runningtracker.activity.MainActivity;
import evveto.runningapp.runningtracker.activity.ReminderActivity;
import evveto.runningapp.runningtracker.activity.SelectTrainingPlanActivity;
import evveto.runningapp.runningtracker.activity.SettingListActivity;
import evveto.runningapp.runningtracker.activity.ShareActivityTest;
import evveto.runningapp.runningtracker.activity.TTSConfigActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * Clicks the row whose title is the given string resource and returns the intent that click
     * started, failing if nothing started or if the target is another class. Rows are matched by
     * their shown text, so the string must equal the title in the current locale.
     */
    private static Intent open(MainActivity main, RecyclerView list, int title, Class<?> screen) {
        Screens.clickRow(list, main.getString(title));
        Intent intent = Screens.lastStarted(main);
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void rowsOpenTheirScreens() {
        MainActivity main = Screens.main();
        RecyclerView list = Screens.meTab(main);
        // The extra's default is false, so a missing key_is_profile fails instead of passing.
        assertTrue(open(main, list, R.string.edit_profile, SettingListActivity.class).getBooleanExtra("key_is_profile", false));
        open(main, list, R.string.level, SelectTrainingPlanActivity.class);
        // A default of -1 keeps a missing key_type from being read as 0.
        assertEquals(0, open(main, list, R.string.reminder, ReminderActivity.class).getIntExtra("key_type", -1));
        Intent voice = open(main, list, R.string.tts_option, TTSConfigActivity.class);
        // The voice-option screen must get type 3 and key_extra false; the default of true makes a
        // missing extra fail.
        assertEquals(3, voice.getIntExtra("key_type", -1));
        assertFalse(voice.getBooleanExtra("key_extra", true));
        // Feedback and reset progress open dialogs rather than screens; the reset dialog is
        // recognised by a title equal to the row's title.
        Screens.clickRow(list, main.getString(R.string.feedback));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Screens.clickRow(list, main.getString(R.string.reset_progress));
        assertEquals(main.getString(R.string.reset_progress),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void resetProgressShowsZeroInTheHeaderAtOnce() throws InterruptedException {
        // One stored run makes the header read 1 before the reset, so a later 0 proves the reset
        // changed it.
        ShareActivityTest.storeRun(RuntimeEnvironment.getApplication(), 1, 1, ShareActivityTest.START);
        MainActivity main = Screens.main();
        RecyclerView list = Screens.meTab(main);
        View header = null;
        // The header is inside ProfileFragment's view, found by scanning the fragment manager; if
        // no such fragment is attached, header stays null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) {
                header = f.getView().findViewById(R.id.l_head);
            }
        }
        TextView completed = header.findViewById(R.id.tv_complete);
        assertEquals("1", completed.getText().toString());
        // Opens the reset dialog and confirms it with its positive button, which starts the reset.
        Screens.clickRow(list, main.getString(R.string.reset_progress));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Polls up to 50 times at 100 ms, about five seconds in real time, running posted
        // main-looper work on each pass and stopping as soon as the count reads 0. Waiting in real
        // time lets work done off the main thread finish before its posted result is run.
        for (int i = 0; i < 50 && !"0".contentEquals(completed.getText()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("0", completed.getText().toString());
        // The progress percentage must drop together with the completed count.
        assertEquals("0%", ((TextView) header.findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void stepCounterSwitchTurnsTheCounterOffAndOn() {
        MainActivity main = Screens.main();
        RecyclerView list = Screens.meTab(main);
        // Reads the current state instead of assuming a default, so the test holds either way: the
        // first click must flip it and the second must restore it.
        boolean before = StepUtils.isAliveEnabled(main);
        Screens.clickRow(list, main.getString(R.string.step_tracking));
        assertEquals(!before, StepUtils.isAliveEnabled(main));
        Screens.clickRow(list, main.getString(R.string.step_tracking));
        assertEquals(before, StepUtils.isAliveEnabled(main));
    }

    @Test
    public void rapidVersionTapsTurnDebugOnAndALaterTapOpensTheDebugMenu() {
        // The flag is static and shared across tests, so it is cleared here and again at the end
        // to keep test order from mattering.
        FeatureFlags.debugEnabled = false;
        MainActivity main = Screens.main();
        RecyclerView list = Screens.meTab(main);
        View version = null;
        // The version row is found by a title starting with "Version"; if several match, the last
        // child wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && title.getText().toString().startsWith("Version")) {
                version = list.getChildAt(i);
            }
        }
        assertNotNull(version);
        // Ten quick clicks in a row must turn debug on and show the "DEBUG ON" toast.
        for (int i = 0; i < 10; i++) {
            version.performClick();
        }
        assertTrue(FeatureFlags.debugEnabled);
        assertEquals("DEBUG ON", ShadowToast.getTextOfLatestToast());
        // Advances the clock 1.5 s so the next tap falls outside the rapid-tap burst; with debug
        // already on, that single tap must open the dialog titled DebugMode.
        SystemClock.sleep(1500);
        version.performClick();
        assertEquals("DebugMode", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        FeatureFlags.debugEnabled = false;
    }
}
