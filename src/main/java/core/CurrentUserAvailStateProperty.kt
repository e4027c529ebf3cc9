/*
 * Exposes AppState.currentUserAvailState as a property reference. Its signature types it as
 * signaling.AvailabilityState rather than State.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object CurrentUserAvailStateProperty :
    PropertyReference1Impl(AppState::class.java, "currentUserAvailState", "getCurrentUserAvailState()Lsignaling/AvailabilityState;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).currentUserAvailState
}
