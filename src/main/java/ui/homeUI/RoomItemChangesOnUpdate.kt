/*
 * On update, redraws changes for the room currently in the shared reference, read when invoked
 * rather than captured at construction.
 */
package ui.homeUI

import android.view.View
import common.NestedScope
import core.RoomItem
import core.User
import kotlin.jvm.internal.Ref

class RoomItemChangesOnUpdate(
    private val view: View,
    private val roomToUpdate: Ref.ObjectRef<RoomItem>,
    private val user: User?
) : (NestedScope, Unit) -> Unit {
    override fun invoke(scope: NestedScope, unit: Unit) {
        view.showRoomItemChanges(roomToUpdate.element, user)
    }
}
