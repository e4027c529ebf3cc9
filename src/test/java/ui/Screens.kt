package ui

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.konektr.android.R
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Whether a text view on the screen, or under the view [within], holds [text], once the main looper's clock has run a
 * frame on (so the layouts and animations asked for since are done).
 */
fun Activity.shows(text: String, within: Int? = null): Boolean {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17))
    fun View.holds(): Boolean = this is TextView && this.text.toString() == text ||
        this is ViewGroup && (0 until childCount).any { getChildAt(it).holds() }
    return (within?.let { findViewById<View>(it) } ?: window.decorView).holds()
}

/** Whether the list [list] holds [text] in one of its items, scrolled to item by item as a user looks down it. */
fun Activity.findsInList(list: Int, text: String): Boolean = findViewById<RecyclerView>(list).let { recycler ->
    (0 until (recycler.adapter?.itemCount ?: 0)).any { recycler.scrollToPosition(it); shows(text, list) }
}


/** The view and all the views under it. */
fun View.views(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views() } } ?: emptyList())

fun View.doubleTap() {
    val t = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_UP to 40, MotionEvent.ACTION_DOWN to 120, MotionEvent.ACTION_UP to 160)
        .forEach { (action, at) -> dispatchTouchEvent(MotionEvent.obtain(t, t + at, action, 10f, 10f, 0)) }
}

/** Taps [button] of the "+" sheet of the publisher's profile. */
fun Activity.addContent(button: Int) {
    findViewById<View>(R.id.add_content_profile_publisher).performClick()
    ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
}
