/*
 * Gives the app a single log call that writes nothing.
 */
package com.ralvalor.android.app.ridejoy.util;

public class LogUtil {

    // Intentionally a no-op.
    public static void log(String tag, String message) {
    }
}
