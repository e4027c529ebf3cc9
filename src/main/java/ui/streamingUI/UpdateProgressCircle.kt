/*
 * Sets the progress circle to the value divided by 15, so 7.5 gives 0.5.
 */
package ui.streamingUI

import android.view.View
import com.konektr.android.R
import ui.custom.CircleProgressView

fun updateProgressCircle(view: View, value: Float) {
  view.findViewById<CircleProgressView>(R.id.progressBar).value = value / 15f
}
