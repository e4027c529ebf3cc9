/*
 * Reacts to a mute toggle event carrying the current muted flag, and acts differently for the
 * presenter and a viewer.
 */
package ui.streamingUI

import android.view.View

import common.NestedScope
import common.webrtc.useEarpieceOrBluetooth
import common.webrtc.useSpeaker

import core.streaming.RoomService

import io.reactivex.subjects.BehaviorSubject

import kotlin.Pair
import kotlin.Unit

internal class MuteToggleHandler(
    val presenting: Boolean,
    val roomService: RoomService,
    val root: View,
    val mutedSubject: BehaviorSubject<Boolean>
) : (NestedScope, Pair<Unit, Boolean>) -> Unit {

    override fun invoke(service: NestedScope, input: Pair<Unit, Boolean>) {
        val isMuted = input.second
        // A presenter calls muteMicrophone with the negated flag. A viewer gets speaker routing
        // when the flag is true and earpiece or Bluetooth when it is false. Only the viewer branch
        // pushes the negated flag, true becoming false, to mutedSubject.
        if (presenting) roomService.muteMicrophone(!isMuted)
        else {
            if (isMuted) root.context.useSpeaker()
            else root.context.useEarpieceOrBluetooth()
            mutedSubject.onNext(!isMuted)
        }
    }

}
