/*
 * Tests the voice settings screen. A test phrase must be spoken once a text-to-speech engine
 * reports ready. An engine picked from the screen's list must first be checked for voice data and
 * then speak. The tests register an engine and language availability themselves, fire onInit by
 * hand and poll until spoken text appears.
 */
package evveto.runningapp.runningtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import evveto.runningapp.runningtracker.FreshProcess;
import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.Screens;
import unnamed.TtsHelper;

@RunWith(RobolectricTestRunner.class)
public class TTSConfigActivityTest {

    @Test
    public void theTestVoiceIsSpoken() throws Exception {
        // The voice engine the user chose before (Robolectric lists none), with English on it.
        ReflectionHelpers.callStaticMethod(Class.forName("unnamed.PrefsHelper"), "putStringSync",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                ClassParameter.from(String.class, "tts_engine_name"), ClassParameter.from(String.class, "com.google.android.tts"));
        // Both locales are marked available, so a language check on the engine succeeds for
        // English.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);

        MainActivity main = Screens.main();
        Screens.clickRow(Screens.meTab(main), main.getString(R.string.tts_option));
        TTSConfigActivity voice = Screens.next(main, TTSConfigActivity.class);
        Screens.clickRow((RecyclerView) voice.findViewById(R.id.rv_setting_list), voice.getString(R.string.tts_test));

        // The tap starts the helper's engine (throwaway engines that only list the installed ones may
        // be made after it); the test voice follows once that engine reports it is ready.
        TextToSpeech tts = TtsHelper.getInstance(voice).tts;
        assertNotNull(tts);
        ShadowTextToSpeech shadow = Shadows.shadowOf(tts);
        // SUCCESS is delivered by hand to the helper's engine, which releases the pending test
        // phrase.
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Waits up to 100 rounds of 100 ms real sleep plus a main looper run, since the phrase may
        // be posted from another thread.
        for (int i = 0; i < 100 && shadow.getLastSpokenText() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(voice.getString(R.string.ttslib_test_result_tip), shadow.getLastSpokenText());
    }

    @Test
    public void anEngineChosenOnTheScreenIsCheckedForVoiceDataThenHeard() throws Exception {
        FreshProcess.reset();
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "com.google.android.tts";
        engine.serviceInfo.name = "com.google.android.tts.service.GoogleTTSService";
        engine.serviceInfo.applicationInfo = new ApplicationInfo();
        engine.nonLocalizedLabel = "Speech Services";
        // One resolve entry for the TTS service action makes the package manager list exactly this
        // engine, at position 0 of the dialog.
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.TTS_SERVICE"), engine);
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);

        // The engine row reopens the screen so (and ends the process, which a test cannot).
        TTSConfigActivity.launch(app, true);
        // The screen is built from the intent that launch sent through the application context.
        TTSConfigActivity screen = Robolectric.buildActivity(TTSConfigActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        AlertDialog engines = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking item 0 picks the only registered engine.
        engines.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult check = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.speech.tts.engine.CHECK_TTS_DATA", check.intent.getAction());
        assertEquals("com.google.android.tts", check.intent.getPackage());
        // 1003 is the request code under which the screen sends the voice data check.
        assertEquals(1003, check.requestCode);
        Intent data = new Intent().putStringArrayListExtra("availableVoices", new ArrayList<>(Arrays.asList("en-US")));
        // Result code 1 is TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, and availableVoices lists
        // en-US, which lets the screen go on to create an engine.
        Shadows.shadowOf(screen).receiveResult(check.intent, 1, data);

        // The last created instance is taken because the screen builds a new engine after the
        // check passes.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech shadow = Shadows.shadowOf(tts);
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        for (int i = 0; i < 100 && shadow.getLastSpokenText() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(screen.getString(R.string.ttslib_test_result_tip), shadow.getLastSpokenText());
    }
}
