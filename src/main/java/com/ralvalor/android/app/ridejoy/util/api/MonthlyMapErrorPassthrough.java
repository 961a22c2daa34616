package com.ralvalor.android.app.ridejoy.util.api;

import a.d.a.a_2;
import a.d.a.b_2;
import a.d.b.e;
import a.g_2;

import com.ralvalor.android.app.ridejoy.util.http.MainThreadKt;

import java.io.IOException;

/**
 * 在主线程上把 IOException 转交给错误回调
 */
final class MonthlyMapErrorPassthrough extends e implements b_2 {
    final b_2 onError;

    MonthlyMapErrorPassthrough(b_2 resultCallback) {
        super(1);
        this.onError = resultCallback;
    }

    @Override
    public Object a(Object obj) {
        // Any argument that is not an IOException fails here with ClassCastException.
        handleError((IOException) obj);
        return g_2.a;
    }

    public final void handleError(IOException it) {
        final class ErrorDelivery extends e implements a_2 {
            ErrorDelivery() {
                super(0);
            }

            @Override
            public Object a() {
                deliver();
                return g_2.a;
            }

            public final void deliver() {
                onError.a(it);
            }
        }
        // The same exception instance reaches onError unchanged, but only later, through the
        // posted task.
        MainThreadKt.postOnMainThread(new ErrorDelivery());
    }
}
