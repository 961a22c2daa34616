package com.ralvalor.android.app.ridejoy.view.dialog;

import android.widget.DatePicker;

/**
 * Shared no-op listener, so DatePicker.init can be called without reacting to date changes.
 */
final class EmptyDateChangedListener implements android.widget.DatePicker.OnDateChangedListener {
  public static final EmptyDateChangedListener INSTANCE = new EmptyDateChangedListener();

  @Override
  public final void onDateChanged(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {

  }
}
