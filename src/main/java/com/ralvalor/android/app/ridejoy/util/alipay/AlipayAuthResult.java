/*
 * Reads an Alipay auth result map into fields. The three top-level entries are copied, then result
 * is split on & and each key=value pair is checked for result_code and auth_code. All of this runs
 * in the constructor, and the getters only return what it found.
 */
package com.ralvalor.android.app.ridejoy.util.alipay;

import java.util.Map;

/**
 * The result map of an Alipay auth call: resultStatus, result and memo, with result_code and
 * auth_code read from result's "key=value&key=value" pairs.
 */
public final class AlipayAuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    /**
     * removeBrackets strips the double quotes that wrap each value in result.
     */
    public AlipayAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves every field null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        // Without a result entry, resultCode and authCode stay null.
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            // Only the first = splits the pair, so a value may itself contain =; a pair with no =
            // is skipped.
            int equals = pair.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String value = pair.substring(equals + 1);
            // For example, auth_code="abc" with removeBrackets gives abc; a lone " is kept because
            // of the length check.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            String key = pair.substring(0, equals);
            // If a key repeats, the last value wins.
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
