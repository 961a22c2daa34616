/*
 * Dialog click listener that stores "pushSet" as true in the app preferences. RjHomeActivity uses
 * the shared instance as the notification prompt's cancel button, and its prompt checks that key,
 * so after a cancel the prompt is not shown again.
 */
package com.ralvalor.android.app.ridejoy.activity.base;

import kotlin.jvm.internal.Intrinsics;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ralvalor.android.app.ridejoy.util.prefs.AppPreferences;

final class PushSettingsCancelListener implements DialogInterface.OnClickListener {
    public static final PushSettingsCancelListener instance = new PushSettingsCancelListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences preferences = AppPreferences.PrefsInstance.getPreferences();
        if (preferences == null) {
            // Throws a NullPointerException when the preferences are not available.
            Intrinsics.throwNpe();
        }

        preferences.edit().putBoolean("pushSet", true).apply();
    }
}
