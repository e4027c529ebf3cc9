/*
 * Exposes AppState.acceptCoStreamInvitation as a property reference whose get casts its receiver
 * to AppState and returns that field.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object AcceptCoStreamInvitationProperty :
    PropertyReference1Impl(AppState::class.java, "acceptCoStreamInvitation", "getAcceptCoStreamInvitation()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).acceptCoStreamInvitation
}
