/*
 * Bare activity that only inflates the activity_rj_base layout when created and adds nothing else
 * to AppCompatActivity.
 */
package com.ralvalor.android.app.ridejoy.activity.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralvalor.android.app.ridejoy.R;

public final class RjBaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rj_base);
    }
}
