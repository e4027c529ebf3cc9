/*
 * A horizontal list view that clips its drawing and its outline to a rounded rectangle. The
 * top-left corner is square and the other three use a radius of px(27). onSizeChanged rebuilds the
 * shared outlinePath for the new bounds and reinstalls the outline provider. onDraw clips to that
 * same path.
 */
package ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import common.HorizontalListView
import common.extensions.px

class ChallengeSuggestionsRecyclerView(context: Context, attrs: AttributeSet) :
  HorizontalListView(context, attrs) {
  private var cornerRadiusTopLeft: Float
  private var cornerRadiusTopRight: Float
  private var cornerRadiusBottomLeft: Float
  private var cornerRadiusBottomRight: Float

  private var outlinePath: Path = Path()

  init {
    cornerRadiusTopLeft = 0f
    cornerRadiusTopRight = px(27).toFloat()
    cornerRadiusBottomLeft = cornerRadiusTopRight
    cornerRadiusBottomRight = cornerRadiusBottomLeft

    // The path is still empty here, so the provider produces no outline until the first size
    // change fills the path.
    updateOutlineProvider()
  }

  override fun onDraw(canvas: Canvas) {
    // Clipping before super.onDraw limits what the list draws itself to the rounded shape.
    canvas.clipPath(outlinePath)
    super.onDraw(canvas)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)

    generateOutlinePath()
    // Assigning a new provider makes the view recompute its outline from the rebuilt path.
    updateOutlineProvider()
  }

  private fun updateOutlineProvider() {
    val newOutlineProvider = object : ViewOutlineProvider() {
      override fun getOutline(view: View, outline: Outline?) {
        if (!outlinePath.isEmpty) {
          // From API 30 setPath accepts any path. Older versions need setConvexPath, which suits
          // this convex rounded rectangle.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) outline?.setPath(outlinePath)
          else outline?.setConvexPath(outlinePath)
        }
      }
    }

    outlineProvider = newOutlineProvider
  }

  private fun generateOutlinePath() {
    // rewind empties the path but keeps its internal storage for reuse.
    outlinePath.rewind()
    val width = width.toFloat()
    val height = height.toFloat()

    // The array holds an x/y radius pair per corner in the order top-left, top-right,
    // bottom-right, bottom-left. With 27 px that gives [0,0,27,27,27,27,27,27].
    val radii = FloatArray(8)

    if (cornerRadiusTopLeft > 0) {
      radii[0] = cornerRadiusTopLeft
      radii[1] = cornerRadiusTopLeft
    }

    if (cornerRadiusTopRight > 0) {
      radii[2] = cornerRadiusTopRight
      radii[3] = cornerRadiusTopRight
    }

    if (cornerRadiusBottomRight > 0) {
      radii[4] = cornerRadiusBottomRight
      radii[5] = cornerRadiusBottomRight
    }

    if (cornerRadiusBottomLeft > 0) {
      radii[6] = cornerRadiusBottomLeft
      radii[7] = cornerRadiusBottomLeft
    }

    outlinePath.addRoundRect(
      RectF(0f, 0f, width, height),
      radii,
      Path.Direction.CCW
    )
  }
}
