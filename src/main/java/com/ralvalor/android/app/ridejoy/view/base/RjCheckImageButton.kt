/*
 * Image button that acts as a checkbox, swapping between the selected and deselected drawables
 * whenever checked changes.
 */
package com.ralvalor.android.app.ridejoy.view.base

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.ImageView
import com.ralvalor.android.app.ridejoy.R

class RjCheckImageButton : ImageButton {

    var checked = false
        set(value) {
            field = value
            setImageResource(if (value) R.drawable.check_box_select else R.drawable.check_box_deselect)
        }
    var canClickCancel = false
    var clickBlock: ((RjCheckImageButton) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    init {
        setImageResource(R.drawable.check_box_deselect)
        scaleType = ImageView.ScaleType.CENTER
        setOnClickListener {
            val button = it as RjCheckImageButton
            // Unchecked buttons always toggle; checked ones uncheck only when canClickCancel is
            // true, so by default a tap cannot clear it. clickBlock runs only after a tap toggles
            // the state, not when checked is set in code.
            if (button.checked && canClickCancel || !button.checked) {
                button.checked = !button.checked
                clickBlock?.invoke(button)
            }
        }
    }
}
