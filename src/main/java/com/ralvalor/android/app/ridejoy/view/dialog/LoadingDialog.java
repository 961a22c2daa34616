/*
 * Wraps a small spinner dialog with three ways to close. show records the time and starts the
 * spinner. hide stops the spinner and dismisses the dialog if it is showing. dismissDelayed makes
 * the spinner stay up for at least one second by posting hide to the main thread. The Back key
 * hides the dialog at once and calls backKeyDown 200 ms later.
 */
package com.ralvalor.android.app.ridejoy.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.util.http.MainThread;
import com.wang.avi.AVLoadingIndicatorView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Spinner dialog with no dim behind it. backKeyDown is notified when the Back key closes it.
 */
public final class LoadingDialog {
  private final Dialog dialog;
  private AVLoadingIndicatorView loadingView;
  /**
   * Set by show and read by dismissDelayed. It stays 0 until the first show, so an early
   * dismissDelayed hides at once.
   */
  private long shownAtMillis;

  public final void show() {
    this.shownAtMillis = System.currentTimeMillis();
    this.dialog.show();
    AVLoadingIndicatorView view = this.loadingView;
    if (view == null) {
      Intrinsics.throwNpe();
    }

    view.show();
  }

  /**
   * The isShowing check lets hide run on a dialog that is not showing, where it only stops the
   * spinner.
   */
  public final void hide() {
    AVLoadingIndicatorView view = this.loadingView;
    if (view == null) {
      Intrinsics.throwNpe();
    }

    view.hide();
    if (this.dialog.isShowing()) {
      this.dialog.dismiss();
    }

  }

  /**
   * Example: shown at t=5000 and called at 5300 gives delay 700, so hide runs 700 ms later. Called
   * at 6200, delay is −200, so it hides now.
   */
  public final void dismissDelayed() {
    // keep the dialog visible for at least one second
    long delay = 1000L - (System.currentTimeMillis() - this.shownAtMillis);
    if (delay > 0L) {

      class DelayedDismiss extends Lambda<Unit> implements Function0<Unit> {
        public final void dismissDialog() {
          LoadingDialog.this.hide();
        }

        DelayedDismiss() {
          super(0);
        }

        public Unit invoke() {
          this.dismissDialog();
          return Unit.INSTANCE;
        }
      }

      MainThread.postDelayedOnMainThread(delay, new DelayedDismiss());
    } else {
      this.hide();
    }

  }

  /**
   * Wraps its content on a transparent background with dim 0, so the screen behind stays undimmed.
   * Outside taps do not close it.
   */
  public LoadingDialog(Context context, Function0<Unit> backKeyDown) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(backKeyDown, "backKeyDown");
    this.dialog = new Dialog(context);
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.dialog.setContentView(R.layout.dialog_loading);
    this.dialog.setCanceledOnTouchOutside(false);
    this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.dialog.getWindow().setDimAmount(0.0F);
    this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

          class BackKeyNotifier extends Lambda<Unit> implements Function0<Unit> {
            public final void notifyBackKeyDown() {
              backKeyDown.invoke();
            }

            BackKeyNotifier() {
              super(0);
            }

            public Unit invoke() {
              this.notifyBackKeyDown();
              return Unit.INSTANCE;
            }
          }

          // The notification is posted 200 ms later while hide runs now. Back is consumed with
          // true, and other keys return false.
          MainThread.postDelayedOnMainThread(200L, new BackKeyNotifier());
          LoadingDialog.this.hide();
          return true;
        } else {
          return false;
        }
      }
    });
    this.loadingView = (AVLoadingIndicatorView)this.dialog.findViewById(R.id.dialog_loading_view);
  }
}
