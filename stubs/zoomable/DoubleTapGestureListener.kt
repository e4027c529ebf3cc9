// Stands in for the double-tap listener of Fresco's zoomable samples (package zoomable): a double tap zooms the
// view in around the tapped point, or back out to the whole image when zoomed.
package zoomable

import android.view.GestureDetector
import android.view.MotionEvent

class DoubleTapGestureListener(private val view: ZoomableDraweeView) : GestureDetector.SimpleOnGestureListener() {

    companion object {
        const val DOUBLE_TAP_SCALE = 2f
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        view.zoomBy(if (view.scale > 1f) 1 / view.scale else DOUBLE_TAP_SCALE, e.x, e.y)
        return true
    }
}
