/*
 * Checks the share-report screen reached from a finished run's share button. It covers saving the
 * rendered card as a JPEG and handing it out through the file provider, and building the day card
 * from the daily report. It also covers uploading to a local server before a targeted share,
 * attaching the file when the upload fails, picking a cover from the gallery, and offering another
 * app when the target is not installed. Native graphics mode lets the card really be drawn and
 * compressed, and work that finishes off the main thread is waited for by polling.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import evveto.runningapp.runningtracker.FreshProcess;
import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.Screens;
import unnamed.ActivityLog;
import unnamed.DailyReportDialog;
import unnamed.DateUtils;
import unnamed.ImageFileUtils;
import unnamed.LogStore;
import unnamed.StepUtils;
import unnamed.server.UploadServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareReportActivityTest {

    @Before
    public void freshProcess() {
        FreshProcess.reset();
    }

    /** Opens the finished run's screen and taps its share button, as the user does. */
    static ShareReportActivity openShare(Application app) {
        ShareActivityTest.storeRun(app, 1, 1, ShareActivityTest.START);
        // Granting storage write up front keeps the image save from stopping at a permission
        // prompt.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity run = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.launch(run, 1, 1, 1, ShareActivityTest.START, null, false);
        // The share screen is built from the intent the host started, which carries the stored
        // run's week, day and start time.
        ShareActivity finished = Robolectric.buildActivity(ShareActivity.class, Shadows.shadowOf(run).getNextStartedActivity()).setup().get();
        finished.findViewById(R.id.btn_share).performClick();
        Intent share = Shadows.shadowOf(finished).getNextStartedActivity();
        // visible() attaches the window, so the card's views are laid out before it is rendered.
        ShareReportActivity activity = Robolectric.buildActivity(ShareReportActivity.class, share).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Polls up to 100 rounds. Each round advances the main looper by 100 ms and sleeps 50 ms of
     * real time, so background threads can post back. Returns the first started intent, or null
     * after about 10 s of looper time, so that the caller's assertNotNull fails with its message.
     */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void shareWritesTheImageFileAndSendsItThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShareReportActivity activity = openShare(app);
        activity.findViewById(R.id.iv_more).performClick();
        Intent chooser = awaitStarted(activity);
        assertNotNull("a share intent is sent", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        // The uri path ends with the fixed file name the picture is written under in the image
        // directory, which is read back next.
        assertTrue(uri.getPath().endsWith("/screen_shot.jpg"));
        byte[] picture = java.nio.file.Files.readAllBytes(new File(ImageFileUtils.getImageDirectory(app), "screen_shot.jpg").toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, showing that a real compressed picture was
        // written.
        assertEquals("a JPEG picture", (byte) 0xFF, picture[0]);
        assertEquals((byte) 0xD8, picture[1]);
    }

    @Test
    public void theDayImageFromTheDailyReportShowsTheDaysDistanceAndCalories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // One hourly entry for yesterday with 8350 steps, 5.73 distance and 346 calories, which
        // the daily report's card must show.
        LogStore.saveRecord(app, new ActivityLog(0, DateUtils.toDayKey(yesterday), new JSONArray(
                "[{\"hour\":9,\"steps\":8350,\"distance\":5.73,\"calories\":346,\"cost_ms\":5010000}]")));
        Screens.main();
        // The reminder extra makes MainActivity show the daily report dialog, which the next step
        // takes as the latest dialog.
        Intent fromReminder = new Intent(app, MainActivity.class).putExtra("key_from_reminder", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromReminder).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((DailyReportDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_share).performClick();
        ShareReportActivity share = Screens.next(main, ShareReportActivity.class);
        // In miles, 5.73 km is 5.73 × 0.6214 ≈ 3.56, so the expected text follows the stored unit
        // type.
        String distance = StepUtils.getUnitType(app) == 0 ? "5.73" : "3.56";
        assertEquals(distance, ((TextView) share.findViewById(R.id.cs_tv_distance)).getText().toString());
        assertEquals("346", ((TextView) share.findViewById(R.id.cs_tv_kcal)).getText().toString());
    }

    @Test
    public void facebookShareUploadsThePictureAndSendsTheServersLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        Shadows.shadowOf(app.getPackageManager()).installPackage(facebook);
        File dir = new File(app.getCacheDir(), "uploads");
        // A local server stores uploads under the cache dir; the endpoint is handed over through
        // the share.upload.url system property.
        UploadServer server = new UploadServer(dir).start();
        System.setProperty("share.upload.url", server.url() + "/file/store");
        try {
            ShareReportActivity activity = openShare(app);
            activity.findViewById(R.id.iv_fb).performClick();
            Intent send = awaitStarted(activity);
            assertNotNull("the share is sent after the upload", send);
            assertEquals("com.facebook.katana", send.getPackage());
            String text = send.getStringExtra(Intent.EXTRA_TEXT);
            // The shared text must carry the image link under the server's /files/ path.
            assertTrue(text, text.contains("imgUrl=" + server.url() + "/files/"));
            assertEquals("the picture is stored on the server", 1, dir.list().length);
        } finally {
            // Cleared and stopped in finally, so a failed assertion does not leave the property or
            // the server behind for later tests.
            System.clearProperty("share.upload.url");
            server.stop();
        }
    }

    @Test
    public void facebookShareSendsThePictureWhenTheUploadFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        Shadows.shadowOf(app.getPackageManager()).installPackage(facebook);
        int closedPort;
        // Binding port 0 and then closing the socket yields a port nothing listens on, so the
        // upload is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("share.upload.url", "http://localhost:" + closedPort + "/file/store");
        try {
            ShareReportActivity activity = openShare(app);
            activity.findViewById(R.id.iv_fb).performClick();
            Intent send = awaitStarted(activity);
            assertNotNull("the share is sent though the upload failed", send);
            assertEquals("com.facebook.katana", send.getPackage());
            // The fallback attaches the picture as a stream instead of a link.
            assertNotNull("the picture is attached", send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertFalse("the progress dialog is gone", ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.clearProperty("share.upload.url");
        }
    }

    @Test
    public void changeCoverOffersTheCameraAndTheGallery() {
        ShareReportActivity activity = openShare(RuntimeEnvironment.getApplication());
        activity.findViewById(R.id.tv_camera).performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        // The browse choice must start an activity that asks for a picture; the test only checks
        // that something was started.
        choices.findViewById(R.id.tv_browser).performClick();
        assertNotNull("a picture is asked for", Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutInstagramItsButtonOffersAnotherApp() throws Exception {
        ShareReportActivity activity = openShare(RuntimeEnvironment.getApplication());
        activity.findViewById(R.id.iv_ins).performClick();
        TextView other = null;
        // Polls like awaitStarted, but for a latest dialog that has the other-app button, since a
        // different dialog may be showing first.
        for (int i = 0; i < 100 && other == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            other = dialog == null ? null : (TextView) dialog.findViewById(R.id.btn_share_with_other_app);
            Thread.sleep(50);
        }
        assertNotNull("the not-installed dialog shows", other);
        other.performClick();
        // The other-app button sends a system chooser instead of targeting one package.
        assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
    }
}
