/*
 * Bound-phone screen that shows the current user's masked number and opens ModifyMobileDialog to
 * change it. The dialog receives a RefreshPhoneLabel callback which, when invoked, reads the user
 * from AccountManager again and rewrites the label, so the screen shows the new number without
 * being recreated.
 */
package com.ralvalor.android.app.ridejoy.activity.account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.user.User;
import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.view.dialog.ModifyMobileDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RjPhoneNumberActivity extends AppCompatActivity {

    public final void back (View v) {
        Intrinsics.checkParameterIsNotNull (v, "v");
        this.finish ();
    }

    /**
     * Static accessor that lets the inner callback read the private label field; it returns null
     * before onCreate has run.
     */
    public static final TextView getPhoneNumberLabel (RjPhoneNumberActivity activity) {
        return activity.phoneNumberLabel;
    }

    public final void changePhoneNumber (View view) {
        Intrinsics.checkParameterIsNotNull (view, "view");
        // A fresh dialog is built on every tap, with this activity as its context and the refresh
        // callback as its second argument.
        new ModifyMobileDialog (this
                , new RefreshPhoneLabel ()).show ();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        this.setContentView (R.layout.activity_rj_phone_number);
        TextView titleLabel = (TextView) findViewById (R.id.rj_navigation_title_label);
        this.phoneNumberLabel = (TextView) findViewById (R.id.phone_number_label);
        titleLabel.setText (R.string.binding_phone_number);
        User user;
        // With no user, the label keeps its layout text.
        if ((user = AccountManager.instance.getUser ()) != null) {
            TextView textView = this.phoneNumberLabel;
            if (textView == null) {
                Intrinsics.throwNpe ();
            }

            textView.setText (user.getMaskedPhone ());
        }
    }

    private TextView phoneNumberLabel;

    final class RefreshPhoneLabel extends Lambda
            implements Function0 {
        @Override
        public Object invoke () {
            this.refreshLabel ();
            return Unit.INSTANCE;
        }

        public final void refreshLabel () {
            User user;

            // A null user at callback time leaves the number shown earlier in place.
            if ((user = AccountManager.instance.getUser ()) != null) {
                TextView textView = getPhoneNumberLabel (RjPhoneNumberActivity.this);
                // Throws NullPointerException if the callback runs before onCreate has assigned
                // the label.
                if (textView == null) {
                    Intrinsics.throwNpe ();
                }

                textView.setText (user.getMaskedPhone ());
            }
        }

        RefreshPhoneLabel () {
            super (0);
        }
    }
}
