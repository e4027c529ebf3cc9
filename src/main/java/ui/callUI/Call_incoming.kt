package ui.callUI

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.common.extensions.loadUserAvatar

import call.CallEvent
import call.CallState

import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R

import common.State
import common.extensions.finish
import common.whenAttached

import core.state

import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject

import signaling.DeclinationReason

/**
 * The intents of CallIncomingActivity (the first and each onNewIntent); it keeps the latest, so the
 * screen's view gets the first one though it attaches after onCreate.
 */
val intentSubject: BehaviorSubject<Intent> = BehaviorSubject.create()

/**
 * The ringing screen: the caller's name and photo, accept (to the call screen) or decline.
 */
fun View.incomingCall() {
    val callService = state.callService
    val ringing = state.callState.filter { it is CallState.Ringing }.map { (it as CallState.Ringing).message }
    whenAttached {
        bind(state.callingUser) {
            if (it is State.Value) {
                findViewById<TextView>(R.id.call_incoming_name).text = it.value.data.username
                findViewById<ImageView>(R.id.call_incoming_avatar).loadUserAvatar(it.value.data.image)
            }
        }
        // The caller hung up or the call was taken elsewhere: nothing is left to answer.
        bind(state.callState.skip(1)) {
            if (it is CallState.Disconnected || it is CallState.Offline) finish()
        }
        bind(findViewById<View>(R.id.call_incoming_accept).clicks().withLatestFrom(ringing, intentSubject)) { (_, offer, intent) ->
            callService.sendCallEvent(CallEvent.Accept(offer))
            val caller = state.callingUser.blockingFirst()
            context.startActivity(Intent(context, CallActivity::class.java).apply {
                putExtra(CALL_USER_ID_EXTRA, intent.getStringExtra("extra_receive_call_user_id") ?: offer.userID.value)
                if (caller is State.Value) {
                    putExtra(CALL_USERNAME_EXTRA, caller.value.data.username)
                    putExtra(CALL_USER_TYPE_EXTRA, caller.value.data.userType.name)
                    putExtra(CALL_USER_IMAGE_EXTRA, caller.value.data.image)
                }
                putExtra("extra_receiving", true)
            })
            finish()
        }
        bind(findViewById<View>(R.id.call_incoming_decline).clicks()) {
            callService.sendCallEvent(CallEvent.Decline(DeclinationReason.DECLINED))
            finish()
        }
    }
}
