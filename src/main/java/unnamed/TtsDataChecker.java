package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * Whether the engine's voice data is installed ("tts_data_not_install", set by the init listener
 * from the voice's features) and whether the voice-data check has run ("voice_config").
 */
final class TtsDataChecker {
    public static boolean isDataInstalled(Context context) {
        return !PrefsHelper.getBoolean(context, "tts_data_not_install");
    }

    public static boolean isDataChecked(Context context) {
        return !TextUtils.isEmpty(PrefsHelper.getString(context, "voice_config", ""));
    }
}
