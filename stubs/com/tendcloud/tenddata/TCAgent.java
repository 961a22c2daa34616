package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the TalkingData analytics SDK, which no registry here serves: analytics only, so
 * every call does nothing and nothing is sent anywhere.
 */
public final class TCAgent {

    private TCAgent() {
    }

    public static void init(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> parameters) {
    }

    public static void onLogin(String accountId, TDAccount.AccountType type, String name) {
    }
}
