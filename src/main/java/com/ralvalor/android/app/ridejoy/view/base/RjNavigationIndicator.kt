/*
 * Draws a thin progress bar as a filled rectangle from the left edge, with its width set by
 * progress from 0 to 1. setProgressAnimated moves the bar over 300 ms; once a target of 0.95 or
 * more is reached, the instant flag routes a second call through animateTo, which fades the view
 * out. When the target is 1 or more, the end of that fade hides the view and resets progress and
 * alpha, so the next use starts from an empty, opaque bar.
 */
package com.ralvalor.android.app.ridejoy.view.base

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator

class RjNavigationIndicator : View {
    private var progress: Float = 0f
    private var instant: Boolean = false
    private val paint: Paint
    /**
     * Last alpha value the fade reached, used as the start of the next fade so repeated calls
     * continue from the current opacity.
     */
    private var targetAlpha = 1f

    private var indicatorColor = Color.parseColor("#1aad19")

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    init {
        this.paint = Paint()
        this.paint.isAntiAlias = true
        this.paint.color = indicatorColor
        this.paint.isDither = true
        this.paint.strokeCap = Paint.Cap.SQUARE
    }

    private fun applyProgress(progress: Float) {
        this.progress = progress
        this.invalidate()
    }

    private fun animateTo(progress: Float) {
        val valueAnimator = ValueAnimator.ofFloat(this.progress, progress)
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.duration = 300
        valueAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            this.progress = value
            applyProgress(value)
        }

        // fade out over the stretch from 0.95 to 1
        val alphaEnd = if (1f < progress) 0f else (1f - progress) / (1f - 0.95f)
        val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", this.targetAlpha, alphaEnd)
        alphaAnimator.interpolator = AccelerateInterpolator()
        alphaAnimator.addUpdateListener { targetAlpha = it.animatedValue as Float }

        val animSet = AnimatorSet()
        animSet.playTogether(valueAnimator, alphaAnimator)
        animSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Here progress is the target parameter, not the field; only a target of 1 or more
                // resets the bar.
                if (progress >= 1f) {
                    instant = false
                    visibility = View.INVISIBLE
                    targetAlpha = 1f
                    this@RjNavigationIndicator.progress = 0f
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animSet.start()
    }

    /**
     *
     * @param progress 0-1, 1 mean finish.
     */
    fun setProgressAnimated(progress: Float) {
        // Moving backwards is not animated: the bar jumps straight to the lower value, and the
        // animation below then starts from it.
        if (progress < this.progress) {
            this.progress = progress
            invalidate()
        }

        if (this.instant) {
            animateTo(progress)
        } else {
            val valueAnimator = ValueAnimator.ofFloat(this.progress, progress)
            valueAnimator.interpolator = LinearInterpolator()
            valueAnimator.duration = 300
            valueAnimator.addUpdateListener {
                val value = it.animatedValue as Float
                this.progress = value
                applyProgress(value)
            }

            // Below 0.95 any fade left over from an earlier finish is undone, and the bar is made
            // fully visible and opaque.
            if (progress < 0.95f) {
                this.instant = false
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
                if (alpha < 1f) {
                    alpha = 1f
                }
                if (this.targetAlpha < 1f) {
                    this.targetAlpha = 1f
                }
            } else {
                // At 0.95 or more, the bar first grows to the target, then sets instant and calls
                // itself again so animateTo runs the fade from the reached position.
                valueAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        instant = true
                        setProgressAnimated(progress)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
            }

            valueAnimator.start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, progress * width, height.toFloat(), paint)
    }
}
