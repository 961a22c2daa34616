package com.ralvalor.android.app.ridejoy.activity.account;

import android.widget.CompoundButton;

import com.ralvalor.android.app.ridejoy.util.NetworkMonitor;

/**
 * Stateless, so one instance serves every switch; it stores the new checked state as the push
 * setting.
 */
final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public static final CheckedChangeListener INSTANCE;

    @Override
    public final void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
        NetworkMonitor.INSTANCE.setPushEnabled(isChecked);
    }

    static {
        INSTANCE = new CheckedChangeListener ();
    }
}
