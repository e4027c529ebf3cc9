/*
 * Reacts to the camera permission answer by starting the local video surface through the call
 * controller held in the view's state, or by toasting a denial message.
 */
package ui.callUI

import android.view.View

import com.konektr.android.R

import common.NestedScope
import common.extensions.string
import common.extensions.toast

import core.getState

internal class CameraPermissionResult(
    val callView: View
) : (NestedScope, Boolean) -> Unit {
    override fun invoke(nestedScope: NestedScope, cameraGranted: Boolean) {
        if (cameraGranted) {
            callView.getState().callService.callController.initLocalVideoSurface()
        } else {
            callView.context.toast(callView.string(R.string.call_camera_permission_denied))
        }
    }
}
