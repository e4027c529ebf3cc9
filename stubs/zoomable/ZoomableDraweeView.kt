// Stands in for the zoomable view of Fresco's samples (package zoomable): a SimpleDraweeView that zooms on pinch
// and through its tap listener (DoubleTapGestureListener), and pans while zoomed.
package zoomable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.facebook.drawee.view.SimpleDraweeView

class ZoomableDraweeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SimpleDraweeView(context, attrs) {

    companion object {
        const val MAX_SCALE = 4f
    }

    private val transform = Matrix()
    private var tapDetector: GestureDetector? = null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val panDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            panBy(-distanceX, -distanceY)
            return true
        }
    })

    /** 1 when the whole image shows. */
    val scale: Float
        get() = FloatArray(9).also(transform::getValues)[Matrix.MSCALE_X]

    fun setTapListener(listener: GestureDetector.SimpleOnGestureListener) {
        tapDetector = GestureDetector(context, listener)
    }

    /** Zooms by [factor] around the point ([x], [y]), staying between 1 and MAX_SCALE. */
    fun zoomBy(factor: Float, x: Float, y: Float) {
        val f = (scale * factor).coerceIn(1f, MAX_SCALE) / scale
        transform.postScale(f, f, x, y)
        panBy(0f, 0f)
    }

    /** Moves the image, never uncovering the view. */
    private fun panBy(dx: Float, dy: Float) {
        val values = FloatArray(9).also(transform::getValues)
        val s = values[Matrix.MSCALE_X]
        values[Matrix.MTRANS_X] = (values[Matrix.MTRANS_X] + dx).coerceIn(width * (1 - s), 0f)
        values[Matrix.MTRANS_Y] = (values[Matrix.MTRANS_Y] + dy).coerceIn(height * (1 - s), 0f)
        transform.setValues(values)
        invalidate()
    }

    /**
     * While zoomed or pinched, the parents (pager, flick layout) do not take the gesture over.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) panDetector.onTouchEvent(event)
        tapDetector?.onTouchEvent(event)
        parent?.requestDisallowInterceptTouchEvent(scale > 1f || scaleDetector.isInProgress)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val saved = canvas.save()
        canvas.concat(transform)
        super.onDraw(canvas)
        canvas.restoreToCount(saved)
    }
}
