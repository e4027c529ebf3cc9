package ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.robolectric.Shadows.shadowOf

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

