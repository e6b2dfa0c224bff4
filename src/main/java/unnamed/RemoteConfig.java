/*
 * Reads remote-config numbers, strings, A/B flags and ad consent from stores handled by
 * AdConfigHelper. Each read goes to two contexts: the given one and the one returned by
 * MyFileProvider.toDeviceProtectedContext. The given context's value wins when it can be read, and
 * when the two differ the given context's config or consent is copied to the other, whose value is
 * the fallback if the first read throws. Once setOverrideConfig holds a non-null value, reads go
 * through JSON config strings instead of AdConfigHelper.readValue and readAbValue. Consent and A/B
 * flags are cached in static fields.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.ads.consent.ConsentStatus;

import org.json.JSONException;
import org.json.JSONObject;

import evveto.runningapp.runningtracker.provider.MyFileProvider;

public final class RemoteConfig {
    /**
     * This is -1 until first asked. After that it holds 1 or 0 for non-personalized consent, kept
     * for the rest of the process.
     */
    private static int cachedConsent = -1;
    private static String overrideConfig;

    public static int getUseC(Context context) {
        return getNumber(context, "use_c", Integer.valueOf(0)).intValue();
    }

    public static Number getNumber(Context context, String key, Number dft) {
        Context fbc = MyFileProvider.toDeviceProtectedContext(context);
        Number device = readNumber(fbc, key, dft);
        if (fbc == context) {
            return device;
        }
        try {
            Number user = readNumber(context, key, dft);
            // readNumber returns a Double whenever the text parses, so matching stored values
            // compare equal; for example, "30" in both stores gives 30.0 and 30.0.
            if (!user.equals(device)) {
                copyConfig(context, fbc);
            }
            return user;
        } catch (IllegalStateException ignore) {
        } catch (Exception ex) {
            SampledEventLogger.logException(context, "getNumberSafe", ex);
        }
        return device;
    }

    private static Object getConfigValue(Context context, String key, Object dft) {
        boolean useCommonConfig = AdConfigHelper.hasCommonConfig(context);
        if (useCommonConfig) {
            try {
                // A non-empty common_config takes priority. If it is empty or fails to parse, the
                // plain config string is tried, and the default is returned if that is empty or
                // fails too.
                String config = AdConfigHelper.getPrefs(context).getString("common_config", "");
                if (!TextUtils.isEmpty(config)) {
                    return parseConfigValue(config, key, dft);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String configStr = AdConfigHelper.getConfig(context);
        if (!configStr.equals("")) {
            try {
                return parseConfigValue(configStr, key, dft);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return dft;
    }

    private static Object parseConfigValue(String config, String key, Object dft)
            throws org.json.JSONException {
        JSONObject jsonObject = new JSONObject(config);
        // A present key yields its string form; for example, a JSON number 5 gives "5". An absent
        // key returns dft unchanged, which may be null.
        return jsonObject.has(key) ? jsonObject.optString(key, (String) dft) : dft;
    }

    public static String getStringValue(Context context, String key) {
        return readStringValue(context, key);
    }

    private static void copyConfig(Context fromContext, Context toContext) {
        String config = AdConfigHelper.getConfig(fromContext);
        AdConfigHelper.setConfig(toContext, config);
    }

    public static void setOverrideConfig(String overrideConfig) {
        RemoteConfig.overrideConfig = overrideConfig;
    }

    public static boolean isAvailable() {
        return true;
    }

    // A cached value wins; otherwise the stored "0"/"1" flag is read, with "old" swapping default and match.
    private static boolean readFlag(
            Context context, Boolean ab, boolean old,
            String name) {
        if (ab != null) {
            return ab;
        }
        String unmatched = "0";
        String matched = "1";
        if (old) {
            unmatched = "1";
            matched = "0";
        }
        Context fbc = MyFileProvider.toDeviceProtectedContext(context);
        String value;
        if (isConfigEmpty()) {
            value = AdConfigHelper.readAbValue(fbc, name, unmatched);
        } else {
            value = AdConfigHelper.getPrefs(fbc)
                    .getString(name, unmatched);
        }
        // Example: with old false, a missing key reads "0" and gives false; with old true, it
        // reads "1", and the result is true for any value but "0".
        return old ? !matched.equals(value) : matched.equals(value);
    }

    public static long getFullAdsCacheTime(Context context) {
        // The default is 30 minutes, 1,800,000 ms; a stored "600000" parses to 600000.0 and comes
        // back as 600000.
        return getNumber(context, "full_ads_cache_time", 30 * DateUtils.MINUTE_IN_MILLIS)
                .longValue();
    }

    private static Number readNumber(Context context, String key, Number dft) {
        if (TextUtils.isEmpty(key)) {
            return dft;
        }
        String s;
        if (isConfigEmpty()) {
            s = AdConfigHelper.readValue(context, key, String.valueOf(dft));
        } else {
            s = (String) getConfigValue(context, key, String.valueOf(dft));
        }
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            e.printStackTrace();
            return dft;
        }
    }

    private static String readStringValue(Context context, String key) {
        Context fbc = MyFileProvider.toDeviceProtectedContext(context);
        String device;
        if (isConfigEmpty()) {
            device = AdConfigHelper.readValue(fbc, key, null);
        } else {
            device = (String) getConfigValue(fbc, key, null);
        }
        if (fbc == context) {
            return device;
        }
        try {
            String user;
            if (isConfigEmpty()) {
                user = AdConfigHelper.readValue(context, key, null);
            } else {
                user = (String) getConfigValue(context, key, null);
            }
            // A copy is made whenever the two disagree, including when only fbc has a value. The
            // given context's value is still returned, even if it is null.
            if (user != null && !user.equals(device) ||
                    user == null && device != null) {
                copyConfig(context, fbc);
            }
            return user;
        } catch (IllegalStateException ignore) {
        } catch (Exception ex) {
            SampledEventLogger.logException(context, "getStringSafe", ex);
        }
        return device;
    }

    private static boolean isConfigEmpty() {
        return overrideConfig == null;
    }

    public static int getMaxWakeCount(Context context) {
        return getNumber(context, "max_wake_count", 9999).intValue();
    }

    public static long getWakeupWakelockDuration(Context context) {
        long duration = getNumber(context, "wakeup_wakelock_duration", 10000L)
                .longValue();
        return duration;
    }

    public static boolean isNonPersonalized(Context context) {
        if (cachedConsent == -1) {
            cachedConsent = getConsentStatus(context)
                    == ConsentStatus.NON_PERSONALIZED ? 1 : 0;
        }
        return cachedConsent == 1;
    }

    public static void loadAbTests(Context context) {
        // A/B flags are only loaded while no override config is set.
        if (!isConfigEmpty()) {
            return;
        }
        // Unless presets are in force, cached flags are cleared so readFlag reads stored values
        // instead of returning them.
        if (!FeatureFlags.presetAbTests) {
            FeatureFlags.noFreeFirst = null;
            FeatureFlags.trialDays2 = null;
            FeatureFlags.getContent = null;
        }
        readFlag(context, FeatureFlags.noFreeFirst, false, "key_ab_no_free_first");
        readFlag(context, FeatureFlags.trialDays2, false, "key_ab_trial_days2");
        readFlag(context, FeatureFlags.getContent, FeatureFlags.getContentDefault, "key_ab_get_content");
        AdConfigHelper.saveAbTestState(context, "Empty");
    }

    public static boolean getNoFreeFirst(Context context) {
        FeatureFlags.noFreeFirst = readFlag(context, FeatureFlags.noFreeFirst, false, "key_ab_no_free_first");
        return FeatureFlags.noFreeFirst;
    }

    public static boolean getTrialDays2(Context context) {
        FeatureFlags.trialDays2 = readFlag(context, FeatureFlags.trialDays2, false, "key_ab_trial_days2");
        return FeatureFlags.trialDays2;
    }

    public static boolean getContentAb(Context context) {
        FeatureFlags.getContent = readFlag(context, FeatureFlags.getContent, FeatureFlags.getContentDefault, "key_ab_get_content");
        return FeatureFlags.getContent;
    }

    private static ConsentStatus getConsentStatus(Context context) {
        Context fbc = MyFileProvider.toDeviceProtectedContext(context);
        ConsentStatus device = AdConfigHelper.getConsentStatus(fbc);
        if (fbc == context) {
            return device;
        }
        try {
            ConsentStatus user = AdConfigHelper.getConsentStatus(context);
            // Compared by identity, which is enough for enum constants; any exception falls back
            // to the fbc status without logging.
            if (user != device) {
                AdConfigHelper.setConsentStatus(fbc, user);
            }
            return user;
        } catch (Exception ex) {
        }
        return device;
    }
}
