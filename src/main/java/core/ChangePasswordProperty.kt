/*
 * Property reference for AppState.changePassword, whose get reads the field after casting its
 * receiver to AppState.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object ChangePasswordProperty :
    PropertyReference1Impl(AppState::class.java, "changePassword", "getChangePassword()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).changePassword
}
