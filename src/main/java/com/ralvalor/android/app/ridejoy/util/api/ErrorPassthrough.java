/*
 * Hands an IOException to the wrapped onError callback on the main thread. invoke casts its
 * argument and calls handleError. handleError builds an ErrorDelivery that captures the exception
 * and posts it through MainThread, so the callback runs later rather than on the caller's thread.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;

/**
 * 在主线程上把 IOException 转交给错误回调
 */
final class ErrorPassthrough extends Lambda implements Function1 {
    final Function1 onError;

    ErrorPassthrough(Function1 onError) {
        super(1);
        this.onError = onError;
    }

    @Override
    public Object invoke(Object error) {
        // A non-IOException argument fails this cast with ClassCastException before anything is
        // posted.
        handleError((IOException) error);
        return Unit.INSTANCE;
    }

    public final void handleError(IOException error) {
        final class ErrorDelivery extends Lambda implements Function0 {
            ErrorDelivery() {
                super(0);
            }

            @Override
            public Object invoke() {
                deliver();
                return Unit.INSTANCE;
            }

            public final void deliver() {
                onError.invoke(error);
            }
        }
        MainThread.postOnMainThread(new ErrorDelivery());
    }
}
