/*
 * Used by UserApi.verifyPasswordCode as its error handler: passes each IOException unchanged to
 * failure inside a postOnMainThread block.
 */
package com.ralvalor.android.app.ridejoy.util.net.user

import com.ralvalor.android.app.ridejoy.util.http.MainThread.postOnMainThread

import java.io.IOException

internal class PasswordCodeError(val failure: ((IOException) -> Unit)) : Function1<IOException, Unit> {
    override fun invoke(it: IOException) {
        postOnMainThread {
            failure(it)
        }
    }
}
