/*
 * Password-change screen: confirm reads the old and new passwords from two inputs, requires each
 * to be at least six characters, then calls UserApi.changePassword with a success and an error
 * callback. One loading flag, switched by updateLoadingState, guards the flow: while it is true,
 * confirm and back are ignored and the button shows a spinner in place of its caption. Either
 * callback clears the flag; success also shows a toast and closes the screen, and failure shows
 * the error's message if it has one.
 */
package com.ralvalor.android.app.ridejoy.activity.account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.net.user.UserApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RjModifyPasswordActivity extends AppCompatActivity {
    /**
     * Back does nothing while a request is in flight, so the screen stays open until a callback
     * resets loading.
     */
    public final void back (View v) {
        Intrinsics.checkParameterIsNotNull (v, "v");
        if (this.loading) {
            return;
        }
        this.finish ();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        this.setContentView (R.layout.activity_modify_password);
        TextView titleLabel = (TextView) findViewById (R.id.rj_navigation_title_label);
        Intrinsics.checkExpressionValueIsNotNull (titleLabel, "titleLabel");
        titleLabel.setText ("\u4fee\u6539\u5bc6\u7801");

        this.originPwdInput = (EditText) findViewById (R.id.origin_pwd_input_view);
        this.newPwdInput = (EditText) findViewById (R.id.new_pwd_input_view);
        // Views are looked up once here; later code throws NullPointerException through throwNpe
        // if any of these ids is missing from the layout.
        this.confirmButton = findViewById (R.id.confirm_btn);
        this.confirmTitle = (TextView) findViewById (R.id.confirm_title);
        this.loadingView = (AVLoadingIndicatorView) findViewById (R.id.loading_view);
        View view = this.confirmButton;
        if (view != null) {
            view.setOnClickListener (new View.OnClickListener () {
                @Override
                public final void onClick (View it) {
                    triggerConfirm (RjModifyPasswordActivity.this);
                }
            });
        } else {
            Intrinsics.throwNpe ();
        }
    }

    /**
     * Static entry point that the anonymous click listener calls; it forwards to the private
     * confirm.
     */
    public static final void triggerConfirm (RjModifyPasswordActivity activity) {
        activity.confirm ();
    }

    /**
     * Static entry point both callback classes use to end loading; it forwards to
     * updateLoadingState.
     */
    public static final void setLoading (RjModifyPasswordActivity activity, boolean loading) {
        activity.updateLoadingState (loading);
    }

    /**
     * Sets the flag first, then swaps the button's content: true shows the spinner and blanks the
     * caption, and false hides the spinner and restores the save caption.
     */
    private final void updateLoadingState (final boolean loading) {
        this.loading = loading;
        if (loading) {
            AVLoadingIndicatorView indicator = this.loadingView;
            if (indicator == null) {
                Intrinsics.throwNpe ();
            }
            // The view must be visible before smoothToShow can animate it in.
            indicator.setVisibility (View.VISIBLE);
            indicator = this.loadingView;
            if (indicator == null) {
                Intrinsics.throwNpe ();
            }
            indicator.smoothToShow ();
            TextView textView = this.confirmTitle;
            if (textView == null) {
                Intrinsics.throwNpe ();
            }
            textView.setText (null);
        } else {
            AVLoadingIndicatorView indicator = this.loadingView;
            if (indicator == null) {
                Intrinsics.throwNpe ();
            }
            indicator.hide ();
            indicator = this.loadingView;
            if (indicator == null) {
                Intrinsics.throwNpe ();
            }
            // INVISIBLE hides the spinner but keeps its layout space so the
            // button does not resize.
            indicator.setVisibility (View.INVISIBLE);
            TextView textView = this.confirmTitle;
            if (textView == null) {
                Intrinsics.throwNpe ();
            }
            textView.setText (R.string.title_save);
        }
    }

    private final void confirm () {
        // Repeated taps during a request return here, so this screen sends one changePassword at a
        // time.
        if (this.loading) {
            return;
        }
        EditText originInput = this.originPwdInput;
        if (originInput == null) {
            Intrinsics.throwNpe ();
        }
        String origin = originInput.getText ().toString ();
        EditText newInput = this.newPwdInput;
        if (newInput == null) {
            Intrinsics.throwNpe ();
        }
        String newPassword = newInput.getText ().toString ();
        // Checked before any request, old password first: an old password of length 5 fails 5 < 6,
        // shows a toast and sends nothing, and if both are short only the old-password toast
        // appears.
        if (origin.length () < 6) {
            CommonUtil.showToast (this, "\u8bf7\u8f93\u5165\u539f\u5bc6\u7801");
        } else if (newPassword.length () < 6) {
            CommonUtil.showToast (this, "\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801");
        } else {
            // Loading is set before the request so that a second tap arriving before either
            // callback finds it true.
            this.updateLoadingState (true);
            // Passwords are sent as typed, without trimming, so spaces count toward the
            // six-character minimum.
            UserApi.INSTANCE.changePassword (origin
                    , newPassword
                    , new OnPasswordChanged ()
                    , new OnPasswordError ());
        }
    }

    private EditText originPwdInput;
    private EditText newPwdInput;
    /**
     * True from sending a request until a callback resets it; read by back and confirm.
     */
    private boolean loading;
    private TextView confirmTitle;
    private AVLoadingIndicatorView loadingView;
    private View confirmButton;

    final class OnPasswordError extends Lambda
            implements Function1 {
        @Override
        public Object invoke (Object error) {
            // Any argument that is not an IOException throws ClassCastException here.
            this.handleError ((IOException) error);
            return Unit.INSTANCE;
        }

        /**
         * Ends loading first so the user can retry, then shows the exception's message.
         */
        public final void handleError (IOException it) {
            Intrinsics.checkParameterIsNotNull (it, "it");
            setLoading (RjModifyPasswordActivity.this, false);
            String message = it.getMessage ();
            // An exception without a message gives no toast; only the restored button signals the
            // failure.
            if (message != null) {
                CommonUtil.showToast (RjModifyPasswordActivity.this, message);
            }
        }

        OnPasswordError () {
            super (1);
        }
    }

    final class OnPasswordChanged extends Lambda
            implements Function0{
        @Override
        public Object invoke () {
            this.handleSuccess ();
            return Unit.INSTANCE;
        }

        public final void handleSuccess () {
            setLoading (RjModifyPasswordActivity.this, false);
            CommonUtil.showToast (RjModifyPasswordActivity.this, "\u4fee\u6539\u5bc6\u7801\u6210\u529f");
            RjModifyPasswordActivity.this.finish ();
        }

        OnPasswordChanged () {
            super (0);
        }
    }
}
