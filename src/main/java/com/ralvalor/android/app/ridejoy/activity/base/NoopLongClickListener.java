/*
 * Shared single-instance long-click listener that swallows every long click; the private
 * constructor makes callers reuse instance.
 */
package com.ralvalor.android.app.ridejoy.activity.base;

import android.view.View;

/** Consumes long clicks without doing anything. */
final class NoopLongClickListener implements View.OnLongClickListener {
    public static final NoopLongClickListener instance = new NoopLongClickListener();

    private NoopLongClickListener() {
    }

    @Override
    public final boolean onLongClick(View it) {
        // True marks the long click as handled.
        return true;
    }
}
