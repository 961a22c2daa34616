/*
 * Runs Kotlin function blocks on the Android main thread. Each block is wrapped in a Runnable and
 * posted to a new Handler bound to the main Looper. An exception thrown by a block surfaces on the
 * main thread, not where it was posted.
 */
package com.ralvalor.android.app.ridejoy.util.http;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    /**
     * Runs block on the main thread after delayMillis of uptime. Time spent in deep sleep does not
     * count.
     */
    public static final void postDelayedOnMainThread(long delayMillis, final Function0<Unit> block) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                block.invoke();
            }
        }, delayMillis);
    }

    /**
     * Queues block behind work already posted, even when called on the main thread.
     */
    public static final void postOnMainThread(final Function0<Unit> block) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                block.invoke();
            }
        });
    }
}
