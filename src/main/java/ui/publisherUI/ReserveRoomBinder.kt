/*
 * Reserves the given room through the view, passing the credit count unwrapped from its data
 * bundle alongside the room item.
 */
package ui.publisherUI

import android.view.View
import common.DataBundle
import common.NestedScope
import core.RoomItem
import ui.homeUI.reserveRoom

internal class ReserveRoomBinder(
    private val view: View
) : (NestedScope, Pair<RoomItem, DataBundle<Int>>) -> Unit {
    override fun invoke(nestScope: NestedScope, roomCredits: Pair<RoomItem, DataBundle<Int>>) {
        val (data, credTal) = roomCredits
        view.reserveRoom(data, credTal.data)
    }
}
