/*
 * Interprets the JSON body returned to UserApi.register. The data field is checked but not passed
 * on: success takes no arguments. The constructor takes failure before success, matching the call
 * in UserApi.register.
 */
package com.ralvalor.android.app.ridejoy.util.net.user

import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.http.MainThread.postOnMainThread

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

internal class RegisterResponse(val failure: ((IOException) -> Unit), val success: (() -> Unit)) : Function1<String, Unit> {
    override fun invoke(body: String) {
        try {
            val json = JSONObject(body)
            if (CommonUtil.optBoolean(json, "success", false)) {
                val data = CommonUtil.optString(json, "data", null)
                // {"success":true} with no data, or with data "", still calls failure, using the
                // fixed message 错误 ("error").
                if (data.isNullOrEmpty()) {
                    val error = IOException("错误")
                    postOnMainThread {
                        failure(error)
                    }
                } else
                    postOnMainThread {
                        success()
                    }

            } else {
                // An empty string is the default, so a rejection without a message gives an
                // IOException with an empty message.
                val message = CommonUtil.optString(json, "message", "")
                val error = IOException(message)
                postOnMainThread {
                    failure(error)
                }
            }

        } catch (e: JSONException) {
            throw e
        }
    }
}
