/*
 * Interprets the JSON body returned to UserApi.getUserInfo. On a true success field, the data
 * object is turned into a User, which is passed to success. Any other result calls failure with an
 * IOException holding the message field.
 */
package com.ralvalor.android.app.ridejoy.util.net.user

import com.ralvalor.android.app.ridejoy.user.User
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.http.MainThread.postOnMainThread

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

internal class UserInfoResponse(val success: ((User) -> Unit), val failure: ((IOException) -> Unit)) : Function1<String, Unit> {
    override fun invoke(body: String) {
        try {
            val json = JSONObject(body)
            if (CommonUtil.optBoolean(json, "success", false)) {
                // getJSONObject throws JSONException if data is missing or is not an object. That
                // exception is rethrown, so neither callback runs.
                val userJSON = json.getJSONObject("data")
                // The User is built in invoke itself, before postOnMainThread, so any work done by
                // the User constructor runs on the thread that called invoke.
                val user = User(userJSON)
                postOnMainThread {
                    success(user)
                }
            } else {
                // getString has no default, so a rejection without message also throws
                // JSONException.
                val message = json.getString("message")
                postOnMainThread {
                    failure(IOException(message))
                }
            }
        } catch (e: JSONException) {
            throw e
        }
    }
}
