package com.ralvalor.android.app.ridejoy.activity.base;

import a.d.a.b_2;
import a.d.b.d;
import a.d.b.e;
import a.g_2;

import java.io.IOException;

/**
 * Error callback for the version request. An IOException is dropped, so a failed check just shows
 * no dialog.
 */
final class IgnoreIoErrorHandler extends e implements b_2 {
    public static final IgnoreIoErrorHandler instance = new IgnoreIoErrorHandler();

    IgnoreIoErrorHandler() {
        super(1);
    }

    @Override
    public Object a(Object error) {
        this.onError((IOException)error);
        return g_2.a;
    }

    public final void onError(IOException it) {
        d.b(it, "it");
    }
}
