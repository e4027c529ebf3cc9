/*
 * Click handler for the accept-camera button: it hides the camera_info card, records acceptance in
 * the shared BooleanRef and reveals the remote video surface and blur button.
 */
package ui.callUI

import android.util.Log
import android.view.View

import androidx.cardview.widget.CardView

import com.google.android.material.card.MaterialCardView
import com.konektr.android.R

import common.extensions.beGone
import common.extensions.beVisible

import kotlin.jvm.internal.Ref

import org.webrtc.SurfaceViewRenderer

class CallViewAcceptCameraClick (private val callView: View, private val acceptedCameraPublisher:  Ref.BooleanRef) : View.OnClickListener {
    override fun onClick(view: View?) {
        Log.d("AcceptCamera", "onClick")
        callView.findViewById<MaterialCardView>(R.id.camera_info).beGone()
        // CallViewRemoteMedia reads this same flag, so its later updates keep the video shown
        // while the camera stays enabled.
        acceptedCameraPublisher.element = true
        callView.findViewById<SurfaceViewRenderer>(R.id.call_outgoing_his_surface).beVisible()
        callView.findViewById<CardView>(R.id.blur_btn).beVisible()
    }
}
