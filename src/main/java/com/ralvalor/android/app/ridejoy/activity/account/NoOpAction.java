/*
 * Stateless zero-argument callback, shared through one static instance, whose invocation does
 * nothing and returns Unit; it fills callback slots where no reaction is needed.
 */
package com.ralvalor.android.app.ridejoy.activity.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda
        implements Function0 {

    public static final NoOpAction INSTANCE;

    @Override
    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }

    NoOpAction() {
        super(0);
    }

    static {
        INSTANCE = new NoOpAction();
    }
}
