/*
 * Touch handler that reports every MotionEvent as consumed.
 */
package ui.streamingUI

import android.view.MotionEvent

object ConsumeAllTouches : (MotionEvent) -> Boolean {
  override fun invoke(motionEvent: MotionEvent): Boolean {
    return true
  }
}
