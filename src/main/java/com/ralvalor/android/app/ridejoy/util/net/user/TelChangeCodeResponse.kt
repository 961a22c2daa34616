/*
 * Interprets the JSON body returned to UserApi.sendTelChangeCode. A true success field calls
 * success with an empty string; the body's content is not forwarded. Any other result calls
 * failure with an IOException from the message field.
 */
package com.ralvalor.android.app.ridejoy.util.net.user

import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.http.MainThread.postOnMainThread

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

internal class TelChangeCodeResponse(val success: ((String) -> Unit), val failure: ((IOException) -> Unit)) : Function1<String, Unit> {
    override fun invoke(body: String) {
        try {
            val json = JSONObject(body)
            if (CommonUtil.optBoolean(json, "success", false)) {
                postOnMainThread {
                    success("")
                }
            } else {
                // 未知错误 ("unknown error") is passed as the default; unparseable JSON is rethrown as
                // JSONException and never reaches failure.
                val message = CommonUtil.optString(json, "message", "未知错误")
                postOnMainThread {
                    failure(IOException(message))
                }
            }
        } catch (e: JSONException) {
            throw e
        }
    }
}
