/*
 * Sends analytics events through FirebaseEventLogger, some only for a sampled share of sessions.
 * Each SampleRate gets one random float in sampleCache, drawn on first use and kept until the app
 * has been paused for more than 5 seconds. This keeps a session consistently in or out for each
 * rate. updateForegroundCount records pauseTime when both counters reach zero, and the next
 * getInstance call clears the draws if the pause was long enough. Every logging path except
 * logEventValues first checks isAnalyticsEnabled and swallows any Exception or Error.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class SampledEventLogger {

    private static SampledEventLogger instance;

    private SampledEventLogger() {
    }

    /**
     * These counters are kept by updateForegroundCount and never go below zero.
     */
    private static int foregroundCount;

    private static int backgroundCount;

    /**
     * This holds the elapsedRealtime at which both counters reached zero; 0 means no pause is
     * pending.
     */
    private static long pauseTime;

    /**
     * Example: pauseTime 100000 and now 106000 is past 105000, so the draws are cleared. At 103000
     * they are kept. pauseTime is reset to 0 either way, so a pause is judged only once, at the
     * first call after it.
     */
    private static SampledEventLogger getInstance() {
        if (instance == null) {
            instance = new SampledEventLogger();
        }
        // After a pause longer than 5 seconds, the sampling values are drawn anew
        if (pauseTime > 0L) {
            if (SystemClock.elapsedRealtime() > pauseTime + 5000L) {
                sampleCache.clear();
            }
            pauseTime = 0L;
        }
        return instance;
    }

    public static void logPageSample10(Context context, String item) {
        // The "10%" suffix marks the item as sampled at SAMPLE_10, and it is sent under a fixed
        // content type.
        String value = item + "10%";
        SampleRate sampleRate = SampleRate.SAMPLE_10;
        if (getInstance() != null && isAnalyticsEnabled(context)) {
            try {
                if (shouldSample(sampleRate)) {
                    FirebaseEventLogger.logSelectContent(context, "页面统计", value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    public static void logEventSample10(Context context, String key, String eventKey, String desc, Long value) {
        logSampledEvent(context, key + "10%", eventKey, desc, value, SampleRate.SAMPLE_10);
    }

    /**
     * A key starting with "daily_" has '%' turned into 'P' and goes out through logEventValues
     * with its value. Any other key is sent as select-content with eventKey, or "eventKey-desc"
     * when desc is non-empty. Example: logEventSample10 with "daily_run" sends under
     * "daily_run10P".
     */
    private static void logSampledEvent(Context context, String key, String eventKey, String desc, Long value,
                                        SampleRate sampleRate) {
        if (getInstance() != null) {
            if (!isAnalyticsEnabled(context)) return;
            try {
                if (shouldSample(sampleRate)) {
                    // SAMPLE_DEFAULT always passes shouldSample, because the switch has no case
                    // for it.
                    if (key != null && key.startsWith("daily_")) {
                        key = key.replace("%", "P");
                        if (!TextUtils.isEmpty(desc)) {
                            String label = eventKey + ", " + desc;
                        }
                        logEventValues(context, key, eventKey, desc, value);
                    } else {
                        if (desc != null && desc.length() != 0) {
                            FirebaseEventLogger.logSelectContent(context, key, eventKey + "-" + desc);
                        } else {
                            FirebaseEventLogger.logSelectContent(context, key, eventKey);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    public static void logEventDefault(Context context, String key, String ev, String contentType) {
        // contentType ends up as desc, and the value is null.
        logSampledEvent(context, key, ev, contentType, null, SampleRate.SAMPLE_DEFAULT);
    }

    /**
     * logEventDefault with a value: sent whenever analytics are enabled, and a "daily_" key goes
     * out with its value.
     */
    public static void logEvent(Context context, String key, String eventKey, String desc, Long value) {
        logSampledEvent(context, key, eventKey, desc, value, SampleRate.SAMPLE_DEFAULT);
    }

    public static void logEventDefaultRate(Context context, String key, String eventKey, String desc) {
        // This behaves the same as logEventDefault.
        logEventDefault(context, key, eventKey, desc);
    }

    public static void logEventValues(Context context, String key, String eventKey, String desc, Long value) {
        // A null value is sent as 0, so all three parameters are always present. item_id may still
        // be null.
        long eventValue = value == null ? 0L : value;
        FirebaseEventLogger.logEvent2(context, key, new String[]{"content_type", "item_id", "value"},
                new Object[]{eventKey, desc, eventValue});
    }

    public static void logEventSample1(Context context, String key, String eventKey, String desc, Long value) {
        logSampledEvent(context, key + "1%", eventKey, desc, value, SampleRate.SAMPLE_1);
    }

    /**
     * These events are not sampled. A null e throws inside the try and is only printed.
     */
    public static void logException(Context context, String message, Throwable e) {
        if (getInstance() != null) {
            if (isAnalyticsEnabled(context)) {
                try {
                    FirebaseEventLogger.logSelectContent(context, "Exception统计", message + ":" + e.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (Error e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * count=true increments the counter chosen by isForeground, and false decrements it. Example:
     * foreground 1 and background 0, then (true, false) gives 0 and 0, so pauseTime is set. A
     * clamped decrement while both are already zero resets pauseTime again.
     */
    public static void updateForegroundCount(boolean isForeground, boolean count) {
        if (count) {
            if (!isForeground) {
                ++backgroundCount;
            } else {
                ++foregroundCount;
            }
        } else if (!isForeground) {
            --backgroundCount;
        } else {
            --foregroundCount;
        }

        if (foregroundCount < 0) {
            foregroundCount = 0;
        }

        if (backgroundCount < 0) {
            backgroundCount = 0;
        }

        if (foregroundCount == 0 && backgroundCount == 0) {
            pauseTime = SystemClock.elapsedRealtime();
        }

    }

    /**
     * Analytics count as off when AdConfigHelper.checkAvailable throws or
     * RemoteConfig.isNonPersonalized is true.
     */
    private static boolean isAnalyticsEnabled(Context context) {
        boolean analyticsEnabled = true;

        try {
            AdConfigHelper.checkAvailable(context);
        } catch (Exception e) {
            analyticsEnabled = false;
        }

        if (analyticsEnabled) {
            analyticsEnabled = !RemoteConfig.isNonPersonalized(context);
        }

        return analyticsEnabled;
    }

    private static boolean shouldSample(SampleRate sampleRate) {
        Float sample = sampleCache.get(sampleRate);
        if (sample == null) {
            // A miss fills every rate at once from one time-seeded Random, so all draws change
            // together.
            Random random = new Random(System.currentTimeMillis());
            SampleRate[] sampleRates = SampleRate.values();
            int len = sampleRates.length;

            for (int i = 0; i < len; ++i) {
                SampleRate sampleRateRandom = sampleRates[i];
                Float randomValue = Float.valueOf(random.nextFloat());
                sampleCache.put(sampleRateRandom, randomValue);
            }

            sample = sampleCache.get(sampleRate);
        }

        boolean b = true;

        // A rate passes only when its draw is strictly above the threshold, giving roughly 10%,
        // 5%, 1% and 0.1%. Example: a SAMPLE_10 draw of 0.93 passes, while 0.9 fails.
        // SAMPLE_DEFAULT keeps b true.
        switch (sampleRate) {
            case SAMPLE_10:
                if (sample.floatValue() <= 0.9F) {
                    b = false;
                }
                break;
            case SAMPLE_5:
                if (sample.floatValue() <= 0.95F) {
                    b = false;
                }
                break;
            case SAMPLE_1:
                if (sample.floatValue() <= 0.99F) {
                    b = false;
                }
                break;
            case SAMPLE_P1:
                if (sample.floatValue() <= 0.999F) {
                    b = false;
                }
        }

        return b;
    }

    private static Map<SampleRate, Float> sampleCache = new HashMap();

    static enum SampleRate {
        SAMPLE_10,
        SAMPLE_5,
        SAMPLE_1,
        SAMPLE_P1,
        SAMPLE_DEFAULT;

        private SampleRate() {
        }
    }
}
