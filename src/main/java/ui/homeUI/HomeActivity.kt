/*
 * Hosts the home screen: it inflates the home layout and passes it the resumed stream through the
 * `minus` operator from common. On each resume it emits on that stream and consumes any pending
 * call extra. If the home pager is on its first page, it also re-attaches the visible page of the
 * live pager. On pause it detaches every destination that holds a view. A touch outside a focused
 * EditText clears its focus and hides the keyboard.
 */
package ui.homeUI

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.konektr.android.R
import common.NoSwipePager
import common.extensions.contentView
import common.minus
import core.state
import io.reactivex.subjects.PublishSubject

class HomeActivity : AppCompatActivity() {

    companion object {
        /**
         * An extension on Context, so callers can build this intent from any context without an
         * activity reference.
         */
        fun Context.getIntentForNotification(notificationId: Long) =
            Intent(this, HomeActivity::class.java).apply {
                putExtra("notificationID", notificationId)
            }
    }

    /**
     * A PublishSubject emits only to current subscribers, so a resume that happens before the home
     * view subscribes is not replayed.
     */
    private val resumed: PublishSubject<Unit> = PublishSubject.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.home, View::homeView - resumed)
    }

    override fun onResume() {
        super.onResume()
        resumed.onNext(Unit)
        // Runs on every resume as well as in onNewIntent; since handleIntent removes the extra
        // once used, a second pass over the same intent does nothing.
        handleIntent(intent)
        findViewById<NoSwipePager>(R.id.home_pager)?.apply {
            // Re-attaching only happens while the home pager shows index 0.
            if (currentItem == 0) {
                this@HomeActivity.findViewById<ViewPager>(R.id.live_pager)?.let { livePager ->
                    VIEWPAGER_DESTINATIONS.getOrNull(livePager.currentItem)?.apply {
                        view?.let {
                            onReattach?.invoke(it)
                        }
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Every destination with an inflated view is detached, although onResume re-attaches only
        // the one currently shown.
        VIEWPAGER_DESTINATIONS.forEach { destination ->
            destination.view?.let {
                destination.onDetach?.invoke(it)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // onNewIntent runs before onResume, so setIntent makes onResume read this intent, whose
        // extra has already been consumed here.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        intent?.getStringExtra("extra_receive_call_user_id")?.apply {
            this@HomeActivity.state.callService.enableReceiving(this)
            // Removing the extra keeps receiving from being enabled again for the same intent.
            intent.removeExtra("extra_receive_call_user_id")
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                // Compares the raw touch point with the focused field's global visible rect; a tap
                // inside the field keeps focus and keyboard.
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        // Always passes the event on, so the tap that cleared focus still reaches its target.
        return super.dispatchTouchEvent(event)
    }
}
