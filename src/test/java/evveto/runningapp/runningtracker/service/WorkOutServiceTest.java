package evveto.runningapp.runningtracker.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Locale;

import evveto.runningapp.runningtracker.activity.WorkoutActivityTest;

@RunWith(RobolectricTestRunner.class)
public class WorkOutServiceTest {

    @Test
    public void theRunAnnouncesItsFirstSegmentOnceTheVoiceEngineIsReady() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The voice engine the user chose (Robolectric lists none for the app to pick), English available.
        ReflectionHelpers.callStaticMethod(Class.forName("unnamed.PrefsHelper"), "putStringSync",
                ClassParameter.from(Context.class, app),
                ClassParameter.from(String.class, "tts_engine_name"), ClassParameter.from(String.class, "com.google.android.tts"));
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);

        WorkoutActivityTest.startRunFromPlanDay();
        // The countdown's first cue wakes the engine.
        for (int i = 0; i < 4 && ShadowTextToSpeech.getLastTextToSpeechInstance() == null; i++) {
            WorkoutActivityTest.idle(1);
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(tts);
        ShadowTextToSpeech shadow = Shadows.shadowOf(tts);
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Class<?> voice = Class.forName("unnamed.VoiceSettings");
        for (int i = 0; i < 50 && !(Boolean) ReflectionHelpers.callStaticMethod(voice, "isReady",
                ClassParameter.from(Context.class, app)); i++) {
            Thread.sleep(100);
        }
        WorkoutActivityTest.idle(15);
        // The run's first segment is announced as it starts.
        assertTrue(shadow.getSpokenTextList().toString(), shadow.getSpokenTextList().contains("walk slowly for 5 minutes"));
    }
}
