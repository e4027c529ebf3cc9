/*
 * TextView helpers for plain string access, keyboard Done handling, hiding empty text and
 * animating numeric text.
 */
package common.extensions

import android.animation.ObjectAnimator
import android.text.Spanned
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import java.math.BigDecimal
import java.math.RoundingMode

inline var TextView.string: String
    get() = text.toString()
    set(msg) = setText(msg)

/**
 * Returns true only for Done, so the handler consumes that action alone.
 */
inline fun TextView.onKeyboardDone(crossinline action: () -> Unit) = setOnEditorActionListener { _, id, _ -> if (id == EditorInfo.IME_ACTION_DONE) action().run { true } else false }

fun TextView.setTextOrGone(text: String?) {
    // Null or blank text hides the view, and any other text shows it.
    beVisibleIf(!text.isNullOrBlank())
    setText(text)
}

fun TextView.setSpannedOrGone(text: Spanned?) {
    beVisibleIf(!text.isNullOrBlank())
    setText(text)
}

fun TextView.animateValue(value: Int, duration: Long = 300L) =
        (text.toString().toIntOrNull() ?: 0).animateValue(value, duration) {
            text = it.toString()
        }

/**
 * Animation starts from the current text parsed as a number, or from 0 when it cannot be parsed.
 */
fun TextView.animateValue(value: Float, duration: Long = 300L, precision: Int = 2) =
        ObjectAnimator.ofFloat(text.toString().toFloatOrNull() ?: 0f, value).setDuration(duration).apply {
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                // Going through the Float's string keeps binary float noise out of BigDecimal;
                // with precision 2, 2.345 rounds HALF_EVEN to "2.34".
                text = BigDecimal((it.animatedValue as Float).toString()).setScale(precision, RoundingMode.HALF_EVEN).toString()
            }
        }.start()
