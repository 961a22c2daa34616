/*
 * Joins two strings into one text and colours each part with a ForegroundColorSpan, parsing each
 * colour from a hex string.
 */
package com.ralvalor.android.app.ridejoy.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Builds one text from two parts, each drawn in its own colour.
 */
object SpanHelper {
    /**
     * Colours are opaque "0xRRGGBB" strings, e.g. "0x00A9EA".
     */
    fun buildColoredText(first: String, firstColor: String, second: String, secondColor: String): CharSequence {
        val text = SpannableStringBuilder(first + second)
        text.setSpan(ForegroundColorSpan(parseColor(firstColor)), 0, first.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Both spans are exclusive at their ends, so text inserted later at a boundary takes
        // neither colour.
        text.setSpan(ForegroundColorSpan(parseColor(secondColor)), first.length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    /**
     * Alpha is forced to FF: "0x00A9EA" becomes 0x00A9EA or 0xFF000000, which is 0xFF00A9EA. A
     * string that isn't hex throws NumberFormatException.
     */
    private fun parseColor(color: String): Int = color.removePrefix("0x").toInt(16) or 0xFF000000.toInt()
}
