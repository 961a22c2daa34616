package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in for the old Weibo SDK's entry point, which no registry here serves. Sharing goes through
 * the Weibo app, another program, absent here, so installing keeps nothing.
 */
public final class WbSdk {

    private WbSdk() {
    }

    public static void install(Context context, AuthInfo info) {
    }
}
