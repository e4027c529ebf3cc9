/*
 * Property reference returning AppState.login from the cast receiver.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object LoginProperty :
    PropertyReference1Impl(AppState::class.java, "login", "getLogin()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).login
}
