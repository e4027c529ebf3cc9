/*
 * Property reference that reads AppState.logout from its receiver.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object LogoutProperty :
    PropertyReference1Impl(AppState::class.java, "logout", "getLogout()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).logout
}
