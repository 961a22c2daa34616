/*
 * A shared one-argument callback that takes an IOException, ignores it and returns Unit, for use
 * wherever an error handler is required.
 */
package com.ralvalor.android.app.ridejoy.activity.user;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import java.io.IOException;

final class NoOpErrorHandler extends Lambda implements Function1 {

    public static final NoOpErrorHandler INSTANCE;

    @Override
    public Object invoke(Object error) {
        onError((IOException) error);
        return Unit.INSTANCE;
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
