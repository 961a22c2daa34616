/*
 * payV2 ignores orderInfo and showPayLoading and returns at once, where the Alipay SDK opens its
 * payment flow and waits for the user.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask. Paying goes through Alipay's app and servers, which can't
 * be had here, and a billing stand-in answers unpaid: payV2 answers that the order was not paid
 * (resultStatus "6001"). Only a test may set another answer, through {@link #setNextResultForTest}.
 */
public class PayTask {

    private static Map<String, String> nextResultForTest;

    public PayTask(Activity activity) {
    }

    /** Answers with keys resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = takeNextResultForTest();
        if (result == null) {
            result = new HashMap<>();
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "The payment was not made: Alipay is not available.");
        }
        return result;
    }

    /**
     * For tests only; nothing in the app calls it. The next payV2 call (and only that one)
     * answers with result instead of "not paid".
     */
    public static synchronized void setNextResultForTest(Map<String, String> result) {
        nextResultForTest = result;
    }

    private static synchronized Map<String, String> takeNextResultForTest() {
        Map<String, String> result = nextResultForTest;
        nextResultForTest = null;
        return result;
    }
}
