/*
 * Shows a full-screen welcome image loaded from a raw resource and then, after a short delay,
 * moves on to the home screen and closes itself. onCreate decodes the background and calls
 * navigateNext, which schedules one check on the main thread. The check waits for an auto-login in
 * progress, gives up if the back key was pressed, and starts RjHomeActivity only when no instance
 * of it is already tracked. The backPressed and loginRetries fields are shared between the key
 * handler and the delayed check.
 */
package com.ralvalor.android.app.ridejoy.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.ActivityTracker;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RjWelcomeActivity extends AppCompatActivity {

    /**
     * Set by onKeyDown and read by the delayed check, so a back press before the timer fires stops
     * the welcome screen from launching home or calling finish itself.
     */
    private boolean backPressed;

    /**
     * Counts how many extra delays were spent waiting for login. It only grows and is never reset,
     * so the wait stays bounded for this activity instance.
     */
    private int loginRetries;

    /**
     * Each call posts one check 1.5 s ahead. While login runs, the check reposts until loginRetries
     * reaches 2, so the longest wait is 3 × 1.5 s = 4.5 s.
     */
    private void navigateNext() {
        MainThread.postDelayedOnMainThread(1500L, new Function0() {
            @Override
            public Object invoke() {
                runDelayedCheck();
                return Unit.INSTANCE;
            }

            public final void runDelayedCheck() {
                // while auto-login is still in progress, check again (at most two more times)
                if (loginRetries <= 1) {
                    if (AccountManager.instance.isLoggingIn()) {
                        loginRetries++;
                        navigateNext();
                        return;
                    }
                }

                // A back press has already asked to leave, so nothing more is done here.
                if (backPressed) return;

                boolean foundHomeActivity = false;

                // Scans every tracked activity, so a home screen that is already open is reused
                // rather than stacked a second time.
                Iterator<Activity> iterator = ActivityTracker.INSTANCE.getActivities().iterator();

                while(iterator.hasNext()) {
                    Activity activity = iterator.next();
                    if (activity instanceof RjHomeActivity) {
                        foundHomeActivity = true;
                    }
                }

                if (!foundHomeActivity) {
                    Intent intent = new Intent(RjWelcomeActivity.this, RjHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    startActivity(intent);
                }

                // Runs in both branches, so the welcome screen always leaves the stack once
                // navigation is decided.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        ImageView bgView = (ImageView)findViewById(R.id.welcome_bg_view);

        // The stream is only needed for decoding. It is closed right after, and a failed close is
        // ignored because the bitmap has already been read.
        InputStream inputStream = this.getResources().openRawResource(R.raw.welcome_bg);
        Bitmap bgBitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }

        bgView.setImageBitmap(bgBitmap);

        navigateNext();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only records the press. The default key handling still runs through super.
            backPressed = true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
