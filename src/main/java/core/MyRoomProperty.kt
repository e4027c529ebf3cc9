/*
 * Property reference returning AppState.myRoom from the given state.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object MyRoomProperty :
    PropertyReference1Impl(AppState::class.java, "myRoom", "getMyRoom()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).myRoom
}
