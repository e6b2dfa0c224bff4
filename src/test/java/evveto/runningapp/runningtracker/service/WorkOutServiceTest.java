/*
 * Covers two things the run service does. First, a run started from a plan day speaks its first
 * segment once the text-to-speech engine reports ready: the test stores an engine preference
 * through reflection, declares English available, waits for the engine instance, fires its init
 * callback and polls VoiceSettings.isReady before idling the run. Second,
 * PolylineUtils.simplifyPath thins a route to the points that change its shape.
 */
package evveto.runningapp.runningtracker.service;

import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import evveto.runningapp.runningtracker.activity.WorkoutActivityTest;
import unnamed.GeoPoint;
import unnamed.PolylineUtils;
import unnamed.WrappedBounds;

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
        // The shadow engine does not initialise on its own, so the test calls the stored listener
        // with SUCCESS.
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Class<?> voice = Class.forName("unnamed.VoiceSettings");
        // Readiness is polled for up to 50 × 100 ms = 5 s of real time before the run is idled for
        // 15 s.
        for (int i = 0; i < 50 && !(Boolean) ReflectionHelpers.callStaticMethod(voice, "isReady",
                ClassParameter.from(Context.class, app)); i++) {
            Thread.sleep(100);
        }
        WorkoutActivityTest.idle(15);
        // The run's first segment is announced as it starts.
        assertTrue(shadow.getSpokenTextList().toString(), shadow.getSpokenTextList().contains("walk slowly for 5 minutes"));
    }

    @Test
    public void theSavedRouteKeepsOnlyThePointsThatBendIt() {
        // As the run's end simplifies its route (tolerance 1 m) before storing it: the second point
        // bends the route, the third lies within a metre of the line from the second to the last and is dropped.
        List<GeoPoint> route = new ArrayList<>();
        route.add(new GeoPoint(50.00002, 8.00008));
        route.add(new GeoPoint(50.00004, 8.00006));
        route.add(new GeoPoint(50.00006, 8.00008));
        route.add(new GeoPoint(50.00008, 8.00008));
        // With a 1.0 m tolerance, four points become three; index 1 is still the point at latitude
        // 50.00004, which bends the route.
        List<GeoPoint> kept = PolylineUtils.simplifyPath(route, 1.0, new WrappedBounds());
        assertEquals(3, kept.size());
        assertEquals(50.00004, kept.get(1).lat, 1e-9);
    }
}
