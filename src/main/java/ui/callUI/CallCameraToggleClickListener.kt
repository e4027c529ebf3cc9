/*
 * Handles a tap on the camera control during a call. If camera permission is already granted, it
 * sends a video toggle event to the call service. Otherwise it asks for camera and microphone
 * access through RxPermissions and shows a toast if either one is refused.
 */
package ui.callUI

import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import call.LocalMediaEvent
import com.konektr.android.R
import com.tbruyelle.rxpermissions2.RxPermissions
import common.extensions.*
import core.state

class CallCameraToggleClickListener(private val callView: View): View.OnClickListener {

    override fun onClick(view: View) {
        // ask for camera permissions
        if (ContextCompat.checkSelfPermission(callView.context, android.Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            callView.state.callService.sendCallEvent(LocalMediaEvent.ToggleVideo)
        } else {
            // all merges the result for each permission into one Boolean, which is true only when
            // both permissions are granted.
            RxPermissions(callView.activity as FragmentActivity)
                .requestEach(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.RECORD_AUDIO
                ).all { it.granted }
                .subscribe { granted ->
                    if (!granted) {
                        callView.context.toast(callView.string(R.string.call_camera_permission_denied))
                    }
                }
        }
    }
}
