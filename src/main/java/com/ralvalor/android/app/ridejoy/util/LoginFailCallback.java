/*
 * Handles a failed profile fetch started by AccountManager.fetchUserInfo, as a Kotlin function
 * object that returns Unit.
 */
package com.ralvalor.android.app.ridejoy.util;

import android.content.Context;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

final class LoginFailCallback implements Function1<IOException, Unit> {

    private final Context appContext;

    @Override
    public Unit invoke(IOException e) {
        onFetchFailed(e);
        return Unit.INSTANCE;
    }

    public final void onFetchFailed(IOException e) {
        AccountManager.instance.setLoggingIn(false);
        String errorMessage = e.getMessage();
        if (errorMessage != null) {
            // A message containing "token" in any letter case together with 无效 (invalid) ends the
            // session; other errors keep the token.
            if (StringsKt.contains(errorMessage, "token", true) && StringsKt.contains(errorMessage, "无效", false)) {
                AccountManager.instance.logout();
            }

            // Any non-null message is shown as a toast, including after a logout.
            Context context = this.appContext;
            if (context != null) {
                CommonUtil.showToast(context, errorMessage);
            }
        }
    }

    LoginFailCallback(Context context) {
        this.appContext = context;
    }
}
