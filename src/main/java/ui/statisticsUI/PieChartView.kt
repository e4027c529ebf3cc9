/*
 * Custom view that draws two values as a ring chart. A full gradient ring is drawn as the
 * background. A second gradient arc is drawn over it, starting at the top, with a length that
 * matches value2's share of the total. setChartData stores the values and calls invalidate, which
 * makes onDraw run again.
 */
package ui.statisticsUI

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.konektr.android.R
import common.extensions.px

class PieChartView : View {

    /**
     * Only the ratio value2/(value1+value2) is used for drawing, so the scale of the values does
     * not matter.
     */
    var value1: Float = 0.0f
    var value2: Float = 0.0f

    constructor(context: Context) : super(context) {
        paint.color = ContextCompat.getColor(context, R.color.cornflowerblue)
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidthPx
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.setShadowLayer(10.0f, 0.0f, 0.0f, Color.BLACK);
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint.color = ContextCompat.getColor(context, R.color.cornflowerblue)
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidthPx
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.setShadowLayer(10.0f, 0.0f, 0.0f, Color.BLACK);
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        paint.color = ContextCompat.getColor(context, R.color.cornflowerblue)
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidthPx
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.setShadowLayer(10.0f, 0.0f, 0.0f, Color.BLACK);
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        paint.color = ContextCompat.getColor(context, R.color.cornflowerblue)
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidthPx
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.setShadowLayer(10.0f, 0.0f, 0.0f, Color.BLACK);
    }

    /**
     * In Kotlin, property initializers run before secondary constructor bodies, so paint and
     * strokeWidthPx are ready when each constructor configures them.
     */
    private val paint = Paint()
    private val strokeWidthPx = px(STROKE_WIDTH_DP).toFloat()
    /**
     * Insets the ring by half the stroke plus 10px for the shadow radius, so neither is clipped;
     * with a 60px stroke the offset is 40px.
     */
    private val chartOffset = strokeWidthPx / 2 + 10.0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // With both values at zero, nothing is drawn, which also avoids dividing by zero below.
        if (value1 == 0.0f && value2 == 0.0f) return

        val rectF = RectF()
        // Both sides of the rectangle use width, so the ring is a circle sized by the view's
        // width.
        rectF.set(0f + chartOffset, 0f + chartOffset, width.toFloat() - chartOffset, width.toFloat() - chartOffset)

        // Background ring: a full 360-degree arc in the salmonrose-to-purple gradient.
        paint.shader = LinearGradient(
                0f, width / 2f, width / 2f, width.toFloat(),
                ContextCompat.getColor(context, R.color.salmonrose),
                ContextCompat.getColor(context, R.color.purple), Shader.TileMode.MIRROR)
        canvas.drawArc(rectF, 0f, 360f, false, paint)

        paint.shader = LinearGradient(
                0f, width / 2f, width / 2f, width.toFloat(),
                ContextCompat.getColor(context, R.color.cornflowerblue),
                ContextCompat.getColor(context, R.color.middlebluegreen), Shader.TileMode.MIRROR)
        // Starts at 270 degrees, which is the top, and sweeps clockwise; for example, value1=3 and
        // value2=1 gives 1/4*360 = 90 degrees.
        canvas.drawArc(rectF, 270f, value2 / (value1 + value2) * 360f, false, paint)
    }

    fun setChartData(value1: Float, value2: Float) {
        this.value1 = value1
        this.value2 = value2
        // Asks for a redraw so onDraw runs with the new values.
        invalidate()
    }

    companion object {
        const val STROKE_WIDTH_DP = 20
    }
}
