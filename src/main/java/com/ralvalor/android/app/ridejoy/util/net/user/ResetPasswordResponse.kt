/*
 * Interprets the JSON body returned to UserApi.resetPasswordByTel. A true success field calls the
 * no-argument success. Any other result calls failure with an IOException from the message field,
 * with 未知错误 ("unknown error") passed as the default.
 */
package com.ralvalor.android.app.ridejoy.util.net.user

import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.http.MainThread.postOnMainThread

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

internal class ResetPasswordResponse(val success: (() -> Unit), val failure: ((IOException) -> Unit)) : Function1<String, Unit> {
    override fun invoke(body: String) {
        try {
            val json = JSONObject(body)
            if (CommonUtil.optBoolean(json, "success", false)) {
                postOnMainThread {
                    success()
                }
            } else {
                val message = CommonUtil.optString(json, "message", "未知错误")
                postOnMainThread {
                    failure(IOException(message))
                }
            }
        } catch (e: JSONException) {
            // A body that isn't JSON throws JSONException, which leaves invoke instead of reaching
            // failure.
            throw e
        }
    }
}
