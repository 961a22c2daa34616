/*
 * Lets the user held by AccountManager pick a birth date and saves it through UserApi. The
 * constructor builds the dialog, wires the Back key, confirm and cancel, and pre-fills the picker
 * from the cached user. confirm encodes the picked date, switches to the loading state and passes
 * two callbacks to modifyBirthday. On success the cached user's birth date is updated, completion
 * runs and the dialog closes. On failure a toast shows and the dialog stays open. The isBusy flag,
 * set through applyLoading, is the shared state that stops the dialog from closing while a save
 * runs.
 */
package com.ralvalor.android.app.ridejoy.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.user.User;
import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.CommonUtil;
import com.ralvalor.android.app.ridejoy.util.net.user.UserApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BirthdayDialog {

  private final Context context;
  /**
   * Runs once per successful save, before the dialog is dismissed.
   */
  private final Function0<Unit> completion;
  private final Dialog dialog;
  /**
   * These views are looked up once in the constructor, and each use checks them for null.
   */
  private DatePicker datePicker;
  private AVLoadingIndicatorView loadingView;
  private TextView confirmView;
  /**
   * True while the save is running. It blocks confirm, cancel, the Back key and outside-tap closing.
   */
  private boolean isBusy;

  /**
   * Turning off outside-tap closing while busy covers the one close path that does not go through
   * tryDismiss.
   */
  private void setBusy(boolean busy) {
    this.isBusy = busy;
    this.dialog.setCanceledOnTouchOutside(!busy);
  }

  /**
   * The cancel button, the Back key and a successful save all close through here, so none of them
   * can close the dialog mid-save.
   */
  private void tryDismiss() {
    if (isBusy) {
      return;
    }

    this.dialog.dismiss();

  }

  /**
   * Swaps the spinner and the confirm label. INVISIBLE rather than GONE keeps the label's space,
   * so the button does not resize.
   */
  private void applyLoading(boolean show) {
    this.setBusy(show);
    if (show) {
      AVLoadingIndicatorView loading = this.loadingView;
      if (loading == null) {
        Intrinsics.throwNpe();
      }

      loading.setVisibility(View.VISIBLE);
      TextView confirmLabel = this.confirmView;
      if (confirmLabel == null) {
        Intrinsics.throwNpe();
      }

      confirmLabel.setVisibility(View.INVISIBLE);
      loading.smoothToShow();
    } else {
      AVLoadingIndicatorView loading = this.loadingView;
      if (loading == null) {
        Intrinsics.throwNpe();
      }

      loading.hide();
      loading.setVisibility(View.INVISIBLE);
      TextView confirmLabel = this.confirmView;
      if (confirmLabel == null) {
        Intrinsics.throwNpe();
      }

      confirmLabel.setVisibility(View.VISIBLE);
    }

  }

  /**
   * The isBusy check makes a second tap during a running save do nothing.
   */
  private void confirm() {
    if (this.isBusy) {
      return;
    }

    this.applyLoading(true);
    DatePicker picker = this.datePicker;
    if (picker == null) {
      Intrinsics.throwNpe();
    }

    int day = picker.getDayOfMonth();
    picker = this.datePicker;
    if (picker == null) {
      Intrinsics.throwNpe();
    }

    // DatePicker months are 0-based, so July comes back as 6 and is stored as 7.
    int month = picker.getMonth() + 1;
    picker = this.datePicker;
    if (picker == null) {
      Intrinsics.throwNpe();
    }

    int year = picker.getYear();
    // Packs the date as yyyyMMdd, e.g. 1990, 7, 15 gives 19900000 + 700 + 15 = 19900715, then
    // appends a midnight time for the API.
    String birthday = CommonUtil.formatDate(year * 10000 + month * 100 + day, "-") + " 00:00:00";

    class OnBirthdaySaved extends Lambda<Unit> implements Function0<Unit> {
      /**
       * Loading must be cleared first: tryDismiss returns early while isBusy is set, so the dialog
       * would stay open otherwise.
       */
      public final void onSaved() {
        applyLoading(false);
        // Updates the cached user so the next dialog pre-fills the new date. It uses the same
        // yyyyMMdd packing as the request.
        User user = AccountManager.instance.getUser();
        if (user != null) {
          user.setBirthDate(year * 10000 + month * 100 + day);
        }

        completion.invoke();
        tryDismiss();
      }

      OnBirthdaySaved() {
        super(0);
      }

      public Unit invoke() {
        this.onSaved();
        return Unit.INSTANCE;
      }
    }

    class OnBirthdayFailed extends Lambda<Unit> implements Function1<IOException, Unit> {
      /**
       * Clears the busy state so the user can retry. A null message shows no toast.
       */
      public final void onFailed(IOException it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        applyLoading(false);
        String message = it.getMessage();
        if (message != null) {
          CommonUtil.showToast(context, message);
        }

      }

      OnBirthdayFailed() {
        super(1);
      }

      public Unit invoke(IOException it) {
        this.onFailed(it);
        return Unit.INSTANCE;
      }
    }

    UserApi.INSTANCE.modifyBirthday(birthday, new OnBirthdaySaved(), new OnBirthdayFailed());
  }

  public final void show() {
    this.dialog.show();
  }

  /**
   * Sizes the window to full width and wraps the height on a transparent background.
   */
  public BirthdayDialog(Context context, Function0<Unit> completion) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(completion, "completion");
    this.context = context;
    this.completion = completion;
    this.dialog = new Dialog(this.context);
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.dialog.setContentView(R.layout.dialog_modify_birthday);
    this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.datePicker = (DatePicker)this.dialog.findViewById(R.id.date_picker);
    DatePicker picker = this.datePicker;
    if (picker == null) {
      Intrinsics.throwNpe();
    }

    // 31536000000 ms is 365 × 86400000, so the newest date the picker allows is 365 days before
    // now.
    picker.setMaxDate(System.currentTimeMillis() - 31536000000L);
    this.loadingView = (AVLoadingIndicatorView)this.dialog.findViewById(R.id.dialog_loading_view);
    this.confirmView = (TextView)this.dialog.findViewById(R.id.dialog_confirm);
    // Consumes every Back key event, and each one goes through tryDismiss.
    this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          BirthdayDialog.this.tryDismiss();
          handled = true;
        }

        return handled;
      }
    });
    this.dialog.findViewById(R.id.dialog_confirm_btn).setOnClickListener(new View.OnClickListener() {
      public final void onClick(View view) {
        BirthdayDialog.this.confirm();
      }
    });
    this.dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
      public final void onClick(View view) {
        BirthdayDialog.this.tryDismiss();
      }
    });
    User user = AccountManager.instance.getUser();
    // the birthday is stored as yyyyMMdd
    if (user != null && user.getBirthDate() > 0) {
      // Reverses the packing: 19900715 gives year 1990, 715 / 100 − 1 = 6 (0-based July), and day
      // 15.
      int year = user.getBirthDate() / 10000;
      int month = user.getBirthDate() % 10000 / 100 - 1;
      int day = user.getBirthDate() % 100;
      DatePicker initPicker = this.datePicker;
      if (initPicker == null) {
        Intrinsics.throwNpe();
      }

      initPicker.init(year, month, day, EmptyDateChangedListener.INSTANCE);
    }

  }
}
