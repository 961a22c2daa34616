/*
 * A one-argument Kotlin function that receives an IOException and only checks it is non-null
 * before returning Unit. RjHomeActivity passes the shared instance as the error callback of its
 * version lookup.
 */
package com.ralvalor.android.app.ridejoy.activity.base;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import java.io.IOException;

final class IgnoreIoErrorHandler extends Lambda implements Function1 {
    public static final IgnoreIoErrorHandler instance = new IgnoreIoErrorHandler();

    IgnoreIoErrorHandler() {
        super(1);
    }

    @Override
    public Object invoke(Object error) {
        // The cast throws ClassCastException if the argument is not an IOException.
        this.onError((IOException)error);
        return Unit.INSTANCE;
    }

    public final void onError(IOException it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
    }
}
