// Stands in for Flick's gesture listener and its callbacks (me.saket.flick: FlickGestureListener, FlickCallbacks,
// ContentSizeProvider2): the content follows a vertical one-finger drag; let go past a share of its height, it
// slides out and the dismiss callback is called, short of it, it slides back.
package me.saket.flick

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.abs
import kotlin.math.sign

interface FlickCallbacks {
    fun onFlickDismiss(animationDuration: Long)

    /** [moveRatio]: the drag distance over the content height, negative upwards. */
    fun onMove(moveRatio: Float)
}

fun interface ContentSizeProvider2 {
    fun contentHeight(): Int
}

class FlickGestureListener(
    context: Context,
    private val contentSizeProvider: ContentSizeProvider2,
    private val callbacks: FlickCallbacks
) : View.OnTouchListener {

    companion object {
        const val DISMISS_THRESHOLD = 0.3f
        const val ANIMATION_DURATION = 200L
    }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var dragging = false

    /**
     * Moves the first child of [view] (or [view] itself); true while a drag is on.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val content = (view as? ViewGroup)?.getChildAt(0) ?: view
        val distance = event.y - downY
        val height = contentSizeProvider.contentHeight().coerceAtLeast(1)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                dragging = dragging || (event.pointerCount == 1 && abs(distance) > touchSlop)
                if (dragging) {
                    content.translationY = distance
                    callbacks.onMove(distance / height)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                val dismiss = event.actionMasked == MotionEvent.ACTION_UP && abs(distance) > height * DISMISS_THRESHOLD
                content.animate()
                    .translationY(if (dismiss) sign(distance) * view.height else 0f)
                    .setDuration(ANIMATION_DURATION)
                    .start()
                if (dismiss) callbacks.onFlickDismiss(ANIMATION_DURATION) else callbacks.onMove(0f)
                return true
            }
        }
        return dragging
    }
}
