/*
 * Shows a titled modal with three share buttons and a cancel button. Each share button reports its
 * own index, 1, 2 or 3, to the completion function and then closes the dialog. Cancel closes it
 * without calling the function. Callers build the dialog with a title and a function, then call
 * show.
 */
package com.ralvalor.android.app.ridejoy.view.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;

public final class ShareDialog {
    private final Dialog dialog;
    private final Function1<Integer, Unit> callback;
    private final Context context;
    /**
     * The companion declares no members of its own.
     */
    public static final ShareDialog.Companion Companion = new ShareDialog.Companion((DefaultConstructorMarker) null);

    /**
     * The selection goes to the callback before the dialog closes, so the callback runs while the
     * dialog is still on screen.
     */
    private final void selectItem(int selection) {
        this.callback.invoke(selection);
        this.dialog.dismiss();
    }

    public final void show() {
        this.dialog.show();
    }

    public static final Dialog getDialog(ShareDialog owner) {
        return owner.dialog;
    }

    public static final void selectItem(ShareDialog owner, int selection) {
        owner.selectItem(selection);
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The title goes into the dialog_title view, and the completion is called at most once per tap
     * on a share button.
     */
    public ShareDialog(Context context, String title, Function1<? super Integer, Unit> completion) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(completion, "completion");
        this.context = context;
        this.callback = (Function1) completion;
        this.dialog = new Dialog(this.context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog_share);
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button cancelButton = (Button)this.dialog.findViewById(R.id.dialog_cancel_btn);
        // Cancel only closes the dialog; the completion is never told about it.
        cancelButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ShareDialog.this.dialog.dismiss();
            }
        });



        View titleView = this.dialog.findViewById(R.id.dialog_title);
        // This fails fast if the layout has no dialog_title view, before the cast to TextView.
        Intrinsics.checkExpressionValueIsNotNull(titleView, "(dialog.findViewById<TextView>(R.id.dialog_title))" );
        ((TextView)titleView).setText(title);



        // The button with id pyq_btn reports 1.
        ImageButton shareButton = (ImageButton)this.dialog.findViewById(R.id.pyq_btn);
        shareButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ShareDialog.this.selectItem(1);
            }
        });

        // The same local is reused; the button with id wechat_btn reports 2.
        shareButton = (ImageButton)this.dialog.findViewById(R.id.wechat_btn);
        shareButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ShareDialog.this.selectItem(2);
            }
        });

        // The button with id weibo_btn reports 3.
        shareButton = (ImageButton)this.dialog.findViewById(R.id.weibo_btn);
        shareButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ShareDialog.this.selectItem(3);
            }
        });

    }

}
