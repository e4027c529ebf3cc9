/*
 * Property reference whose get returns AppState.callTariff from the cast receiver.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object CallTariffProperty :
    PropertyReference1Impl(AppState::class.java, "callTariff", "getCallTariff()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).callTariff
}
