/*
 * Shared single-instance click listener whose onClick does nothing; the private constructor makes
 * callers reuse instance.
 */
package com.ralvalor.android.app.ridejoy.activity.base;

import android.view.View;

/** Click listener that ignores clicks. */
final class NoopClickListener implements View.OnClickListener {
    public static final NoopClickListener instance = new NoopClickListener();

    private NoopClickListener() {
    }

    @Override
    public final void onClick(View it) {
    }
}
