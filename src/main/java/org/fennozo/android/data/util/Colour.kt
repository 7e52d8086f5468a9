/*
 * Holds fixed ARGB colour ints and blends between two colours by a fraction.
 */
package org.fennozo.android.data.util

import android.animation.ArgbEvaluator
import android.graphics.Color
import androidx.annotation.ColorInt

object Colour {

    @ColorInt
    val black = Color.parseColor("#000000")

    @ColorInt
    val red = Color.parseColor("#BC0000")

    @ColorInt
    val green = Color.parseColor("#00A810")

    /**
     * A fraction of 0 returns startValue and 1 returns endValue; a new evaluator is created on
     * each call and its result is cast to Int.
     */
    fun interpColour(fraction: Float, @ColorInt startValue: Int, @ColorInt endValue: Int) : Int{
        return ArgbEvaluator().evaluate(
            fraction,
            startValue, endValue
        ) as Int
    }

}
