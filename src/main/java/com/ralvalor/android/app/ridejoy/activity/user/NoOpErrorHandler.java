package com.ralvalor.android.app.ridejoy.activity.user;

import a.d.a.b_2;
import a.d.b.e;
import a.g_2;

import java.io.IOException;

/**
 * Shared callback that takes an IOException and discards it. Use INSTANCE.
 */
final class NoOpErrorHandler extends e implements b_2 {

    public static final NoOpErrorHandler INSTANCE;

    @Override
    public Object a(Object o) {
        // Throws ClassCastException for an argument that is not an IOException.
        onError((IOException) o);
        return g_2.a;
    }

    public final void onError(IOException it) {
        // Errors are ignored
    }

    NoOpErrorHandler() {
        super(1);
    }

    static {
        INSTANCE = new NoOpErrorHandler();
    }
}
