/*
 * Flips between remote video and avatar when the blur button is tapped. The label is chosen from
 * the surface's visibility before that visibility flips.
 */
package ui.callUI

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.konektr.android.R

import common.extensions.string

import org.webrtc.SurfaceViewRenderer

class CallViewRemoteVideoToggleClick (private val callView: View) : View.OnClickListener {
    override fun onClick(view: View?) {
        val text = callView.findViewById<TextView>(R.id.blur_video_tv)

        text.text = if (callView.findViewById<SurfaceViewRenderer>(R.id.call_outgoing_his_surface).visibility == View.VISIBLE) callView.string(R.string.call_remote_video_show_btn) else callView.string(
                            R.string.call_remote_video_hide_btn)

        callView.findViewById<SurfaceViewRenderer>(R.id.call_outgoing_his_surface).visibility =
            if (callView.findViewById<SurfaceViewRenderer>(R.id.call_outgoing_his_surface).visibility ==
                View.VISIBLE) View.GONE else View.VISIBLE


        // The avatar flips from its own visibility, not the surface's: with the surface VISIBLE
        // and the avatar INVISIBLE, one tap gives surface GONE and avatar VISIBLE.
        callView.findViewById<FrameLayout>(R.id.call_outgoing_avatar_parent).visibility =
            if (callView.findViewById<FrameLayout>(R.id.call_outgoing_avatar_parent).visibility ==
                View.VISIBLE) View.GONE else View.VISIBLE

    }
}
