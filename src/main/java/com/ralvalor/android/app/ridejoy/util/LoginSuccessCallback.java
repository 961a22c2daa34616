/*
 * Handles a successful profile fetch: it stores the user through AccountManager, reports the login
 * to the analytics SDK, clears the logging-in flag and broadcasts that the profile arrived.
 */
package com.ralvalor.android.app.ridejoy.util;

import android.content.Context;
import android.content.Intent;

import com.ralvalor.android.app.ridejoy.user.User;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class LoginSuccessCallback implements Function1<User, Unit> {

    private final Context appContext;

    @Override
    public Unit invoke(User user) {
        onUserInfoFetched(user);
        return Unit.INSTANCE;
    }

    public final void onUserInfoFetched(User user) {
        AccountManager.instance.setUser(user);
        // Reads back what setUser stored; only a positive user id is reported, and a null name is
        // sent as an empty string.
        User accountUser = AccountManager.instance.getUser();

        if (accountUser != null && accountUser.getUserId() > 0) {
            String userId = String.valueOf(accountUser.getUserId());
            String name = accountUser.getName();
            if (name == null) {
                name = "";
            }

            TCAgent.onLogin(userId, TDAccount.AccountType.REGISTERED, name);
        }

        // The flag is cleared before the broadcast, so receivers that check isLoggingIn see the
        // fetch as finished.
        AccountManager.instance.setLoggingIn(false);
        Context context = this.appContext;
        if (context != null) {
            LogUtil.log("getUserInfo", "send user notification");
            Intent intent = new Intent();
            // Listeners registered for this action get status true; the failure path sends no
            // broadcast.
            intent.setAction("com.ralvalor.android.app.ridejoy.fetchUserInfo");
            intent.putExtra("status", true);

            context.sendBroadcast(intent);
        }

    }

    LoginSuccessCallback(Context context) {
        this.appContext = context;
    }
}
