package ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.konektr.android.R

import harness.AppTest

import java.time.Duration

import kotlin.math.abs

import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Issue 48: on a phone of 360 by 740 dp, the screens on the way in from the start, each opened by a touch, show every
 * control with a size, on the screen, with its text drawn and reached by a tap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class PhoneScreensTest : AppTest() {

    @Test
    fun theWayInFromTheStartIsUsable() {
        start()
        val choice = next<Activity>().checked()
        choice.window.decorView.tap(R.id.start_login_register_register_button)
        next<Activity>().checked()
        choice.window.decorView.tap(R.id.start_login_register_login_button)
        val login = next<Activity>().checked()
        login.window.decorView.tap(R.id.login_lost_password)
        next<Activity>().checked()
        login.type(R.id.login_mail_nick, "publisher@example.test")
        login.type(R.id.login_password, "publisher123")
        login.window.decorView.tap(R.id.login_basic_button)
        val home = next<Activity>().checked()
        val screen = home.window.decorView
        listOf(R.id.live_text_toolbar, R.id.calls_text_toolbar, R.id.new_text_toolbar).forEach { screen.tap(it); home.checked() }
        screen.tap(R.id.discover_gender)
        sheetChecked()
        screen.tap(screen.withText(string(R.string.home_tab_profile)))
        home.checked()
        screen.tap(R.id.user_profile_settings_button)
        sheetChecked()
        screen.tap(R.id.add_content_profile_publisher)
        sheetChecked()
        screen.tap(screen.withText(string(R.string.home_tab_notifications)))
        home.checked()
        screen.tap(screen.withText(string(R.string.home_tab_home)))
        for (way in listOf(R.id.discover_search, R.id.discover_leaderboards, R.id.article_item_title, R.id.article_item_profile_nickname)) {
            screen.tap(way)
            next<Activity>().checked()
        }
    }

    private fun Activity.checked() = also { until { true }; window.decorView.checked() }

    private fun sheetChecked() = ShadowDialog.getLatestDialog().run { window!!.decorView.checked(); dismiss() }

    /** Fails on a shown control that is 0 px, off the window, not reached by a tap, or whose text is not drawn. */
    /** Lists, pages and tabs end their animations: a second of frames, each drawn (a pager scrolls as it draws). */
    private fun View.settle() = repeat(20) {
        until { true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        draw(Canvas(Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
    }

    private fun View.checked() {
        settle()
        val picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
        val window = seen()
        for (view in views().filter { it.isShown && it.onScreen() }) {
            val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() }
            if (!view.isClickable && text == null && (view as? ImageView)?.drawable == null) continue
            // A toolbar's own title, which a collapsing toolbar draws in its place.
            if (view.parent is Toolbar && view.id == View.NO_ID && text != null) continue
            val name = runCatching { resources.getResourceEntryName(view.id) }.getOrDefault(text ?: view.javaClass.simpleName)
            val seen = view.seen()
            val whole = seen.width() >= (view.width * view.scaleX).toInt() && seen.height() >= (view.height * view.scaleY).toInt()
            assertTrue("$name has a size", view.width > 0 && view.height > 0)
            assertTrue("$name is on the screen", whole || view.scrolled())
            if (seen.isEmpty) continue
            if (view.isClickable) assertTrue("$name is reached by a tap", seen.points().any { (x, y) -> hit(x, y)?.within(view) == true })
            if (text != null && whole) assertTrue("$name shows its text", picture.contrasts(seen.apply { offset(-window.left, -window.top) }))
        }
    }

    /** Whether some pixels of [area] stand out from its most common colour (the text's background). */
    private fun Bitmap.contrasts(area: Rect): Boolean {
        val pixels = (area.left until area.right).flatMap { x -> (area.top until area.bottom).map { getPixel(x, it) } }
        val ground = pixels.groupingBy { it }.eachCount().maxByOrNull { it.value }!!.key
        return pixels.any { pixel -> listOf(16, 8, 0).sumOf { abs((pixel shr it and 255) - (ground shr it and 255)) } > 60 }
    }

    private fun View.onScreen(): Boolean = (parent as? View)?.let { !it.seen().isEmpty } ?: true

    /** The part of the window the view shows in, within each view that holds it. */
    private fun View.seen(): Rect = generateSequence(this) { it.parent as? View }.map { v ->
        val at = IntArray(2).also(v::getLocationInWindow)
        Rect(at[0], at[1], at[0] + (v.width * v.scaleX).toInt(), at[1] + (v.height * v.scaleY).toInt())
    }.reduce { seen, box -> seen.apply { if (!intersect(box)) setEmpty() } }

    private fun View.scrolled(): Boolean = generateSequence(parent as? View) { it.parent as? View }
        .any { it.canScrollVertically(1) || it.canScrollVertically(-1) || it is RecyclerView || it is HorizontalScrollView || it is NestedScrollView }

    private fun View.within(other: View): Boolean = generateSequence(this) { it.parent as? View }.any { it === other }

    private fun Rect.points() = listOf(centerX() to centerY(), left + width() / 4 to centerY(), right - width() / 4 - 1 to centerY(), centerX() to top + height() / 4, centerX() to bottom - height() / 4 - 1)

    /** The view a tap at (x, y) of the window goes to: the topmost clickable view there, as a touch is handed down. */
    private fun View.hit(x: Int, y: Int): View? {
        val at = seen()
        if (visibility != View.VISIBLE || !at.contains(x, y)) return null
        (this as? ViewGroup)?.let { group ->
            (0 until group.childCount).map(group::getChildAt).withIndex().sortedWith(compareBy({ it.value.z }, { it.index })).reversed()
                .forEach { child -> child.value.hit(x, y)?.let { return it } }
        }
        return takeIf { isClickable }
    }

    private fun View.withText(text: String): View = views().first { it is TextView && it.text.toString() == text && it.isShown }

    private fun View.tap(id: Int) = tap(findViewById<View>(id))

    /** A finger's tap at the middle of [view], handed to the window as the device does. */
    private fun View.tap(view: View) {
        settle()
        val seen = view.seen()
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            dispatchTouchEvent(MotionEvent.obtain(time, time + 50, it, seen.exactCenterX(), seen.exactCenterY(), 0))
        }
        until { true }
    }
}
