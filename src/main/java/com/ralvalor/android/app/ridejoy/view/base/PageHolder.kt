package com.ralvalor.android.app.ridejoy.view.base

import android.view.View

/**
 * Supplies a page's root view, together with a release call for it.
 */
interface PageHolder {

    val pageView: View

    fun release()
}
