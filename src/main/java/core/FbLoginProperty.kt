/*
 * Property reference returning AppState.fbLogin after casting the receiver to AppState.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object FbLoginProperty :
    PropertyReference1Impl(AppState::class.java, "fbLogin", "getFbLogin()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).fbLogin
}
