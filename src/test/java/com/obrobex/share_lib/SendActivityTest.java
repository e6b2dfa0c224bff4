/*
 * Drives the share screens under Robolectric with native graphics. In the first test, a cover
 * chosen through the shared EditState singleton is drawn in ShareActivity. Its next button starts
 * SendActivity, and the test waits until imagePath is set. The second test gives the editor a
 * gallery result that is not an image. It checks that no bitmap is kept and that drawing and
 * dragging still work without throwing.
 */
package com.obrobex.share_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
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
        // mkdirs gives the export an existing folder; the test then expects the picture directly
        // inside it.
        out.mkdirs();
        EditState.getInstance().selectedIds.add(R.drawable.ic_wp_report);
        EditState.getInstance().path = out.getAbsolutePath();
        ShareActivity editor = Robolectric.buildActivity(ShareActivity.class).setup().visible().get();
        // Runs the posts queued during setup before the screen is drawn.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View screen = editor.getWindow().getDecorView();
        // The screen is drawn once, which places the cover in the editor.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        editor.findViewById(R.id.share_btn_next).performClick();
        Intent send = Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        SendActivity activity = Robolectric.buildActivity(SendActivity.class, send).setup().visible().get();
        // Each pass waits 100 ms of real time for background work, then advances the main looper
        // by 100 ms. There are at most 100 passes, about 10 s, and the loop stops as soon as
        // imagePath is set.
        for (int i = 0; i < 100 && activity.imagePath == null; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull("the export finished", activity.imagePath);
        File picture = new File(activity.imagePath);
        // The picture must land in the folder set as EditState.path.
        assertEquals(out, picture.getParentFile());
        assertTrue(picture.length() > 0);
    }

    @Test
    public void aGalleryPickThatIsNoPictureLeavesTheEditorDrawableAndDraggable() throws Exception {
        EditState.getInstance().selectedIds.add(R.drawable.ic_wp_report);
        ShareActivity editor = Robolectric.buildActivity(ShareActivity.class).setup().visible().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        GridView covers = editor.findViewById(R.id.share_select_cover_list);
        // Position 1 of the cover grid starts the pick activity whose intent is read next.
        covers.performItemClick(null, 1, 1);
        Intent pick = Shadows.shadowOf(editor).getNextStartedActivity();
        File notAPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "not_a_picture.jpg");
        Files.write(notAPicture.toPath(), "no image here".getBytes());
        // Answers the pick with a file URI whose bytes are plain text, although the name ends in
        // .jpg.
        Shadows.shadowOf(editor).receiveResult(pick, ShareActivity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
        // Waits up to 5 s of real time while a bitmap is still set; the assertion then needs it to
        // be null.
        for (int i = 0; i < 50 && EditState.getInstance().bitmap != null; i++) {
            Thread.sleep(100);
        }
        assertNull("the pick is not decoded", EditState.getInstance().bitmap);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View screen = editor.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        View bg = editor.findViewById(R.id.bg_view);
        // Down at (10,10), a move to (60,60), then up: a 50-pixel drag. The test passes if none of
        // these throws.
        bg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bg.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 60, 0));
        bg.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 60, 0));
    }
}
