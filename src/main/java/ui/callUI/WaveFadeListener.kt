/*
 * When the animation it listens to ends, fades the third wave image to 0.3 alpha over 600 ms.
 * ConnectingAnimationLoop then restarts the connecting animation once that fade finishes.
 */
package ui.callUI

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView

import com.konektr.android.R

class WaveFadeListener(val connectingView: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        connectingView.findViewById<ImageView>(R.id.call_outgoing_wave_3).run {
            animate()
                .alpha(.3f)
                .setDuration(600)
                .setListener(ConnectingAnimationLoop(connectingView))
        }
    }
}
