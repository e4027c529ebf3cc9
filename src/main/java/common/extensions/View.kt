package common.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding3.widget.textChanges as charChanges
import common.RecyclerAdapter
import io.reactivex.Observable
import java.io.Serializable

/**
 * The activity whose window holds the view; themed wrappers around it are unwrapped. The window's decor view has a
 * context of its own that leads to the application, so its content view's context is followed instead.
 */
val View.activity: AppCompatActivity
    get() {
        var context = context
        while (context !is AppCompatActivity) context = (context as? ContextWrapper)?.baseContext
            ?: return rootView.findViewById<View>(android.R.id.content).activity
        return context
    }

@JvmName("activityOf")
fun View.getActivity(): AppCompatActivity = activity

fun View.finish() = activity.finish()

fun View.beVisible() {
    visibility = View.VISIBLE
}

fun View.beInvisible() {
    visibility = View.INVISIBLE
}

fun View.beGone() {
    visibility = View.GONE
}

fun View.beVisibleIf(visible: Boolean) = if (visible) beVisible() else beGone()

fun View.beGoneIf(gone: Boolean) = beVisibleIf(!gone)

/**
 * Unlike beGoneIf, the hidden view keeps its space.
 */
fun View.beInvisibleIf(invisible: Boolean) = if (invisible) beInvisible() else beVisible()

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

val View.parentView: View?
    get() = parent as? View

fun View.string(id: Int, vararg args: Any): String = context.string(id, *args)

fun View.px(dp: Int): Int = context.px(dp)

fun View.snack(text: String) = Snackbar.make(this, text, Snackbar.LENGTH_LONG).show()

fun View.snack(textId: Int) = snack(string(textId))

@JvmName("snackOn")
fun snack(view: View, text: String): Unit = view.snack(text)

fun View.color(id: Int): Int = context.color(id)

/**
 * Inflated with this view as parent for its layout params, but not attached to it.
 */
fun View.inflate(@LayoutRes layout: Int, viewLogic: View.() -> Unit = {}): View =
    LayoutInflater.from(context).inflate(layout, this as? ViewGroup, false).apply(viewLogic)

fun View.alert(message: String, positive: Int = android.R.string.ok, action: () -> Unit = {}) {
    AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton(positive) { _, _ -> action() }
        .show()
}

/**
 * action runs only on the positive button; the negative one just closes the dialog.
 */
fun View.alert(title: String, message: String, positive: Int, negative: Int, action: () -> Unit) {
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positive) { _, _ -> action() }
        .setNegativeButton(negative, null)
        .show()
}

/**
 * The listener is removed when the animation ends, so later animations of the view do not run
 * action again.
 */
fun ViewPropertyAnimator.onFinish(action: () -> Unit): ViewPropertyAnimator = setListener(object : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        setListener(null)
        action()
    }
})

fun View.fadeIn(duration: Long = 300, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null) {
    alpha = 0f
    beVisible()
    animate().alpha(1f).setDuration(duration).withStartAction { onStart?.invoke() }.onFinish { onEnd?.invoke() }.start()
}

/**
 * At the end the view is gone, or only invisible when gone is false.
 */
fun View.fadeOut(duration: Long = 300, gone: Boolean = true, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null) {
    animate().alpha(0f).setDuration(duration).withStartAction { onStart?.invoke() }.onFinish {
        if (gone) beGone() else beInvisible()
        onEnd?.invoke()
    }.start()
}

/**
 * Emits the current text at once, then on every change.
 */
fun TextView.textChanges(): Observable<String> = charChanges().map { it.toString() }

var TextView.content: String
    get() = string
    set(text) {
        string = text
    }

fun TextView.getString(): String = string

fun TextView.setString(text: String) {
    string = text
}

fun TextView.textColor(@ColorRes id: Int) = setTextColor(ContextCompat.getColor(context, id))

fun TextView.animateColor(color: Int, duration: Long = 300L) =
    ValueAnimator.ofArgb(currentTextColor, color).setDuration(duration).apply {
        addUpdateListener { setTextColor(it.animatedValue as Int) }
    }.start()

fun ImageView.tint(@ColorRes id: Int) = setColorFilter(ContextCompat.getColor(context, id))

fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).setMargins(left, top, right, bottom)
    requestLayout()
}

fun View.setHeight(height: Int) {
    layoutParams = layoutParams.apply { this.height = height }
}

/**
 * The adapter must be a RecyclerAdapter; otherwise the cast throws.
 */
val RecyclerView.recyclerAdapter: RecyclerAdapter
    get() = adapter as RecyclerAdapter

@JvmName("recyclerAdapterOf")
fun RecyclerView.getRecyclerAdapter(): RecyclerAdapter = recyclerAdapter

fun View.resultOK(data: Intent.() -> Unit) = activity.setResult(Activity.RESULT_OK, Intent().apply(data))

fun View.intentParcel(key: String): Parcelable? = activity.intent.getParcelableExtra(key)

fun View.intentSerializable(key: String, defaultValue: Serializable? = null): Serializable? =
    activity.intent.getSerializableExtra(key) ?: defaultValue

/**
 * The bottom inset (the keyboard or the navigation bar) becomes bottom padding, so the end of the
 * content can still be scrolled into view.
 */
fun View.listenToInsetChanges() = setOnApplyWindowInsetsListener { view, insets ->
    view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, insets.systemWindowInsetBottom)
    insets
}

/**
 * The views start below the status bar, and the button fades out as the bar collapses. listener,
 * if given, follows the same offset changes.
 */
fun AppBarLayout.setupCollapsingToolbar(button: View?, views: List<ViewGroup>, listener: AppBarLayout.OnOffsetChangedListener? = null) {
    views.forEach { it.setPadding(it.paddingLeft, it.paddingTop + context.statusBarHeight, it.paddingRight, it.paddingBottom) }
    addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { bar, offset ->
        button?.alpha = 1f + offset.toFloat() / bar.totalScrollRange.coerceAtLeast(1)
    })
    listener?.let { addOnOffsetChangedListener(it) }
}

/**
 * The view follows a horizontal drag as long as other, given the new x and the current y, allows it.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.draggable(other: (Pair<Float, Float>) -> Boolean) {
    var offset = 0f
    setOnTouchListener { view, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> offset = view.x - event.rawX
            MotionEvent.ACTION_MOVE -> (event.rawX + offset).let { x -> if (other(x to view.y)) view.x = x }
        }
        true
    }
}
