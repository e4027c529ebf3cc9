/*
 * Sets up auto-hiding controls after the first layout pass. A delayed hide starts at once, and
 * each touch event replays a show animation whose end schedules another hide after five seconds.
 * Both animator variables are captured by the closures, so each new show or hide cancels the one
 * still running.
 */
package ui.streamingUI

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.view.View
import common.Attached
import io.reactivex.Observable

class ControlsLayoutChangeListener(private val attached: Attached,
                                   private val onTouchSubject: Observable<*>,
                                   private val controlsView: View) : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Removing itself first makes this setup run only once, however many later layout changes
        // happen.
        v.removeOnLayoutChangeListener(this)

        var controlsShowAnimator: AnimatorSet? = null
        var controlsHideAnimator: AnimatorSet? = null
        attached.bind(onTouchSubject) {
            //start "show controls" animation
            controlsShowAnimator?.cancel()
            controlsShowAnimator = controlsView.initControlsShowAnimator()
            controlsShowAnimator?.apply {
                // Dropping listeners already on the returned animator keeps one end callback
                // attached.
                removeAllListeners()
                addListener(
                        object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                //start "hide controls" animation
                                controlsHideAnimator?.cancel()
                                controlsHideAnimator = controlsView.initControlsHideAnimator()
                                controlsHideAnimator?.apply {
                                    startDelay = 5000
                                    start()
                                }
                            }
                        }
                )
                start()
            }
        }
        // The first hide is also delayed 5000 ms, so the controls disappear even without any
        // touch.
        controlsHideAnimator = controlsView.initControlsHideAnimator()
        controlsHideAnimator?.apply {
            startDelay = 5000
            start()
        }
    }
}
