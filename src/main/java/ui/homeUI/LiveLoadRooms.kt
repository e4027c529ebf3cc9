/*
 * Requests all rooms for a gender by sending a LoadAllRooms message filtered by the current time
 * in milliseconds, the gender and the intent's referenced presenter id.
 */
package ui.homeUI

import android.view.View
import common.NestedScope
import common.now
import common.extensions.intentLong
import core.Gender
import core.RoomListFilter
import core.RoomsMsg
import core.send

class LiveLoadRooms(
    private val view: View
) : (NestedScope, Gender) -> Unit {
    override fun invoke(scope: NestedScope, it: Gender) {
        val now = now()
        val filter = RoomListFilter(
            now.ms,
            it,
            view.intentLong("extra_referenced_presenter_id")
        )
        view.send(RoomsMsg.LoadAllRooms(filter))
    }
}
