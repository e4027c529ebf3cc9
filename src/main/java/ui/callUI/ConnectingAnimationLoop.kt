/*
 * Calls connectingAnimation on the view each time the animator it listens to ends, which restarts
 * that sequence.
 */
package ui.callUI

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class ConnectingAnimationLoop(val connectingView: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        connectingView.connectingAnimation()
    }
}
