/*
 * Asks presenterRTC to switch camera. The safe call does nothing when presenterRTC is null.
 */
package ui.streamingUI

import android.view.View

import core.streaming.RoomService

class SwitchCameraClickListener(private val roomService: RoomService) : View.OnClickListener {
    override fun onClick(view: View?) {
        roomService.presenterRTC?.switchCamera()
    }

}
