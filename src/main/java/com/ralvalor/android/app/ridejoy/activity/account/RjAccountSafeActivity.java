/*
 * Account security screen: on creation it sets its title and shows the logged-in user's masked
 * phone number, and its click handlers either close it or open the password-change or phone-number
 * screens. When no user is held, the phone label keeps whatever text the layout gives it.
 */
package com.ralvalor.android.app.ridejoy.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;
import com.ralvalor.android.app.ridejoy.user.User;
import com.ralvalor.android.app.ridejoy.util.AccountManager;

import kotlin.jvm.internal.Intrinsics;

public final class RjAccountSafeActivity extends AppCompatActivity {
    public final void back (View v) {
        Intrinsics.checkParameterIsNotNull (v, "v");
        this.finish ();
    }

    /**
     * Starts the password screen with an explicit intent and no extras; this activity stays on the
     * back stack beneath it.
     */
    public final void changeLoginPwd (View v) {
        Intrinsics.checkParameterIsNotNull (v, "v");
        Intent intent = new Intent (this, RjModifyPasswordActivity.class);
        this.startActivity (intent);
    }

    public final void changePhoneNumber (View v) {
        Intrinsics.checkParameterIsNotNull (v, "v");
        Intent intent = new Intent (this, RjPhoneNumberActivity.class);
        this.startActivity (intent);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        this.setContentView (R.layout.activity_rj_account_safe);
        TextView titleLabel = (TextView) findViewById (R.id.rj_navigation_title_label);
        Intrinsics.checkExpressionValueIsNotNull (titleLabel, "titleLabel");
        titleLabel.setText ("\u8d26\u53f7\u5b89\u5168");

        User user;
        this.loginPhoneLabel = (TextView) findViewById (R.id.login_phone_number_label);
        // A null user skips the update, leaving the label's layout text in place.
        if ((user = AccountManager.instance.getUser ()) != null) {
            TextView textView = this.loginPhoneLabel;
            // Throws NullPointerException if the layout has no login_phone_number_label.
            if (textView == null) {
                Intrinsics.throwNpe ();
            }
            textView.setText (user.getMaskedPhone ());
        }
    }

    private TextView loginPhoneLabel;

}
