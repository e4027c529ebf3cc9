/*
 * Draws a progress ring as a stroked arc that starts at the top and sweeps clockwise by value
 * times 360 degrees. Setting value, color or lineWidth stores it and invalidates the view. onDraw
 * then applies the stored color and width to the shared paint on every pass.
 */
package ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircleProgressView : View {

  @JvmOverloads
  constructor(context: Context, attributes: AttributeSet? = null, defStyle: Int = 0) : super(
    context,
    attributes,
    defStyle
  ) {
      paint.style = Paint.Style.STROKE
      paint.isAntiAlias = true
  }

  var value: Float = 0f
    set(value) {
      field = value
      invalidate()
    }

  var color: Int = Color.WHITE
    set(value) {
      field = value
      paint.color = value
      invalidate()
    }

  var lineWidth: Float = 50f
    set(value) {
      field = value
      paint.strokeWidth = value
      invalidate()
    }

  val path = Path()
  val paint = Paint()

  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)

    path.reset()
    paint.strokeWidth = lineWidth
    paint.color = color
    val circle = RectF()
    paint.style = Paint.Style.STROKE
    // The square is inset by half the stroke so the ring stays inside the view. A 200x300 view
    // with lineWidth 50 gets the bounds 25..175.
    val smallestSide = Math.min(width, height).toFloat()
    circle.set(
      lineWidth / 2,
      lineWidth / 2,
      smallestSide - lineWidth / 2,
      smallestSide - lineWidth / 2
    )
    // -90 degrees is twelve o'clock, and a value of 0.25 sweeps 90 degrees to three o'clock.
    canvas?.drawArc(circle, -90f, 360 * value, false, paint)

  }

}
