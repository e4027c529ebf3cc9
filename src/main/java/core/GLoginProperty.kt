/*
 * Property reference whose get reads gLogin from an AppState receiver.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object GLoginProperty :
    PropertyReference1Impl(AppState::class.java, "gLogin", "getGLogin()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).gLogin
}
