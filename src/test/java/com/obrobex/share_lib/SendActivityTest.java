package com.obrobex.share_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import evveto.runningapp.runningtracker.R;
import unnamed.EditState;

/** The cover editor is started from its own screen: nothing in the app starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendActivityTest {

    @Test
    public void coverEditorNextExportsThePicture() throws Exception {
        // What a caller of the library hands over: the covers to choose from and the output folder.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share");
        out.mkdirs();
        EditState.getInstance().selectedIds.add(R.drawable.ic_wp_report);
        EditState.getInstance().path = out.getAbsolutePath();
        ShareActivity editor = Robolectric.buildActivity(ShareActivity.class).setup().visible().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View screen = editor.getWindow().getDecorView();
        // The screen is drawn once, which places the cover in the editor.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        editor.findViewById(R.id.share_btn_next).performClick();
        Intent send = Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        SendActivity activity = Robolectric.buildActivity(SendActivity.class, send).setup().visible().get();
        for (int i = 0; i < 100 && activity.imagePath == null; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull("the export finished", activity.imagePath);
        File picture = new File(activity.imagePath);
        assertEquals(out, picture.getParentFile());
        assertTrue(picture.length() > 0);
    }
}
