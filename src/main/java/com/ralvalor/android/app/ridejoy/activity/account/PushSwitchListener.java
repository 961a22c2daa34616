/*
 * Passes a switch's checked state to NetworkMonitor.setPushEnabled on every change, without
 * comparing it to the previous value.
 */
package com.ralvalor.android.app.ridejoy.activity.account;

import android.widget.CompoundButton;

import com.ralvalor.android.app.ridejoy.util.NetworkMonitor;

/**
 * Stateless, so one instance serves every switch; it stores the new checked state as the push
 * setting.
 */
final class PushSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public static final PushSwitchListener INSTANCE;

    @Override
    public final void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
        NetworkMonitor.INSTANCE.setPushEnabled(isChecked);
    }

    static {
        // Created once, when the class is loaded.
        INSTANCE = new PushSwitchListener ();
    }
}
