/*
 * Covers the permission guides that ask the user to keep the app running in the background on some
 * phone makers' systems. onDevice fakes the maker and registers its settings activity. The tests
 * cover: a built-in one-step guide opened from MainActivity's first prompt; no prompt for a maker
 * without guides; an online guide downloaded from a local GuideDataServer as a zip, unpacked and
 * shown as two pages; and the dialog offered after a finished run when the app had been stopped.
 * setUp resets the singletons and the preferences cache, and tearDown restores Build.MANUFACTURER
 * and clears the download URL property.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cylalor.permissionguide.activity.PermissionGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.Screens;
import evveto.runningapp.runningtracker.activity.MainActivity;
import evveto.runningapp.runningtracker.activity.ShareActivity;
import evveto.runningapp.runningtracker.activity.ShareActivityTest;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideManagerTest {
    private Application app;
    private String manufacturer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Build.MANUFACTURER is a static field the tests overwrite, so its value is saved here and
        // restored in tearDown.
        manufacturer = Build.MANUFACTURER;
        // Both guide singletons are cleared so each test picks its guide again for the maker it
        // sets.
        ReflectionHelpers.setStaticField(PermissionGuideManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PgManager.class, "instance", null);
        // A new process: the preferences cache of the last test's app goes.
        ReflectionHelpers.setStaticField(StepUtils.class, "configRef", null);
        // The profile is set and a workout has been done, so MainActivity prompts for the guide.
        StepUtils.getPrefs(app).edit().putBoolean("key_setprofile", false).commit();
        WorkOutUtils.initGuideStatus(app);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        // Clears the download URL that the online-guide test points at its local server.
        System.clearProperty("guide.data.url");
    }

    private void onDevice(String maker, String pack, String cls) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        // Registering the maker's settings activity lets the guide code find a screen it can open.
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(pack, cls));
    }

    private static Intent startedActivity(Activity from, Class<?> cls) {
        Intent intent;
        // Started activities are consumed until one of the wanted class appears; the others are
        // dropped, and null means none matched.
        while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void mainActivityPromptOpensTheHuaweiProtectSteps() {
        onDevice("HUAWEI", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FirstGuideDialog);
        FirstGuideDialog guide = (FirstGuideDialog) dialog;
        // The second step row is hidden, so this maker's guide has a single step.
        assertEquals(android.view.View.GONE, guide.stepRow2.getVisibility());
        guide.stepRow1.performClick();

        Intent open = startedActivity(main, PermissionGuideActivity.class);
        assertNotNull(open);
        PermissionGuideActivity page = Robolectric.buildActivity(PermissionGuideActivity.class, open).setup().get();
        TextView step = page.findViewById(AppRes.IdRes.tv_step);
        // The step text is that maker's string resource formatted with the app name.
        assertEquals(app.getString(AppRes.StringRes.pg_permission_guide_huawei_protect, app.getString(R.string.app_name)),
                step.getText().toString());

        page.findViewById(AppRes.IdRes.btn_setup).performClick();
        Intent settings = Shadows.shadowOf(page).getNextStartedActivity();
        // The setup button opens the settings activity that onDevice registered.
        assertEquals("com.huawei.systemmanager.optimize.process.ProtectActivity", settings.getComponent().getClassName());
    }

    @Test
    public void aMakerWithoutGuidesIsNotPrompted() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Acme");
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();

        // A maker without guides gets no guide dialog and no protect guide at all.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof GuideDialog));
        assertNull(PgManager.getInstance().protectGuide);
    }

    @Test
    public void samsungStepsAreDownloadedUnpackedAndShown() throws Exception {
        GuideDataServer server = new GuideDataServer();
        Map<String, byte[]> files = new LinkedHashMap<>();
        // The zip holds info.json with two steps whose images are named s1.png and s2.png, plus
        // those two images.
        files.put("info.json", ("{\"version\":1,\"protect_app\":["
                + "{\"step\":1,\"title\":\"Open <b>Battery</b>\",\"image\":\"s1.png\"},"
                + "{\"step\":2,\"title\":\"Turn off sleeping\",\"image\":\"s2.png\"}]}").getBytes("UTF-8"));
        files.put("s1.png", png());
        files.put("s2.png", png());
        server.putGuide("samsung_protect_app", GuideDataServer.zip(files));
        // The guide data URL is read from a system property, so the download goes to the local
        // server.
        System.setProperty("guide.data.url", server.start());
        try {
            onDevice("samsung", "com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity");
            final AtomicBoolean ready = new AtomicBoolean();
            // The guide code signals a finished download with this local broadcast.
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ready.set(true);
                }
            }, new IntentFilter("evveto.runningapp.runningtracker.ACTION_LOCAL_BROADCAST_WEB_GUIDE_READY"));

            // The first start asks for the guide; with online steps not yet on disk, it starts the download.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The download runs off the main thread, so the loop sleeps for real and idles the
            // looper each round: 200 × 100 ms allows up to 20 s.
            for (int i = 0; i < 200 && !ready.get(); i++) {
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(ready.get());
            File dir = new File(PgManager.getInstance().guideDirPath);
            assertTrue(new File(dir, "info.json").isFile());
            // The last request body names the guide key as its magic, which shows that the
            // download asked for this guide.
            assertEquals("samsung_protect_app", new org.json.JSONObject(server.lastData).getString("magic"));

            // The Me tab's trouble-shooting row.
            PermissionGuideManager pm = PermissionGuideManager.getInstance(main);
            assertTrue(pm.needsGuide(main));
            // The Me tab row calls showGuideIfNeeded, which opens the guide dialog whose first row
            // starts the guide page.
            pm.showGuideIfNeeded(main);
            ((GuideDialog) ShadowDialog.getLatestDialog()).stepRow1.performClick();

            PermissionGuideActivity page = Robolectric.buildActivity(PermissionGuideActivity.class,
                    startedActivity(main, PermissionGuideActivity.class)).setup().get();
            ViewPager pager = page.findViewById(AppRes.IdRes.pg_guide_view_pager);
            assertEquals(2, pager.getAdapter().getCount());
            TextView tip = pager.findViewById(AppRes.IdRes.viewpager_item_tip);
            // Two steps give two pages, and the first title's <b> markup is shown as plain text.
            assertEquals("Open Battery", tip.getText().toString());
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running.
            server.stop();
        }
    }

    /**
     * A real 4 × 4 PNG is encoded so the unpacked images can be decoded when the pages are shown.
     */
    private static byte[] png() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void afterTheAppWasStoppedAFinishedRunOffersTheFixWithItsSettingsButton() {
        onDevice("HUAWEI", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        // The killed-status flag and the reminder-shown flag, together with a stored run, set up
        // the state in which the share screen offers this dialog.
        StepUtils.putIntSafe(app, "key_killed_status", 1);
        StepUtils.putBooleanSafe(app, "workout_reminder_dialog_showed", true);
        ShareActivityTest.storeRun(app, 1, 1, ShareActivityTest.START);
        Activity run = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.launch(run, 1, 1, 1, ShareActivityTest.START, true, false);
        // Screens.next moves on to the ShareActivity that launch started, and the one-second idle
        // lets the delayed dialog appear.
        Screens.next(run, ShareActivity.class);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FixIssueDialog);
        TextView action = dialog.findViewById(R.id.pg_tv_action);
        // The action button is labelled with the go-to-settings string, and clicking it closes the
        // dialog.
        assertEquals(app.getString(R.string.pg_go_to_set), action.getText().toString());
        action.performClick();
        assertTrue(!dialog.isShowing());
    }
}
