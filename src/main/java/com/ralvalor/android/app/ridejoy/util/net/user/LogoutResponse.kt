/*
 * Interprets the JSON body returned to UserApi.logout. A true success field calls the no-argument
 * success. Otherwise failure gets an IOException built from the message field, with an empty
 * string passed as the default. The constructor takes failure first.
 */
package com.ralvalor.android.app.ridejoy.util.net.user

import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.http.MainThread.postOnMainThread

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

internal class LogoutResponse(val failure: ((IOException) -> Unit), val success: (() -> Unit)) : Function1<String, Unit> {
    override fun invoke(body: String) {
        try {
            val json = JSONObject(body)
            if (CommonUtil.optBoolean(json, "success", false)) {

                postOnMainThread {
                    success()
                }

            } else {
                // A body that isn't JSON throws JSONException, which is rethrown from invoke
                // instead of being passed to failure.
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
