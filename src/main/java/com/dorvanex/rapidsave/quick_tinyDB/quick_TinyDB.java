/*
 * Wraps the app's default shared preferences for boolean flags. It keeps the application context,
 * not the caller's, so the wrapper holds no activity.
 */
package com.dorvanex.rapidsave.quick_tinyDB;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class quick_TinyDB {
    private final SharedPreferences preferences;

    public quick_TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean getBoolean(String key) {
        // A key that was never written reads as false.
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background, but the new value is readable at once.
        preferences.edit().putBoolean(key, value).apply();
    }
}
