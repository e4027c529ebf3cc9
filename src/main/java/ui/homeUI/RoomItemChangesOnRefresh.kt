/*
 * On refresh, redraws the room held in the shared reference, reading it at call time so any later
 * reassignment is shown.
 */
package ui.homeUI

import android.view.View
import common.NestedScope
import core.RoomItem
import core.User
import kotlin.jvm.internal.Ref

class RoomItemChangesOnRefresh(
    private val view: View,
    private val roomToUpdate: Ref.ObjectRef<RoomItem>,
    private val user: User?
) : (NestedScope, Unit) -> Unit {
    override fun invoke(scope: NestedScope, unit: Unit) {
        view.showRoomItemChanges(roomToUpdate.element, user)
    }
}
