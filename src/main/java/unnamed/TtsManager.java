/*
 * Static entry points for spoken prompts, built on TtsHelper, VoiceSettings, PrefsHelper and
 * SoundEffectPlayer. Text given to speak or speakOnce has each slash replaced by an underscore, is
 * wrapped in an IgnoreCaseKey, and goes forward only if neither mute preference is set. When the
 * voice settings are not ready, getTts is called and the text is not passed to speak. init picks a
 * TTS engine when none is stored, saves its name and label, initialises TtsHelper and attaches a
 * done callback that removes itself; the stop methods reach both the sound-effect player and the
 * speech helper.
 */
package unnamed;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.EngineInfo;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public final class TtsManager {
    /**
     * Holder-class idiom: the JVM builds INSTANCE when getInstance first touches this class, and
     * class initialisation guarantees the object is created only once, even with concurrent
     * callers.
     */
    static final class InstanceHolder {
        final static TtsManager INSTANCE = new TtsManager();
    }

    private TtsManager() {
    }

    public static TtsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null or empty input is returned unchanged; otherwise every '/' becomes '_', so "a/b/c" gives
     * "a_b_c".
     */
    private static String toSafeName(String paramString) {
        String name = paramString;
        if (!TextUtils.isEmpty(paramString)) {
            name = paramString.replace("/", "_");
        }
        return name;
    }

    /**
     * Unlike stopSpeech, this only forgets the sound-effect ids instead of stopping their streams,
     * and then asks TtsHelper to stop.
     */
    public static void stopAll(Context context) {
        SoundEffectPlayer soundEffectPlayer = SoundEffectPlayer.getInstance(context);
        soundEffectPlayer.clearSoundIds();
        TtsHelper.getInstance(context).stop();
    }

    public static void applyEngine(Context context, EngineInfo engineInfo) {
        if (engineInfo != null) {
            saveEngine(context, engineInfo.name, engineInfo.label);
        }
    }

    /**
     * Speaks only when both "all_sound_mute" and "speaker_mute" are false. When the engine is not
     * ready nothing is spoken; engineSelected is set and getTts is called instead.
     */
    private static void speakInternal(Context context, IgnoreCaseKey list, boolean interrupt) {
        boolean mute = PrefsHelper.getBoolean(context, "all_sound_mute");
        if (!mute && !PrefsHelper.getBoolean(context, "speaker_mute")) {
            VoiceSettings.getInstance();
            if (VoiceSettings.isReady(context)) {
                String tmpStr = list.name;
                TtsHelper.getInstance(context).speak(context, tmpStr, interrupt);
            } else {
                TtsHelper.getInstance(context).engineSelected = true;
                TtsHelper.getInstance(context).getTts();
            }
        }
    }

    /**
     * Name and label are stored under separate keys. The label key is spelled tts_engine_lable, so
     * any reader must use that exact spelling.
     */
    private static void saveEngine(Context context, String engineName, String engineLabel) {
        resetEngineCheck();
        PrefsHelper.putStringAsync(context, "tts_engine_lable", engineLabel);
        PrefsHelper.putStringAsync(context, "tts_engine_name", engineName);
    }

    public static void speak(Context context, String paramString, boolean interrupt) {
        speakInternal(context, new IgnoreCaseKey(toSafeName(paramString)), interrupt);
        // This flag is set after the request returns, and only here; speakOnce leaves it as it is.
        TtsHelper.getInstance(context).speakInterrupted = true;
    }

    public static void speakOnce(Context context, String paramString, boolean interrupt) {
        IgnoreCaseKey tmpKey = new IgnoreCaseKey(toSafeName(paramString));
        speakInternal(context, tmpKey, interrupt);
    }

    public static void stopSpeech(Context context) {
        try {
            SoundEffectPlayer.getInstance(context).stopAll();
            // Speech is cut by speaking a single space with interrupt set rather than by a stop
            // call. Any exception from either step is printed and swallowed.
            TtsHelper.getInstance(context).speak(context, " ", true);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    private synchronized void initEngine(Context context, Locale locale, Class<?> paramClass) {
        InstanceHolder.INSTANCE.handle = null;
        Context localContext = context.getApplicationContext();
        LocaleHelper.setLocale(localContext, locale);
        // Captured before engineSelected is forced to true, so the no-engine tip further down
        // appears only when no selection had been flagged before this call.
        boolean selectedBefore = TtsHelper.getInstance(context).engineSelected;
        TtsHelper.getInstance(context).engineSelected = true;
        String tmpName = PrefsHelper.getString(context, "tts_engine_name", "");
        // A missing preference reads as the empty default, so a first run takes the discovery
        // branch. Any stored name skips discovery and only marks the default check as done.
        if (TextUtils.isEmpty(tmpName)) {
            // This TextToSpeech, built with no listener, is used only to list the installed
            // engines. It is shut down before any engine is chosen, and the list goes to
            // VoiceSettings together with a reset index and picoFound flag.
            TextToSpeech textToSpeech = new TextToSpeech(context, null);
            List<EngineInfo> engineList = textToSpeech.getEngines();
            VoiceSettings tmpSet = VoiceSettings.getInstance();
            tmpSet.index = 0;
            tmpSet.picoFound = false;
            tmpSet.engines = engineList;
            textToSpeech.shutdown();
            try {
                EngineInfo localEngineInfo1 = TtsHelper.findEngineByName("com.google.android.tts", engineList);
                EngineInfo localEngineInfo2 = TtsHelper.findEngineByName("com.samsung.SMT", engineList);
                // Preference order is the Google engine, then the Samsung one, then the first
                // listed engine. has_checked_default_engine is written only for the first two. For
                // example, with engines [X, com.samsung.SMT], Samsung is chosen even though X is
                // listed first.
                if (localEngineInfo1 != null) {
                    PrefsHelper.putBoolean(context, "has_checked_default_engine", true);
                    applyEngine(context, localEngineInfo1);
                    resetEngineCheck();
                } else if (localEngineInfo2 != null) {
                    PrefsHelper.putBoolean(context, "has_checked_default_engine", true);
                    applyEngine(context, localEngineInfo2);
                    resetEngineCheck();
                } else if (engineList.size() > 0) {
                    EngineInfo localEngineInfo3 = TtsHelper.findEngineByName(engineList.get(0).name, engineList);
                    if (localEngineInfo3 != null) {
                        applyEngine(context, localEngineInfo3);
                        textToSpeech.getDefaultEngine();
                        resetEngineCheck();
                    }
                } else {
                    // With an empty engine list nothing is saved, and the tip is shown only under
                    // the condition captured at the start.
                    if (!selectedBefore) {
                        TtsHelper.getInstance(context).showNoTtsTip(context, true);
                    }
                    resetEngineCheck();
                }
            } catch (Exception localException2) {
                localException2.printStackTrace();
            }
        } else {
            PrefsHelper.putBoolean(context, "has_checked_default_engine", true);
        }
        // Runs on every init, whether or not discovery ran. The listener is attached after init
        // and sets the field back to null on its first onDone.
        TtsHelper.getInstance(context).init(paramClass);
        TtsHelper.getInstance(context).listener = new TtsHelper.DoneCallback() {
            @Override
            public final void onDone() {
                TtsHelper.getInstance(context).listener = null;
            }
        };
    }

    /**
     * True when TtsHelper reports speech or the sound-effect player's focus flag is set; false
     * only when both are false.
     */
    public static boolean isSpeaking() {
        boolean tmp = TtsHelper.isSpeaking();
        if ((!SoundEffectPlayer.isAudioFocusHeld())&&(!tmp)) {
            return false;
        } else {
            return true;
        }

    }

    public static void resetEngineCheck() {
        if (InstanceHolder.INSTANCE.handle != null) {
            TtsManager instance = InstanceHolder.INSTANCE;
        }
    }

    public static void enableAudioFocusRequest(Context context) {
        PrefsHelper.putBoolean(context, "speaker_enable_request_audio_focus", true);
    }


    /**
     * Both this method and initEngine lock the same instance monitor, which Java lets the holder
     * re-enter, so concurrent init calls run one at a time.
     */
    public final synchronized void init(Context context, Locale locale, Class<?> paramClass) {
        initEngine(context, locale, paramClass);
    }
    private TtsHandle handle;

    public interface TtsHandle {

    }
}
