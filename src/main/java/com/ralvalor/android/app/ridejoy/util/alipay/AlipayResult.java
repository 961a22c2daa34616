/*
 * Wraps the map returned by payV2 and copies its three entries into fields when parse is called.
 */
package com.ralvalor.android.app.ridejoy.util.alipay;

import java.util.Map;

/**
 * The result map of PayTask.payV2: resultStatus ("9000" is success), result and memo.
 */
public final class AlipayResult {
    private final Map<String, String> rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * Call this before getResultStatus, which returns null until then or when the map is null.
     */
    public void parse() {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
