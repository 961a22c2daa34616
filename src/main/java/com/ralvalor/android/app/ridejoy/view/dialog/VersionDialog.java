/*
 * Shows a modal whose text comes from the title argument and reports the user's choice to a
 * Boolean completion function. Cancel reports false and confirm reports true. Either button then
 * closes the dialog.
 */
package com.ralvalor.android.app.ridejoy.view.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;

public final class VersionDialog {
    private final Dialog dialog;
    private final Function1<Boolean, Unit> callback;
    private final Context context;

    /**
     * The title argument fills dialog_content_label, not a title view.
     */
    public VersionDialog(Context context, String title, Function1<? super Boolean, Unit> completion) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(completion, "completion");
        this.context = context;
        this.callback = (Function1) completion;
        this.dialog = new Dialog(this.context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog_version);
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View button = (ImageButton)this.dialog.findViewById(R.id.dialog_cancel_btn);

            // Cancel reports false before closing the dialog.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v){
                    callback.invoke(false);
                    dialog.dismiss();
                }
            });


        View contentLabel = this.dialog.findViewById(R.id.dialog_content_label);
        Intrinsics.checkExpressionValueIsNotNull(contentLabel, "(dialog.findViewById<Tex…id.dialog_content_label))");
        ((TextView) contentLabel).setText(title);

        button = this.dialog.findViewById(R.id.dialog_confirm_btn);

            // Confirm reports true, again calling back before the dialog closes.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v){
                    callback.invoke(true);
                    dialog.dismiss();
                }
            });

    }
    /**
     * Static accessors for the callback and the dialog.
     */
    public static final Function1 getCallback(VersionDialog owner) {
        return owner.callback;
    }

    public static final Dialog getDialog(VersionDialog owner) {
        return owner.dialog;
    }

    public final void show() {
        this.dialog.show();
    }

}
