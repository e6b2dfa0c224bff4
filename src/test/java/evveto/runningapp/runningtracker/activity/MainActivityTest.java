/*
 * Robolectric tests that launch MainActivity the way the device does: the launcher intent opens
 * GuideActivity, which runs the device check and then starts MainActivity, and that intent is
 * built into the real screen. Each test first calls FreshProcess.reset and clears the set-profile
 * flag. Tests then check what the started screen left behind: its tabs, the started
 * CounterService, scheduled alarms, the text-to-speech instance, shown dialogs, and the activities
 * it started next. Workout state stored before launch decides whether ContinueWorkoutActivity is
 * started or the stale session is cleared.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

import evveto.runningapp.runningtracker.FreshProcess;
import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.service.CounterService;
import unnamed.DailyReportDialog;
import unnamed.DateHelper;
import unnamed.ExcludedDeviceChecker;
import unnamed.StepUtils;
import unnamed.WorkOutUtils;
import unnamed.WorkoutRepository;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void aProfileIsSet() {
        // Runs before every test, ahead of clearing the flag, so each launch begins from the same
        // stored state.
        FreshProcess.reset();
        StepUtils.clearSetProfileFlag(app);
    }

    /** The launcher as the app starts it: the guide runs the device check and hands on to MainActivity. */
    private Intent launcherHandOff() throws InterruptedException {
        // The package's own launcher intent is used, so GuideActivity is opened exactly as from
        // the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        // Waits in 20 ms steps, up to 50 tries (about one second), while getExcludedState still
        // reports a negative value; after that it stops waiting and returns whatever the guide has
        // started, which may be null.
        for (int i = 0; i < 50 && ExcludedDeviceChecker.getExcludedState(app) < 0; i++) {
            Thread.sleep(20);
        }
        // Takes the first intent GuideActivity started and removes it from the shadow's queue.
        return shadowOf(guide).getNextStartedActivity();
    }

    private static MainActivity start(Intent intent) {
        // setup drives create, start, resume and visible; advancing the main looper clock by 1000
        // ms then runs posted and delayed tasks due within that second, before any assertion.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return main;
    }

    private static Intent started(MainActivity main, Class<?> screen) {
        // Drains main's started-activity queue in order, so intents ahead of the match are
        // consumed; returns the first whose component class is screen, or null when none match.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void showsThreeTabsAndStartsCounterAlarmsAndVoice() throws InterruptedException {
        Intent intent = launcherHandOff();
        // The hand-off must target MainActivity; if the guide started nothing, intent is null and
        // this line throws.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = start(intent);

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tl_tabs);
        assertEquals(3, tabs.getTabCount());
        int[] titles = {R.string.my_plan, R.string.report, R.string.profile_me};
        for (int i = 0; i < 3; i++) {
            // Each tab carries a custom view, and its tab_title must show my_plan, report and
            // profile_me in that order.
            TextView title = (TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title);
            assertEquals(main.getString(titles[i]), title.getText().toString());
        }
        // Only the first tab's title colour is checked; it must equal red_ff5e62.
        assertEquals(main.getColor(R.color.red_ff5e62),
                ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_title)).getCurrentTextColor());

        Intent service;
        // Other services started along the way are skipped until CounterService turns up; if the
        // queue runs dry first, assertNotNull fails.
        do {
            service = shadowOf(app).getNextStartedService();
            assertNotNull("the step counter is started", service);
        } while (!CounterService.class.getName().equals(service.getComponent().getClassName()));
        // Any scheduled alarm satisfies this; neither their count nor their times are checked.
        assertTrue("alarms scheduled", shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size() > 0);
        assertNotNull("voice initialised", ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void theStepReportReminderOpensTheDailyReport() throws InterruptedException {
        // Called only so the device check has run; the returned intent is dropped.
        launcherHandOff();
        WorkOutUtils.showDailyReport(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is looked up by notification id 13, and its pending intent's saved intent
        // is what a tap would deliver.
        Intent fromReminder = shadowOf(shadowOf(manager).getNotification(13).contentIntent).getSavedIntent();

        start(fromReminder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DailyReportDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withoutTheReminderNoDailyReportShows() throws InterruptedException {
        start(launcherHandOff());
        // Passes both when no dialog was shown and when the latest dialog is of another type.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof DailyReportDialog));
    }

    @Test
    public void aStoredUnfinishedWorkoutOpensContinueWorkout() throws InterruptedException {
        // Start time is 600000 ms, ten minutes, before now.
        long startTime = System.currentTimeMillis() - 600000L;
        // A workout stored under level 2, week 1, day 1, keyed by startTime.
        WorkoutRepository.save(app, 2, 1, 1, startTime, "{\"dist\":320,\"time\":150,\"kCal\":20}");
        // The session's first element is the same startTime, which lets MainActivity match it to
        // the stored workout.
        DateHelper.saveWorkoutSession(app, new long[]{startTime, 0, 0, 0}, null);

        MainActivity main = start(launcherHandOff());
        Intent next = started(main, ContinueWorkoutActivity.class);
        assertNotNull(next);
        // MainActivity records key_killed_status as 1 when it finds the unfinished workout.
        assertEquals(1, StepUtils.getIntSafe(app, "key_killed_status"));

        ContinueWorkoutActivity resume = Robolectric.buildActivity(ContinueWorkoutActivity.class, next).setup().get();
        assertTrue(!resume.isFinishing());
        assertEquals(main.getString(R.string.continue_title), ((TextView) resume.findViewById(R.id.tv_quit_title)).getText().toString());
    }

    @Test
    public void aSessionWhoseWorkoutIsGoneIsCleared() throws InterruptedException {
        // No workout is stored under 12345, so this session points at nothing.
        DateHelper.saveWorkoutSession(app, new long[]{12345L, 0, 0, 0}, null);
        MainActivity main = start(launcherHandOff());
        assertNull(started(main, ContinueWorkoutActivity.class));
        assertNull(DateHelper.loadWorkoutSession(app));
    }

    @Test
    public void withNoVoiceEngineOnTheDeviceTheNoEngineTipShows() throws InterruptedException {
        MainActivity main = start(launcherHandOff());
        boolean tipShown = false;
        // All dialogs shown during the test are scanned, not just the latest, so the tip is found
        // even if another dialog came after it; the text is read from android.R.id.message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            tipShown |= dialog.isShowing() && message != null
                    && main.getString(R.string.ttslib_no_tts_engine).equals(message.getText().toString());
        }
        assertTrue(tipShown);
    }
}
