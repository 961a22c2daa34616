package com.ralvalor.android.app.ridejoy.util.api;

import a.d.a.b_2;
import a.d.b.d;
import a.d.b.e;
import a.g_2;

import com.ralvalor.android.app.ridejoy.util.http.MainThreadKt;

import java.io.IOException;

/**
 * Forwards a transport IOException to onError, always by posting the call to the main thread
 * rather than calling it directly.
 */
final class ErrorRelay
        extends e
        implements b_2 {
    final b_2 onError;

    ErrorRelay(final b_2 onError) {
        super(1);
        this.onError = onError;
    }

    /**
     * The value must be an IOException; anything else fails the cast before anything is posted.
     */
    @Override
    public Object a(Object value) {
        this.propagateError((IOException) value);
        return g_2.a;
    }

    public final void propagateError(final IOException error) {
        d.b(error, "it");

        final class ErrorNotifier extends e implements a.d.a.a_2 {
            ErrorNotifier() {
                super(0);
            }

            @Override
            public Object a() {
                this.notifyError();
                return g_2.a;
            }

            public final void notifyError() {
                ErrorRelay.this.onError.a(error);
            }
        }
        MainThreadKt.postOnMainThread(
                (a.d.a.a_2) (new ErrorNotifier())
        );
    }
}
