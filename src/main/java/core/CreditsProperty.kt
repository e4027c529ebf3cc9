/*
 * Property reference whose get returns AppState.credits for the AppState receiver.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object CreditsProperty :
    PropertyReference1Impl(AppState::class.java, "credits", "getCredits()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).credits
}
