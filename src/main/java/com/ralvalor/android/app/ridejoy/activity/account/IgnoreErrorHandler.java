/*
 * Shared singleton error callback that takes an IOException and does nothing beyond a null check,
 * so any failure passed to it is dropped without a trace.
 */
package com.ralvalor.android.app.ridejoy.activity.account;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class IgnoreErrorHandler extends Lambda
        implements Function1 {

    public static final IgnoreErrorHandler INSTANCE;

    @Override
    public Object invoke(Object error) {
        this.onError((IOException) error);
        return Unit.INSTANCE;
    }

    public final void onError(IOException it) {
        // A null argument throws here; otherwise the error is discarded and the user sees no
        // message.
        Intrinsics.checkParameterIsNotNull(it, "it");
    }

    IgnoreErrorHandler() {
        super(1);
    }


    static {
        INSTANCE = new IgnoreErrorHandler();
    }
}
