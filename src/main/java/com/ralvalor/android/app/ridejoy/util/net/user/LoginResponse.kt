/*
 * Interprets the JSON body returned to UserApi.login and passes the data field as a string to
 * success. The constructor takes failure before success, and UserApi.login passes them in that
 * order. A reply that reports success but carries no usable data is still reported as a failure.
 */
package com.ralvalor.android.app.ridejoy.util.net.user

import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.http.MainThread.postOnMainThread

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

internal class LoginResponse(val failure: ((IOException) -> Unit), val success: ((String) -> Unit)) : Function1<String, Unit> {
    override fun invoke(body: String) {
        try {
            val json = JSONObject(body)
            if (CommonUtil.optBoolean(json, "success", false)) {
                val data = CommonUtil.optString(json, "data", null)
                // For example, {"success":true,"data":""} gives an empty data string, so failure
                // gets 无法获取用户数据 ("unable to get user data"). The check also makes data!! below
                // non-null.
                if (data.isNullOrEmpty()) {
                    val error = IOException("无法获取用户数据")
                    postOnMainThread {
                        failure(error)
                    }
                } else
                    postOnMainThread {
                        success(data!!)
                    }

            } else {
                // An empty string is the default here, so a rejection without a message gives an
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
