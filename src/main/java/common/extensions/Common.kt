package common.extensions

import android.animation.ObjectAnimator
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.animation.AccelerateDecelerateInterpolator
import common.DataLoadMore

/**
 * Only dataBundle.data is replaced; every other field carries over.
 */
fun <D> DataLoadMore<D>.copyValue(copy: (D) -> D): DataLoadMore<D> =
    copy(dataBundle = dataBundle.copy(data = copy(dataBundle.data)))

/**
 * Animate a Value from [this] to [to] with [duration] in ms.
 */
fun Int.animateValue(to: Int, duration: Long, callback: (Int) -> Unit) {
    // Delivers each eased intermediate Int to callback, ending at to; duration is in milliseconds.
    ObjectAnimator.ofInt(this, to).setDuration(duration).apply {
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener { callback(it.animatedValue as Int) }
    }.start()
}

/**
 * Currently supports the old, deprecated method for pre-api 24 and the new suggested method.
 */
fun String.asHtml(): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    // Compact mode separates block elements with one line break, the legacy call with two, so
    // output differs across API levels.
    Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
} else {
    @Suppress("DEPRECATION")
    Html.fromHtml(this)
}

fun String.toHtml(): Spanned = asHtml()
