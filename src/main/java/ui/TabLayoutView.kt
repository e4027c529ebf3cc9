/*
 * Custom segmented tab bar: a highlighted selector view slides under a row of equal-width TextView
 * labels that setItems builds from strings. Widths come from realWidth divided by the label count.
 * redraw recomputes them on every onMeasure, so labels added before the first layout get correct
 * sizes. Selecting a tab, by a tap or by selectItem, moves the selector with translationX,
 * animates the label colors and reports the index to onItemSelectedListener. onTabLayoutReady
 * fires once, when the selector first gets a positive width, and the colors come from the XML
 * styleable attributes when those are present.
 */
package ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.konektr.android.R

import common.extensions.animateColor
import common.extensions.children
import common.extensions.px
import common.extensions.textColor

class TabLayoutView : FrameLayout {

    var attributes: AttributeSet? = null
    var onItemSelectedListener: ((Int) -> Unit)? = null
    var onTabLayoutReady: (() -> Unit)? = null

    /**
     * Keeps onTabLayoutReady to at most one call, made by the first redraw with a positive
     * selector width.
     */
    var readyInvoked = false

    /**
     * Index of the highlighted tab, set by selectTabItem with no bounds check of its own.
     */
    var selectedItem: Int = 0
    private val items = ArrayList<String>()
    /**
     * Defaults used when no XML attributes are given; handleAttributes may replace all four.
     */
    var textColor = ContextCompat.getColor(context, R.color.white)
    var selectedTextColor = ContextCompat.getColor(context, R.color.premium_bg_blue)
    var bgColor = ContextCompat.getColor(context, R.color.premium_bg_blue)
    var selectedBackgroundColor = ContextCompat.getColor(context, R.color.white)

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet? = null) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_custom_tab, this, true)
        // The layout preview shows two sample tabs.
        if (isInEditMode) {
            setItems(listOf("Current", "Previous"))
        }
        // Raw padding of 16 pixels on each side, which realWidth subtracts as 32; with clipping
        // off, children drawn into the padding are not cut.
        setPadding(16, 16, 16, 16)
        clipToPadding = false
        clipChildren = false

        attributes = attrs
        attrs?.let { handleAttributes(it) }
    }

    private fun handleAttributes(attrs: AttributeSet) {
        val array =
            context.obtainStyledAttributes(attrs, R.styleable.TabLayoutView)

        // Indices into R.styleable.TabLayoutView
        textColor = array.getColor(3,
            textColor)
        selectedTextColor = array.getColor(2,
            selectedTextColor)
        bgColor = array.getColor(0,
            bgColor)
        selectedBackgroundColor = array.getColor(1,
            selectedBackgroundColor)

        // These tints are set only here, so without attributes this code applies none.
        findViewById<TextView>(R.id.background_wrapper)
            .backgroundTintList = ColorStateList.valueOf(bgColor)
        findViewById<TextView>(R.id.custom_tab_layout_selector)
            .backgroundTintList = ColorStateList.valueOf(selectedBackgroundColor)
        array.recycle()
    }

    val realWidth: Int
        get() = measuredWidth - 32

    /**
     * Needs at least one item, because selectTabItem(0) reads the first label and divides by the
     * label count.
     */
    fun setItems(items: List<String>) {
        findViewById<LinearLayout>(R.id.tab_layout_text_wrapper).removeAllViews()
        items.forEachIndexed { index, item ->
            val textView = TextView(context)
            textView.layoutParams = FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            textView.setPadding(0, textView.context.px(16), 0, textView.context.px(16))
            // Widths set here use the current realWidth and may not fit before layout; redraw,
            // called from onMeasure, sets them again.
            textView.width = realWidth / items.size
            textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            // Labels start white, then selectTabItem animates them toward textColor and
            // selectedTextColor.
            textView.textColor(R.color.white)
            textView.textSize = 14f
            textView.setTypeface(textView.typeface, Typeface.BOLD)
            textView.text = item
            textView.setOnClickListener { selectItem(index) }
            findViewById<LinearLayout>(R.id.tab_layout_text_wrapper).addView(textView)
        }

        // The private selectTabItem is used here, so onItemSelectedListener is not called for this
        // first selection.
        selectTabItem(0)
        redraw()

    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        super.onMeasure(
            widthMeasureSpec,
            heightMeasureSpec
        )
        // Runs on every measure so tab widths follow the view size; the labels are measured again at those widths.
        redraw()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


    fun redraw() {
        val selectorView: TextView = findViewById<TextView>(R.id.custom_tab_layout_selector)
        // With no labels the count falls back to 1, so the division cannot hit zero and the
        // selector spans the full usable width.
        val itemCount =
            if (findViewById<LinearLayout>(R.id.tab_layout_text_wrapper).children.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.tab_layout_text_wrapper).children.count()
            } else {
                1
            }

        val selectorWidth = realWidth / itemCount

        selectorView.width = selectorWidth
        findViewById<LinearLayout>(R.id.tab_layout_text_wrapper)
            .children
            .forEach { view ->
                val textView = view as TextView
                textView.width = realWidth / itemCount
            }
        // Stays false while realWidth is smaller than the label count, for example at -32 before
        // the first measure.
        if (selectorWidth > 0 && !readyInvoked) {
            onTabLayoutReady?.invoke()
            readyInvoked = true
        }
    }


    private fun selectTabItem(position: Int) {
        selectedItem = position
        val selectedItemView =
            findViewById<LinearLayout>(R.id.tab_layout_text_wrapper).children.elementAt(position) as TextView
        val selectorView = findViewById<TextView>(R.id.custom_tab_layout_selector)

        val selectorWidth = realWidth /
                findViewById<LinearLayout>(R.id.tab_layout_text_wrapper).children.count()
        // Example: with 400 usable pixels and 2 labels, selecting position 1 slides the selector
        // to x = 200.
        selectorView.animate()
            .translationX((selectorWidth * position).toFloat())
            .start()

        // Every label animates to textColor first, and then the selected one animates to
        // selectedTextColor.
        findViewById<LinearLayout>(R.id.tab_layout_text_wrapper).children.forEach {
            it as TextView
            it.animateColor(textColor)
        }
        selectedItemView.animateColor(selectedTextColor)
    }

    /**
     * Label taps call this; unlike selectTabItem, it notifies onItemSelectedListener once the
     * selector has moved.
     */
    fun selectItem(position: Int) {
        selectTabItem(position)
        onItemSelectedListener?.invoke(position)
    }

    fun currentItem(): Int {
        return selectedItem
    }
}
