/*
 * Shows one text message in a full-width, title-less dialog on a transparent background. The
 * confirm card's click dismisses it. show only displays the dialog built in the constructor.
 */
package com.ralvalor.android.app.ridejoy.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;

import kotlin.jvm.internal.Intrinsics;

public final class MessageDialog {
  private final Context context;
  private final Dialog dialog;

  public final void show() {
    this.dialog.show();
  }

  public MessageDialog(Context context, String content) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(content, "content");
    this.context = context;
    this.dialog = new Dialog(this.context);
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.dialog.setContentView(R.layout.dialog_message);
    this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Fails fast if the layout lacks the label, then puts the given content into it. content is
    // checked for null above.
    View labelView = this.dialog.findViewById(R.id.content_label);
    Intrinsics.checkExpressionValueIsNotNull(labelView, "(dialog.findViewById<Tex\u2026iew>(R.id.content_label))");
    ((TextView)labelView).setText(content);
    ((CardView)this.dialog.findViewById(R.id.dialog_confirm_btn)).setOnClickListener(new View.OnClickListener() {
      public final void onClick(View view) {
        MessageDialog.this.dialog.dismiss();
      }
    });
  }
}
