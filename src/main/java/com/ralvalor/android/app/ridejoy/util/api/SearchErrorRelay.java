/*
 * Wraps an error callback so it always runs on the main thread. invoke casts its argument and
 * hands it to propagateError, which null-checks it, captures it in an ErrorNotifier task and posts
 * that task. onError then runs later, after work already queued on the main thread.
 */
package com.ralvalor.android.app.ridejoy.util.api;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;

/**
 * Forwards a transport IOException to onError, always by posting the call to the main thread
 * rather than calling it directly.
 */
final class SearchErrorRelay extends Lambda
        implements Function1 {
    final Function1 onError;

    SearchErrorRelay(final Function1 onError) {
        super(1);
        this.onError = onError;
    }

    /**
     * The value must be an IOException; anything else fails the cast before anything is posted.
     */
    @Override
    public Object invoke(Object value) {
        this.propagateError((IOException) value);
        return Unit.INSTANCE;
    }

    public final void propagateError(final IOException error) {
        // A null error throws here, before any task is posted. The caller sees that exception and
        // onError is never called.
        Intrinsics.checkParameterIsNotNull(error, "it");

        final class ErrorNotifier extends Lambda implements Function0 {
            ErrorNotifier() {
                super(0);
            }

            @Override
            public Object invoke() {
                this.notifyError();
                return Unit.INSTANCE;
            }

            public final void notifyError() {
                SearchErrorRelay.this.onError.invoke(error);
            }
        }
        // Posting returns at once, so the caller goes on before onError has run.
        MainThread.postOnMainThread(
                new ErrorNotifier()
        );
    }
}
