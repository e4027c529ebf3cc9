// Stands in for Flick's layout (me.saket.flick.FlickDismissLayout): a frame that hands the touches over its
// content to its FlickGestureListener, which drags the content and dismisses it.
package me.saket.flick

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class FlickDismissLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var gestureListener: FlickGestureListener? = null

    fun setGestureListener(listener: FlickGestureListener) {
        gestureListener = listener
    }

    /**
     * Sees every touch on its way to the content and takes the gesture over once it is a drag.
     */
    override fun onInterceptTouchEvent(event: MotionEvent) = gestureListener?.onTouch(this, event) ?: false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val listener = gestureListener ?: return false
        listener.onTouch(this, event)
        return true
    }
}
