/*
 * Identifiers for setting rows, with MAX as the end marker; fromIndex maps an integer back to a
 * constant and falls back to DEFAULT outside the valid range.
 */
package unnamed;

public enum SettingItem {
    DEFAULT,
    GOAL,
    GENDER,
    SPEED,
    STEP_LENGTH,
    WEIGHT,
    SENSITIVITY,
    BATTERY_SAVE,
    AUTOMATIC,
    NOTIFICATION,
    REMINDER,
    WEEK_FIRST_DAY,
    FITBIT,
    FIX_ISSUE,
    UNIT_TYPE,
    BACKUP_RESTORE,
    FEEDBACK,
    INSTRUCTIONS,
    PRIVACY_POLICY,
    SUBTITLE_HELP,
    DEBUG_ITEM,
    LANGUAGE,
    REMOVE_AD,
    BACKUP_GOOGLE_DRIVE,
    VERSION,
    STEP_INFO,
    ACHIEVEMENT,
    PREMIUM,
    PROFILE_INFORMATION,
    PEDOMETER_SETTINGS,
    TRAINING,
    LEVEL,
    GPS_SWITCH,
    VOLUME,
    MUSIC,
    AF_DISTANCE,
    AF_CALORIE,
    AF_TIME,
    AF_PACE,
    TTS_SETTINGS,
    TTS_TEST,
    TTS_ENGINE,
    TTS_DOWNLOAD_ENGINE,
    TTS_VOICE,
    TTS_DOWNLOAD_VOICE,
    TTS_GO_SYS_SETTING,
    PAUSE_WHEN_CALL,
    TIME_INTERVAL,
    DISTANCE_INTERVAL,
    SHARE_HEADER,
    SHARE_SUMMARY,
    SHARE_DETAIL_ALL,
    SHARE_DETAIL_FAST,
    SHARE_DETAIL_SLOW,
    SHARE_DETAIL_TITLE,
    SHARE_FOOTER,
    SHARE_ADD_NOTE,
    STEP_COUNTER,
    AUTO_PAUSE,
    KEEP_TRACK_DONE,
    RESTART_PROGRESS,
    /**
     * MAX only bounds the valid indices; fromIndex never returns it.
     */
    MAX;

    /**
     * values() builds a new array on each call, so fromIndex fills this cache on its first call
     * and reuses it.
     */
    private static SettingItem[] cachedValues = null;

    public static SettingItem fromIndex(int index) {
        if (cachedValues == null) {
            SettingItem[] values = values();
            cachedValues = values;
        }
        // Index 5 returns WEIGHT, while -1 or MAX.ordinal() returns DEFAULT.
        if (index >= MAX.ordinal() || index < DEFAULT.ordinal()) {
            return DEFAULT;
        }
        return cachedValues[index];
    }
}
