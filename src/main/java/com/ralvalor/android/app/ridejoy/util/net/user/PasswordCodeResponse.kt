/*
 * Interprets the JSON body returned to UserApi.verifyPasswordCode. On a true success field, the
 * data field is read and passed to success. On any other result, failure gets an IOException built
 * from the message field.
 */
package com.ralvalor.android.app.ridejoy.util.net.user

import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.http.MainThread.postOnMainThread

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

internal class PasswordCodeResponse(val success: ((String) -> Unit), val failure: ((IOException) -> Unit)) : Function1<String, Unit> {
    override fun invoke(body: String) {
        try {
            val json = JSONObject(body)
            if (CommonUtil.optBoolean(json, "success", false)) {
                // data is read with getString before posting, so a successful reply without data
                // throws JSONException and neither callback runs.
                val data = json.getString("data")
                postOnMainThread {
                    success(data)
                }
            } else {
                // 未知错误 ("unknown error") is passed as the default for a missing message.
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
