/*
 * Reserves the room from a pending recharge request, using the credit amount from the bundle and
 * setting the recharge flag.
 */
package ui.homeUI

import android.view.View
import common.DataBundle
import common.NestedScope
import core.RoomItem

class LiveReserveWithRecharge(
    private val view: View
) : (NestedScope, Pair<DataBundle<Int>, RechargeData>) -> Unit {
    override fun invoke(
        scope: NestedScope,
        creditsAndRecharge: Pair<DataBundle<Int>, RechargeData>
    ) {
        val (reserveAmount, pendingRequest) = creditsAndRecharge
        // Requires a room in the request; a null room throws a NullPointerException.
        val room: RoomItem = pendingRequest.room!!
        view.reserveRoom(room, reserveAmount.data, true)
    }
}
