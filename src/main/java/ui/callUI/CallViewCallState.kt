/*
 * Reacts to each pair of call state and remote media state by adjusting the call screen. A
 * Connected state copies the available credits into the shared IntRef and shows the message input.
 * A Reconnecting state re-enables receiving, hides the input and controls, shows the status text
 * and starts connectingAnimation on the avatar parent. Any other call state leaves the views
 * untouched.
 */
package ui.callUI

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import call.CallState
import call.RemoteMediaState

import com.konektr.android.R

import common.NestedScope
import common.extensions.beInvisible
import common.extensions.beVisible

import core.getState

import kotlin.jvm.internal.Ref

import org.webrtc.SurfaceViewRenderer

class CallViewCallState (private val userCredits : Ref.IntRef,  private val callView: View) : Function2<NestedScope, Pair<CallState, RemoteMediaState>, Unit> {
    override fun invoke(scope: NestedScope, pair: Pair<CallState, RemoteMediaState>) {
        val callState = pair.first
        val remoteMediaState = pair.second

        if (callState is CallState.Connected) {
            // Written into the caller's IntRef, so every holder of the same reference sees the
            // latest count after each Connected update.
            userCredits.element = callState.availableCredits.toInt()

            callView.findViewById<TextView>(R.id.call_state).beInvisible()

            callView.findViewById<LinearLayout>(R.id.call_message_input_container).showController()

            if (remoteMediaState.cameraEnabled) {
                callView.findViewById<SurfaceViewRenderer>(R.id.call_outgoing_his_surface).beVisible()
                callView.findViewById<FrameLayout>(R.id.call_outgoing_avatar_parent).beInvisible()
            }
        }

        if (callState is CallState.Reconnecting) {

            callView.getState().callService.enableReceiving(callState.callee.value)

            callView.findViewById<LinearLayout>(R.id.call_message_input_container).hideController(callView.findViewById<LinearLayout>(R.id.call_outgoing_control_parent), true)

            callView.findViewById<TextView>(R.id.call_state).beVisible()
            // With the remote camera on, the video surface is swapped back to the avatar while
            // reconnecting, the reverse of the Connected branch.
            if (remoteMediaState.cameraEnabled) {
                callView.findViewById<SurfaceViewRenderer>(R.id.call_outgoing_his_surface).beInvisible()
                callView.findViewById<FrameLayout>(R.id.call_outgoing_avatar_parent).beVisible()
            }

            callView.findViewById<FrameLayout>(R.id.call_outgoing_avatar_parent).connectingAnimation()
        }
    }
}
