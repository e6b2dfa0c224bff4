/*
 * Checks that the feedback dialog's send action starts an ACTION_SEND_MULTIPLE email carrying log
 * files as content URIs. It writes four files into CrashLogger's crash directory, enters text,
 * presses the positive button and then reads the started activities until it finds the send
 * intent. It checks the recipient, the attached URIs and their order, and that the first URI can
 * be read back through the content resolver.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import evveto.runningapp.runningtracker.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedbackHelperTest {

    private static void write(File file) throws Exception {
        try (FileWriter out = new FileWriter(file)) {
            out.write("log line\n");
        }
    }

    @Test
    public void theFeedbackEmailCarriesTheLogFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logs are written to the directory that CrashLogger reports, the place the feedback code
        // collects attachments from.
        File dir = new File(CrashLogger.getCrashDir(app));
        write(new File(dir, "crash.log"));
        write(new File(dir, "data.log"));
        write(new File(dir, "sync.log"));
        // sync.touch sits next to sync.log; while it exists, sync.log is left out of the email.
        write(new File(dir, "sync.touch"));

        // The Me tab's feedback row.
        MaterialDialog dialog = FeedbackHelper.buildFeedbackDialog(main).show();
        dialog.getInputEditText().setText("It stops counting");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent email;
        // Other activities may have been started first, so each one is consumed until the send
        // intent appears; running out returns null and fails the assertion.
        do {
            email = Shadows.shadowOf(app).getNextStartedActivity();
            assertNotNull(email);
        } while (!Intent.ACTION_SEND_MULTIPLE.equals(email.getAction()));
        assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // sync.log stays out while sync.touch is there.
        assertEquals(2, files.size());
        // The URIs go through the app's file provider under cache/crash, crash.log first and then
        // data.log.
        assertEquals("content://evveto.runningapp.runningtracker.fileprovider/cache/crash/crash.log", files.get(0).toString());
        assertEquals("content://evveto.runningapp.runningtracker.fileprovider/cache/crash/data.log", files.get(1).toString());
        // Reading back through the resolver shows that the provider serves the real file; the \A
        // delimiter reads the whole stream as one token.
        assertEquals("log line\n", new java.util.Scanner(app.getContentResolver().openInputStream(files.get(0))).useDelimiter("\\A").next());
    }
}
