/*
 * Keeps one SharedPreferences reference in a public static field that init fills from a Context.
 * Every getter, static or instance, only reads that field.
 */
package com.ralvalor.android.app.ridejoy.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file. RjApplication calls init once at start; until then every
 * accessor returns null. Prefs, getPrefs(), INSTANCE.getPreferences() and
 * PrefsInstance.getPreferences() all return the same file.
 */
public final class AppPreferences {
    public static final AppPreferences INSTANCE = new AppPreferences();
    public static final AppPreferences PrefsInstance = INSTANCE;
    /**
     * Public and writable, so code outside init can replace it.
     */
    public static SharedPreferences Prefs;

    private AppPreferences() {
    }

    public static void init(Context context) {
        // Each call reopens the private file named "ridejoy" and overwrites Prefs.
        Prefs = context.getSharedPreferences("ridejoy", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs() {
        return Prefs;
    }

    public final SharedPreferences getPreferences() {
        return Prefs;
    }
}
