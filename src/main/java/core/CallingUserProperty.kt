/*
 * Wraps AppState.callingUser as a property reference that takes the state as its single receiver.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object CallingUserProperty :
    PropertyReference1Impl(AppState::class.java, "callingUser", "getCallingUser()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).callingUser
}
