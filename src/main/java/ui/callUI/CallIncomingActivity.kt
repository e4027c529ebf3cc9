/*
 * Shows the incoming call screen, turning the speaker on and waking the device over the lock
 * screen. Each intent it gets, at creation or later, goes to intentSubject for the incoming-call
 * view to handle, and pressing back declines the call.
 */
package ui.callUI

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import call.CallEvent

import com.konektr.android.R

import common.extensions.contentView
import common.webrtc.useSpeaker

import core.state

import signaling.DeclinationReason

class CallIncomingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The speaker is switched on before the layout appears.
        useSpeaker(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
        }
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
        contentView(R.layout.call_incoming) { incomingCall() }
        // The launch intent is forwarded after the view is built.
        intent?.also { it1 -> intentSubject.onNext(it1) }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A later intent for the running activity takes the same path as the launch intent.
        intent?.also { it1 -> intentSubject.onNext(it1) }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Leaving with back counts as an explicit decline and is reported to the call service.
        val event = CallEvent.Decline(DeclinationReason.DECLINED)
        this.state.callService.sendCallEvent(event)
    }
}
