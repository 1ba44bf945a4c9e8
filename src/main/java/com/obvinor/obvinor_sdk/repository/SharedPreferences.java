/*
 * Wraps the app's default Android preferences in a process-wide singleton. init must run with a
 * Context before getInstance, which returns null until then. Later init calls are ignored. Writes
 * use apply(), so the in-memory values change at once and the write to disk happens in the
 * background.
 */
package com.obvinor.obvinor_sdk.repository;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPreferences {
    public static final String FCM_TOKEN = "fcm_token";
    public static final String SETTINGS_LOCALE = "locale_lang";
    public static final String TOKEN_SENT = "token_sent";
    public static final String USE_FINGERPRINT = "use_fingerprint";
    private static SharedPreferences instance;
    private final android.content.SharedPreferences sharedPreferences;

    private SharedPreferences(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new SharedPreferences(context);
        }
    }

    public static synchronized SharedPreferences getInstance() {
        return instance;
    }

    public String getString(String preference, String defVal) {
        return this.sharedPreferences.getString(preference, defVal);
    }

    public void setString(String preference, String value) {
        android.content.SharedPreferences.Editor editor = this.sharedPreferences.edit();
        // A null value removes the key; unregistering a phone number relies on this.
        editor.putString(preference, value);
        editor.apply();
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBoolean(String preference) {
        return this.sharedPreferences.getBoolean(preference, false);
    }

    public boolean getBoolean(String preference, boolean defValue) {
        return this.sharedPreferences.getBoolean(preference, defValue);
    }

    public void setBoolean(String preference, boolean value) {
        android.content.SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putBoolean(preference, value);
        editor.apply();
    }
}
