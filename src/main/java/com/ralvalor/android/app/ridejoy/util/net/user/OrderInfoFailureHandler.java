/*
 * Wraps the caller's failure function for the order info request; invoke passes ApiClient's
 * IOException to onFailure, which posts the call through MainThread.postOnMainThread.
 */
package com.ralvalor.android.app.ridejoy.util.net.user;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;

/**
 * Handler of failure get order info task
 */
final class OrderInfoFailureHandler extends Lambda<Unit> implements Function1<IOException, Unit> {
    final Function1 failure;

    /**
     * Stores the failure function for onFailure; the base gets arity 1, matching the single
     * IOException parameter.
     */
    OrderInfoFailureHandler(Function1 failure) {
        super(1);
        this.failure = failure;
    }

    @Override
    public Unit invoke(IOException it) {
        onFailure(it);
        return Unit.INSTANCE;
    }

    public void onFailure(final IOException it) {
        Function0<Unit> callback = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                failure.invoke(it);
                return Unit.INSTANCE;
            }
        };
        // failure receives the captured exception when the posted callback runs, never directly
        // from onFailure.
        MainThread.postOnMainThread(callback);
    }
}
