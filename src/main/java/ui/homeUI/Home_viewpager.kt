/*
 * Sets up a three-page home pager whose toolbar titles both switch pages and show which page is
 * selected. Window insets go to the pager, then to each page, and the status-bar height becomes
 * the toolbar's top margin. The lambda initial restyles every title, moves the underline under the
 * selected one, and runs each destination's reattach or detach callback on its page view. It runs
 * once for page 0 and again, posted, on each page change. The start page depends on whether the
 * intent carries the group id extra.
 */
package ui.homeUI

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager.widget.ViewPager
import com.konektr.android.R
import common.whenAttached
import common.extensions.children
import common.extensions.intentLong
import kotlinx.android.synthetic.main.home_viewpager.view.*

val VIEWPAGER_DESTINATIONS = listOf(
        ViewPagerDestination(R.layout.home_discover, View::discover),
        ViewPagerDestination(R.layout.home_live, View::live, View::liveDetach, View::liveReattach),
        ViewPagerDestination(R.layout.home_call, View::homeCalls)
)
fun View.viewpager() = whenAttached {
    // Pass the insets on to the pages and push the toolbar below the status bar
    ViewCompat.setOnApplyWindowInsetsListener(live_pager) { _, insetsCompat ->
        val upperInsetsDispatched = ViewCompat.onApplyWindowInsets(live_pager, insetsCompat)

        // If the pager itself consumed the insets, the pages and the toolbar margin are skipped.
        if (upperInsetsDispatched.isConsumed) {
            upperInsetsDispatched
        } else {
            var substructInsets = false
            // Each page gets the same insets, so one page consuming them does not hide them from
            // its siblings.
            live_pager.children.forEach { child ->
                val childInsets = ViewCompat.dispatchApplyWindowInsets(child, upperInsetsDispatched)

                if (childInsets.isConsumed) {
                    substructInsets = true
                }
            }

            (live_toolbar.layoutParams as ViewGroup.MarginLayoutParams).also {
                // The toolbar sits below the status bar by exactly that inset's top value, and
                // this is reset on every dispatch.
                it.topMargin = upperInsetsDispatched.getInsets(WindowInsetsCompat.Type.statusBars()).top
            }.also { lp ->
                live_toolbar.layoutParams = lp
            }

            // Reporting CONSUMED when any page consumed stops the insets from going further.
            if (substructInsets) {
                WindowInsetsCompat.CONSUMED
            } else {
                upperInsetsDispatched
            }
        }
    }
    val groupId = intentLong("extra_referenced_presenter_id")
    live_pager.adapter = HomeAdapter()
    // With three pages, a limit of 2 keeps all of them alive, so detach and reattach act on views
    // that still exist.
    live_pager.offscreenPageLimit = 2
    new_text_toolbar.setOnClickListener {
        live_pager.setCurrentItem(0, true)
    }

    live_text_toolbar.setOnClickListener {
        live_pager.setCurrentItem(1, true)
    }

    calls_text_toolbar.setOnClickListener {
        live_pager.setCurrentItem(2, true)
    }
    // Indexes here must match VIEWPAGER_DESTINATIONS, because items[index] is read for each
    // destination.
    val items = listOf(
            new_text_toolbar,
            live_text_toolbar,
            calls_text_toolbar
    )
    // Highlights the selected title, moves the underline under it and detaches/reattaches the pages
    val initial: (Int) -> Unit = { pos ->
        VIEWPAGER_DESTINATIONS.forEachIndexed { index, viewDestination ->
            val view = items[index]
            if (index == pos) {
                view.clearAnimation()
                view.animate().alpha(1f).scaleX(1f).scaleY(1f).start()
                viewDestination.view?.also { child ->
                    viewDestination.onReattach?.invoke(child)
                }
                // A zero width means the title has not been laid out yet, so the underline waits
                // for a measured size.
                if (view.width == 0) {
                    val width = view.width
                    val height = view.height
                    if (width > 0 && height > 0) {
                        val x = view.x
                        val newWidth = view.width
                        underline.clearAnimation()
                        underline.animate().scaleX(newWidth.toFloat()).x(x + newWidth / 2f).start()
                    }
                    // The listener fires on the next pre-draw, moves the underline if the size
                    // differs from 0×0, then removes itself, so it runs once.
                    view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        var w = 0
                        var h = 0
                        override fun onPreDraw(): Boolean {
                            if (w != view.width || h != view.height) {
                                w = view.width
                                h = view.height
                                val x = view.x
                                val newWidth = view.width
                                underline.clearAnimation()
                                underline.animate().scaleX(newWidth.toFloat()).x(x + newWidth / 2f).start()
                            }
                            view.viewTreeObserver.removeOnPreDrawListener(this)
                            return true
                        }
                    })
                } else {
                    // For example, a title at x=100 with width 80 gives scaleX 80 and x 140.
                    val x = view.x
                    val newWidth = view.width
                    underline.clearAnimation()
                    underline.animate().scaleX(newWidth.toFloat()).x(x + newWidth / 2f).start()
                }
            } else {
                // Unselected titles fade to 0.3 alpha and shrink to 75% while their pages are
                // detached.
                view.clearAnimation()
                view.animate().alpha(0.3f).scaleX(0.75f).scaleY(0.75f).start()
                viewDestination.view?.also { child ->
                    viewDestination.onDetach?.invoke(child)
                }
            }
        }
    }
    // Page 0 is styled at once, so starting on the default page needs no page-change callback.
    initial(0)
    (live_pager)?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            // Posting defers the restyle until after the current frame's work, when title
            // positions are settled.
            live_pager.post {
                initial(position)
            }
        }
    })
    // A present group id opens page 1, without a smooth scroll.
    live_pager.setCurrentItem(if (groupId != null) 1 else 0)
}
