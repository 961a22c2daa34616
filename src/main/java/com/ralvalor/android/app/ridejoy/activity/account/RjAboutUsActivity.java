/*
 * Screen that shows a fixed title and a hard-coded version string, with a back handler that closes
 * it.
 */
package com.ralvalor.android.app.ridejoy.activity.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.android.app.ridejoy.R;

import kotlin.jvm.internal.Intrinsics;

public final class RjAboutUsActivity extends AppCompatActivity{

    /**
     * Public and taking a View so it can serve as a click handler; it only finishes the activity.
     */
    public final void back (View v) {
        Intrinsics.checkParameterIsNotNull (v, "v");
        this.finish()
        ;
    }

    @SuppressLint(value = {"SetTextI18n"})
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        this.setContentView (R.layout.activity_about_us);
        TextView titleLabel = (TextView) findViewById (R.id.rj_navigation_title_label);
        titleLabel.setText (R.string.about_us);

        View view = findViewById (R.id.version_label);
        // Throws IllegalStateException if the layout has no version_label, before the cast to
        // TextView is attempted.
        Intrinsics.checkExpressionValueIsNotNull (view, "(findViewById<TextView>(R.id.version_label))");
        ((TextView) view).setText ("V1.3.2");
    }
}
