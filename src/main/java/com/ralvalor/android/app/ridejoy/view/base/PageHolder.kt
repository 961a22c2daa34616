/*
 * Lets a container show any page and start its load without knowing the page's class.
 */
package com.ralvalor.android.app.ridejoy.view.base

import android.view.View

/**
 * Supplies a page's root view, together with a call that starts its first load.
 */
interface PageHolder {

    val pageView: View

    fun ensureLoaded()
}
