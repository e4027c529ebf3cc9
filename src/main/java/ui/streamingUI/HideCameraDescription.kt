/*
 * Slides the camera description card 500 pixels down with an ease-in-out animation, and does
 * nothing when that card is not found under the view.
 */
package ui.streamingUI

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.cardview.widget.CardView
import com.konektr.android.R

fun hideCameraDescription(view: View) {
    view.findViewById<CardView>(R.id.add_camera_stream_desc_wrapper)?.animate()
        ?.translationY(500f)
        ?.setInterpolator(AccelerateDecelerateInterpolator())
        ?.start()
}
