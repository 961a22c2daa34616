package com.ralvalor.android.app.ridejoy.util.net.user;

import a.d.a.a_2;
import a.d.a.b_2;
import a.d.b.e;
import a.g_2;

import com.ralvalor.android.app.ridejoy.util.http.MainThreadKt;

import java.io.IOException;

/**
 * Handler of failure get brand opinion
 */
final class BrandOpinionFailureHandler extends e implements b_2<IOException, g_2> {
    final b_2 failure;

    BrandOpinionFailureHandler(b_2 failure) {
        super(1);
        this.failure = failure;
    }

    @Override
    public g_2 a(IOException it) {
        onFailure(it);
        return g_2.a;
    }

    /**
     * Hands the transport IOException to failure unchanged, but on the main thread, so both
     * outcomes reach callers on the same thread.
     */
    public void onFailure(final IOException it) {
        a_2<g_2> callback = new a_2<g_2>() {
            @Override
            public g_2 a() {
                failure.a(it);
                return g_2.a;
            }
        };
        MainThreadKt.postOnMainThread(callback);
    }
}
