/*
 * Drives the debug voice screen end to end: it stores a chosen voice engine, opens the screen,
 * steps from the first tip to the next one, then taps the speak button until Robolectric's
 * text-to-speech shadow records spoken text. The speak button works in two phases, so the test
 * must start the engine, report its initialisation by hand through the captured listener, and only
 * then expect speech.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import evveto.runningapp.runningtracker.R;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void speaksTheTipItShows() throws Exception {
        // The voice engine the user chose (Robolectric lists none for the app to pick).
        ReflectionHelpers.callStaticMethod(Class.forName("unnamed.PrefsHelper"), "putStringSync",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                ClassParameter.from(String.class, "tts_engine_name"), ClassParameter.from(String.class, "com.google.android.tts"));
        // The debug menu's "功能测试入口" entry starts it so.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DebugActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() runs create, start and resume, so the first tip is already filled in when the
        // assertions run.
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
        EditText tip = debug.findViewById(R.id.tv_tts_value);
        assertEquals("Warm up", tip.getText().toString());

        // One tap on the next button moves both the index label and the tip text to the second
        // entry, "walk_slow 1" and "Walk slowly".
        debug.findViewById(R.id.btn_next_tts).performClick();
        assertEquals("walk_slow 1", ((TextView) debug.findViewById(R.id.tv_tts_index)).getText().toString());
        assertEquals("Walk slowly", tip.getText().toString());

        // English and US English are registered as available before the first tap creates the
        // engine, so the engine reports English as available.
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.ENGLISH);
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.US);
        // The first tap starts the engine; once it is ready, a tap speaks the tip.
        debug.findViewById(R.id.btn_say_tts).performClick();
        // The shadow keeps the most recently built engine, which is the one the first tap created.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(tts);
        ShadowTextToSpeech shadow = Shadows.shadowOf(tts);
        // The shadow never calls onInit itself, so SUCCESS is delivered here through the listener
        // the screen passed in.
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Tries for up to 50 rounds of 100 ms, about 5 seconds, draining the main looper and
        // tapping again each time, and stops as soon as any text has been spoken.
        for (int i = 0; i < 50 && shadow.getLastSpokenText() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            debug.findViewById(R.id.btn_say_tts).performClick();
        }
        // The spoken text is the tip in lower case ("Walk slowly" becomes "walk slowly"), not the
        // exact string shown in the field.
        assertEquals("walk slowly", shadow.getLastSpokenText());
    }
}
