/*
 * Detects double taps and runs a supplied callback: events passed to handleTouchEvents reach the
 * detector, whose private listener invokes the callback.
 */
package ui.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent

class DoubleTapGestureDetector(context: Context, onDoubleTap: () -> Unit) : GestureDetector(context, DoubleTapListener(onDoubleTap)) {

    private class DoubleTapListener(val onDoubleTap: () -> Unit) : SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleTap()
            return super.onDoubleTap(e)
        }
    }

    /**
     * Always returns true, so the event counts as consumed whatever the detector decided.
     */
    fun handleTouchEvents(event: MotionEvent): Boolean {
        onTouchEvent(event)
        return true
    }
}
