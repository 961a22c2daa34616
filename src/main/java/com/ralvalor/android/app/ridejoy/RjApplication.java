/*
 * Starts the app's shared services once when the process starts: preferences, JPush, TCAgent,
 * activity tracking, network monitoring, sharing and the saved login. It also keeps a static
 * reference to itself and offers setPushEnabled, which NetworkMonitor uses to switch JPush on and
 * off.
 */
package com.ralvalor.android.app.ridejoy;

import android.app.Application;

import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.ActivityTracker;
import com.ralvalor.android.app.ridejoy.util.NetworkMonitor;
import com.ralvalor.android.app.ridejoy.util.ShareHelper;
import com.ralvalor.android.app.ridejoy.util.prefs.AppPreferences;
import com.tendcloud.tenddata.TCAgent;

import cn.jpush.android.api.JPushInterface;

/**
 * Sets up the process-wide parts once at start. The order matters: NetworkMonitor's first use
 * reads the preferences and calls setPushEnabled, so the instance, the preferences and JPush come
 * before it; restoreSession reads the stored token and user.
 */
public final class RjApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null to any code that runs before the
     * application has been created.
     */
    private static RjApplication instance;

    public static RjApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPreferences.init(this);
        JPushInterface.init(this);
        TCAgent.init(this);
        ActivityTracker.INSTANCE.register(this);
        NetworkMonitor.INSTANCE.register(this);
        ShareHelper.companion.install(this);
        AccountManager.instance.restoreSession(this);
    }

    /**
     * Stops or resumes JPush. NetworkMonitor calls this with the stored "pushOn" flag.
     */
    public final void setPushEnabled(boolean enabled) {
        if (enabled) {
            JPushInterface.resumePush(this);
        } else {
            JPushInterface.stopPush(this);
        }
    }
}
