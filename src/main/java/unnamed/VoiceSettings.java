package unnamed;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the voice engine shared by TtsHelper and TtsManager: whether the engine is ready to
 * speak, and the walk over the installed engines that the voice-data check makes (the engines, the
 * index being checked, and the pico engine kept as a fallback).
 */
final class VoiceSettings {
    private static final VoiceSettings INSTANCE = new VoiceSettings();
    private static volatile boolean ready;

    int index;
    List<TextToSpeech.EngineInfo> engines = new ArrayList<TextToSpeech.EngineInfo>();
    boolean picoFound;
    String picoLabel;
    JSONArray picoVoices;

    private VoiceSettings() {
    }

    public static VoiceSettings getInstance() {
        return INSTANCE;
    }

    public static boolean isReady(Context context) {
        return ready;
    }

    public static void setReady(Context context, boolean isReady) {
        ready = isReady;
    }
}
