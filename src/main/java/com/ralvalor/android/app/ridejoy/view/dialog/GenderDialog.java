/*
 * Shows a modal that lets the signed-in user pick gender 0 or 1 and sends the change to the server
 * through UserApi. The constructor builds the dialog, wires both buttons and the back key, and
 * marks the user's stored gender. A tap passes through confirm, which shows the new mark at once
 * and sets a busy flag before calling the API. The success callback clears the flag, saves the
 * gender, runs the completion and closes the dialog. The failure callback clears the flag,
 * restores the stored mark and toasts the error.
 */
package com.ralvalor.android.app.ridejoy.view.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.user.User;
import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.net.user.UserApi;

import java.io.IOException;

public final class GenderDialog {
    private final Context context;
    private final Dialog dialog;
    private final Function0<Unit> callback;
    private View maleButton;
    private View maleFlag;
    private View femaleButton;
    private View femaleFlag;
    /**
     * True from the moment a change request is sent until its success or failure callback runs;
     * while set, taps are ignored, the back key does not close the dialog and touching outside
     * does not cancel it.
     */
    private boolean busy;

    /**
     * The completion function runs only after the server accepts a changed gender, never on cancel
     * or failure.
     */
    public GenderDialog(Context context, Function0<Unit> completion) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(completion, "completion");
        this.context = context;
        this.callback = completion;
        this.dialog = new Dialog(this.context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog_modify_gender);
        // A transparent window background lets the layout's own background show, and the window
        // spans the full width with its height wrapping the content.
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.maleButton = this.dialog.findViewById(R.id.male_btn);
        this.maleFlag = this.dialog.findViewById(R.id.male_flag);
        this.femaleButton = this.dialog.findViewById(R.id.female_btn);
        this.femaleFlag = this.dialog.findViewById(R.id.female_flag);
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Back key closes the dialog unless a request is running
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    GenderDialog.dismissIfIdle(GenderDialog.this);
                    // The key is reported as handled even while busy, so the dialog's default back
                    // handling never runs and a pending request cannot be cut off.
                    handled = true;
                }
                return handled;
            }
        });
        this.maleButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // The male button sends 0, matching the flag test in showSelection.
                GenderDialog.confirmSelection(GenderDialog.this, 0);
            }
        });
        this.femaleButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // The female button sends 1.
                GenderDialog.confirmSelection(GenderDialog.this, 1);
            }
        });
        // With no stored user, both flags start with whatever visibility the layout gives them.
        User user = AccountManager.instance.getUser();
        if (user != null) {
            this.showSelection(user.getGender());
        }

    }

    /**
     * A gender other than 0 or 1 hides both flags.
     */
    private final void showSelection(int gender) {
        // A hidden flag is INVISIBLE, so it still keeps its space.
        this.maleFlag.setVisibility(gender == 0 ? View.VISIBLE : View.INVISIBLE);
        this.femaleFlag.setVisibility(gender == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    // While a request runs, touching outside does not cancel the dialog
    private final void setBusy(boolean busy) {
        this.busy = busy;
        this.dialog.setCanceledOnTouchOutside(!busy);
    }

    private final void confirm(final int gender) {
        if (!this.busy) {
            User user = AccountManager.instance.getUser();
            // Tapping the gender already stored sends no request and leaves the dialog open; with
            // no stored user, every tap sends one.
            if (user == null || user.getGender() != gender) {
                // The mark moves before the request is sent, and the failure callback moves it
                // back.
                this.showSelection(gender);
                this.setBusy(true);
                Function0 successCallback;
                successCallback = new Function0() {
                    public Object invoke() {
                        this.onSuccess();
                        return Unit.INSTANCE;
                    }

                    public final void onSuccess() {
                        // Busy must be cleared first, or the dismissIfIdle call at the end would
                        // return without closing the dialog.
                        GenderDialog.setBusy(GenderDialog.this, false);
                        User currentUser = AccountManager.instance.getUser();
                        if (currentUser != null) {
                            // The stored user changes only here, after the server accepts, and is
                            // written back to preferences.
                            currentUser.setGender(gender);
                            currentUser.saveToPreferences();
                        }
                        // The completion runs before the dialog is closed.
                        GenderDialog.getCallback(GenderDialog.this).invoke();
                        GenderDialog.dismissIfIdle(GenderDialog.this);
                    }
                };
                Function1 failureCallback;
                failureCallback = new Function1() {
                    public Object invoke(Object arg) {
                        this.onFailure((IOException) arg);
                        return Unit.INSTANCE;
                    }

                    public final void onFailure(IOException it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        GenderDialog.setBusy(GenderDialog.this, false);
                        User currentUser = AccountManager.instance.getUser();
                        if (currentUser != null) {
                            // The mark goes back to the stored gender and the dialog stays open,
                            // so the user can try again.
                            GenderDialog.applySelection(GenderDialog.this, currentUser.getGender());
                        }

                        String message = it.getMessage();
                        // An exception without a message shows no toast.
                        if (message != null) {
                            CommonUtil.showToast(GenderDialog.getContext(GenderDialog.this), message);
                        }

                    }
                };
                UserApi.INSTANCE.modifyGender(gender, successCallback, failureCallback);
            }
        }
    }

    public final void show() {
        this.dialog.show();
    }

    /**
     * These static forwarders let the anonymous listeners and callbacks above reach the private
     * fields and methods.
     */
    public static final Function0 getCallback(GenderDialog owner) {
        return owner.callback;
    }

    public static final void applySelection(GenderDialog owner, int selection) {
        owner.showSelection(selection);
    }

    public static final void setBusy(GenderDialog owner, boolean busy) {
        owner.setBusy(busy);
    }

    public static final void dismissIfIdle(GenderDialog owner) {
        owner.dismissIfIdle();
    }

    /**
     * Closes the dialog only when no request is running; otherwise the call does nothing.
     */
    private final void dismissIfIdle() {
        if (this.busy) {
            return;
        }

        this.dialog.dismiss();
    }

    public static final void confirmSelection(GenderDialog owner, int selection) {
        owner.confirm(selection);
    }

    public static final Context getContext(GenderDialog owner) {
        return owner.context;
    }
}
