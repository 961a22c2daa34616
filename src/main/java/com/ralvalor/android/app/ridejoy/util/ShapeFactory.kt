/*
 * Holds one factory for an outlined GradientDrawable, which the screens use as a view background.
 */
package com.ralvalor.android.app.ridejoy.util

import android.graphics.drawable.GradientDrawable

/**
 * Drawables built in code.
 */
object ShapeFactory {
    /**
     * A rounded rectangle outline with a transparent inside; radius and stroke width are in pixels.
     */
    fun createStroke(radius: Float, strokeWidth: Float, color: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.cornerRadius = radius
        // setStroke takes whole pixels, so the width is truncated; for example, 1.8f gives 1.
        drawable.setStroke(strokeWidth.toInt(), color)
        return drawable
    }
}
