/*
 * Applies each remote media update, together with the session type, to the remote video views. A
 * Publisher session sees the camera_info prompt while the remote camera is on. It gets video only
 * after CallViewAcceptCameraClick sets the shared flag, while a Basic session gets video whenever
 * the camera is on. The blur and accept buttons get fresh listeners on every update.
 */
package ui.callUI

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView

import call.RemoteMediaState

import com.google.android.material.card.MaterialCardView
import com.konektr.android.R

import common.NestedScope
import common.extensions.beGone
import common.extensions.log

import core.Session

import kotlin.jvm.internal.Ref

import org.webrtc.SurfaceViewRenderer

class CallViewRemoteMedia (private val callView: View, private val acceptedCameraPublisher: Ref.BooleanRef) : Function2<NestedScope, Pair<RemoteMediaState, Session>, Unit> {
    override fun invoke(scope: NestedScope, pair: Pair<RemoteMediaState, Session>) {
        val state = pair.first
        val session = pair.second

        callView.findViewById<MaterialCardView>(R.id.camera_info).visibility =
            if (state.cameraEnabled && session is Session.Publisher)
                View.VISIBLE
            else
                View.GONE

        // setOnClickListener replaces the previous listener, so rebinding on each update still
        // leaves one handler per button.
        callView.findViewById<CardView>(R.id.blur_btn).setOnClickListener(CallViewRemoteVideoToggleClick(callView))

        // Remote video stays shown only for a publisher who accepted it, or for a basic session
        val showVideo = session is Session.Publisher && acceptedCameraPublisher.element && state.cameraEnabled
        val showVideoForBasic = state.cameraEnabled && session is Session.Basic
        // Example: a Publisher with the camera on who has not yet accepted gives both flags false,
        // so the surface and blur button are hidden while camera_info is shown.
        if (!showVideo && !showVideoForBasic) {
            callView.findViewById<SurfaceViewRenderer>(R.id.call_outgoing_his_surface).beGone()
            callView.findViewById<CardView>(R.id.blur_btn).beGone()
        }

        log(callView.findViewById<ImageView>(R.id.call_outgoing_avatar).visibility, "CameraVisibility")

        callView.findViewById<FrameLayout>(R.id.call_outgoing_avatar_parent).visibility =
             if (state.cameraEnabled)  View.INVISIBLE else View.VISIBLE


        callView.findViewById<CardView>(R.id.accept_camera_button).setOnClickListener(CallViewAcceptCameraClick(callView, acceptedCameraPublisher))


        log(state.cameraEnabled, "CameraEnabled" )
    }
}
