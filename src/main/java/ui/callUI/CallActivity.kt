/*
 * Hosts an active call on a screen that can wake the device, show over the lock screen and stay
 * on. It blocks screenshots, closes open dialogs when paused and shows a payment success dialog
 * after a successful result for request 10. When the user leaves, it shrinks the call into a 9:16
 * picture-in-picture window and hides the chat and controls while there. On destroy it reports the
 * call's final event to the call service.
 */
package ui.callUI

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import call.CallEvent

import com.google.android.material.appbar.AppBarLayout
import com.konektr.android.R

import common.BaseRecyclerListView
import common.extensions.beGone
import common.extensions.beVisible
import common.extensions.contentView

import core.state

import signaling.DeclinationReason

class CallActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These methods exist from API 27; the window flags below cover older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
        }
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
        // FLAG_SECURE keeps the call screen out of screenshots and non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        contentView(R.layout.activity_call) { callView() }
    }

    override fun onPause() {
        super.onPause()
        // Emitting here lets any open dialogs dismiss themselves before the activity loses focus.
        dismissDialogs.onNext(Unit)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 10 with RESULT_OK shows the payment success dialog on the decor view;
            // other codes and results are ignored.
            10 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val root = window.decorView
                    root.showPaymentSuccessDialog()
                }

            }
        }
    }

    /**
     * Defaults to a decline, so the service hears DECLINED unless other code in the module
     * replaces this before destroy.
     */
    internal var terminalEvent: CallEvent = CallEvent.Decline(DeclinationReason.DECLINED)

    override fun onDestroy() {
        // The event is sent before super.onDestroy, once for each destruction of this activity.
        state.callService.sendCallEvent(terminalEvent)
        super.onDestroy()
    }

    // Hide the keyboard when touching outside the focused text field
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                (v.parent as View).getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    v.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        // The touch is always passed on, so hiding the keyboard does not consume it.
        return super.dispatchTouchEvent(ev)
    }

    override fun onUserLeaveHint() {
        if(Build.VERSION.SDK_INT >= 26) {
            // Picture-in-picture needs API 26; 9:16 keeps the window in portrait.
            enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(Rational(9, 16)).build())
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode:Boolean,newConfig: Configuration) {
        // In picture-in-picture, the messages, controls, input, the user's own preview, the
        // header, the app bar and the chat background are hidden, and all seven come back when the
        // window returns to full size.
        if (isInPictureInPictureMode){
            findViewById<BaseRecyclerListView>(R.id.call_messages_rv).beGone()
            findViewById<LinearLayout>(R.id.call_outgoing_control_parent).beGone()
            findViewById<LinearLayout>(R.id.call_message_input_container).beGone()
            findViewById<CardView>(R.id.call_outgoing_me_surface_parent).beGone()
            findViewById<ConstraintLayout>(R.id.headerCallLayout).beGone()
            findViewById<AppBarLayout>(R.id.call_app_bar).beGone()
            findViewById<View>(R.id.call_chat_background_view).beGone()

        }else{
            findViewById<BaseRecyclerListView>(R.id.call_messages_rv).beVisible()
            findViewById<LinearLayout>(R.id.call_outgoing_control_parent).beVisible()
            findViewById<LinearLayout>(R.id.call_message_input_container).beVisible()
            findViewById<CardView>(R.id.call_outgoing_me_surface_parent).beVisible()
            findViewById<ConstraintLayout>(R.id.headerCallLayout).beVisible()
            findViewById<AppBarLayout>(R.id.call_app_bar).beVisible()
            findViewById<View>(R.id.call_chat_background_view).beVisible()
        }
    }

}
