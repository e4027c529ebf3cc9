/*
 * Reserves the given room with the credit amount carried in the paired data bundle, the
 * non-recharge counterpart of LiveReserveWithRecharge.
 */
package ui.homeUI

import android.view.View
import common.DataBundle
import common.NestedScope
import core.RoomItem

class LiveRoomReserve(
    private val view: View
) : (NestedScope, Pair<RoomItem, DataBundle<Int>>) -> Unit {
    override fun invoke(scope: NestedScope, roomAndCredits: Pair<RoomItem, DataBundle<Int>>) {
        val (room, creditsResponse) = roomAndCredits
        // the recharge flag is left at its default
        view.reserveRoom(room, creditsResponse.data)
    }
}
