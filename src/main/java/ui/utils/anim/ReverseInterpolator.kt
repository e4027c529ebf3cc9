package ui.utils.anim

import android.view.animation.Interpolator

/**
 * Plays an animation backwards: progress 0 gives the end value and 1 the start value.
 */
class ReverseInterpolator : Interpolator {
    override fun getInterpolation(input: Float) = 1f - input
}
