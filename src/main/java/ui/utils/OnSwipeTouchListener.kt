package ui.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Turns a fling on the view into one of four swipes, by its longer axis. The touch is not
 * consumed, so the view (a scroll view) still scrolls.
 */
open class OnSwipeTouchListener(context: Context?) : View.OnTouchListener {
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val dx = e2.x - (e1?.x ?: return false)
            val dy = e2.y - e1.y
            when {
                abs(dx) > abs(dy) && abs(dx) > SWIPE_DISTANCE && abs(velocityX) > SWIPE_VELOCITY ->
                    if (dx > 0) onSwipeRight() else onSwipeLeft()
                abs(dy) > SWIPE_DISTANCE && abs(velocityY) > SWIPE_VELOCITY ->
                    if (dy > 0) onSwipeBottom() else onSwipeTop()
                else -> return false
            }
            return true
        }
    })

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        return false
    }

    open fun onSwipeRight() {}
    open fun onSwipeLeft() {}
    open fun onSwipeTop() {}
    open fun onSwipeBottom() {}

    private companion object {
        const val SWIPE_DISTANCE = 100
        const val SWIPE_VELOCITY = 100
    }
}
