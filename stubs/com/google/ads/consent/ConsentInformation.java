// Stand-in for Google's Consent SDK ConsentInformation, whose update asks Google's ad server
// whether the user is in the EEA. Without that server the location stays unknown (treated as in
// the EEA), an update answers with the stored status, and the status is kept in the app's shared
// preferences (UNKNOWN until set).
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.Locale;

public final class ConsentInformation {
    private static final String PREFS_NAME = "ads_consent";
    private static final String KEY_STATUS = "consent_status";

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    /** All state is in the preferences, so each call may hand out a new instance. */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** The stored status reaches the listener later on the main thread, as the server's answer would. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        // The publisher ids are not looked at and onFailedToUpdateConsentInfo is never called,
        // unlike the SDK, which sends the ids to the server and reports a failed update through
        // that callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    /** No server tells where the request came from, so the location is unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    /** No device has been added as a test device. */
    public boolean isTestDevice() {
        return false;
    }

    /** The MD5 of the device's ANDROID_ID in upper-case hex, the id a test device is added by. */
    public String getHashedDeviceId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(androidId.getBytes("UTF-8"))) {
                hex.append(String.format(Locale.US, "%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs().getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs().edit().putString(KEY_STATUS, consentStatus.name()).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
