/*
 * Lays out a RecyclerView list whose items share the parent's space instead of scrolling. Every
 * layout-params factory passes its result through spanLayoutSize. That method overwrites the width
 * for a horizontal list, or the height for a vertical one, with the padded space divided by the
 * item count. Both scroll checks return false.
 */
package ui.utils

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpanningLayoutManager : LinearLayoutManager {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) :
            super(context, orientation, reverseLayout)

    constructor(
        context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return spanLayoutSize(super.generateDefaultLayoutParams())
    }

    override fun generateLayoutParams(c: Context, attrs: AttributeSet): RecyclerView.LayoutParams {
        return spanLayoutSize(super.generateLayoutParams(c, attrs))
    }

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): RecyclerView.LayoutParams {
        return spanLayoutSize(super.generateLayoutParams(lp))
    }

    override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
        return super.checkLayoutParams(lp)
    }

    // Gives every item an equal share of the available space along the orientation axis.
    private fun spanLayoutSize(layoutParams: RecyclerView.LayoutParams): RecyclerView.LayoutParams {
        // Orientation 0 is LinearLayoutManager.HORIZONTAL and 1 is VERTICAL; for example a
        // 1000-pixel width with 20 padding on each side and 4 items gives round(960 / 4) = 240 per
        // item.
        if (getOrientation() == 0) {
            layoutParams.width = Math.round(getHorizontalSpace().toDouble() / getItemCount()).toInt()
        } else if (getOrientation() == 1) {
            layoutParams.height = Math.round(getVerticalSpace().toDouble() / getItemCount()).toInt()
        }
        return layoutParams
    }

    private fun getHorizontalSpace(): Int {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    private fun getVerticalSpace(): Int {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    /**
     * Scrolling is switched off on both axes because the items are sized to fit the visible space.
     */
    override fun canScrollHorizontally(): Boolean {
        return false;
    }

    override fun canScrollVertically(): Boolean {
        return false;
    }
}
