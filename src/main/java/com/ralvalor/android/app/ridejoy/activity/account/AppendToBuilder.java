/*
 * Function object that appends every string passed to it onto the StringBuilder given at
 * construction, so repeated calls build up text in one buffer.
 */
package com.ralvalor.android.app.ridejoy.activity.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppendToBuilder extends Lambda
        implements Function1 {

    final StringBuilder builder;

    @Override
    public Object invoke(Object line) {
        // A non-String argument throws ClassCastException here.
        this.append((String) line);
        return Unit.INSTANCE;
    }

    public final void append(String it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        this.builder.append(it);
    }

    AppendToBuilder(StringBuilder builder) {
        super(1);
        this.builder = builder;
    }
}
